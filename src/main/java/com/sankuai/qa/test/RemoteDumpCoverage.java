/*
 * Command-line entry point that either clears or downloads coverage data on a remote JaCoCo agent.
 * main stores the ip and port in static fields, checks that a dump has its exec path, and routes
 * to clean or dump. Each of those checks the ip and port again, parses the port and delegates to
 * DataClean or DataLoad. It prints a success message only when launch returns true.
 */
package com.sankuai.qa.test;

import java.io.IOException;

import org.json.JSONException;

/**
 * 远程dump指定ip和port的覆盖率镜像数据到本地
 * 使用说明：
 * 传入参数ip、port、dump/clean、exec-path
 * clean操作RemoteDumpCoverage SERVER_IP SERVER_PORT clean
 * dump操作RemoteDumpCoverage SERVER_IP SERVER_PORT dump exec-path
 */
public class RemoteDumpCoverage {
    /**
     * 远程服务的ip和port
     */
    private static String ADDRESS_IP = null;
    private static String ADDRESS_PORT = null;
    /**
     * 本地生成的覆盖率数据文件
     */
    private static String EXEC_NAME = null;
    public static void main(final String[] args)
            throws IOException,JSONException {
        // With fewer than three arguments, only a usage hint is printed.
        if(args.length >= 3){
            ADDRESS_IP = args[0];
            ADDRESS_PORT = args[1];
            String action = args[2];
            if(action.equals("dump")){
                // A dump needs exactly four arguments, as in "ip port dump out.exec"; a fifth
                // argument also ends here.
                if(args.length != 4){
                    System.out.println("没有dump操作的exec路径");
                    return;
                }
                EXEC_NAME =args[3];
            }
            // Any action other than clean or dump does nothing and prints nothing.
            if(action.equals("clean")){ // 清理
                clean();
            }
            else if(action.equals("dump")){
                dump();
            }
        }
        else {
            System.out.println("请输入正确参数");
        }
    }
    public static void clean(){
        // Missing or empty values are rejected; a non-numeric port still reaches parseInt below
        // and throws NumberFormatException.
        if(ADDRESS_PORT == null || ADDRESS_PORT.equals("")
                ||ADDRESS_IP == null|| ADDRESS_IP.equals("")){
            System.out.println("没有获取到关于被测服务ip & port的配置信息");
            return;
        }
        // clean操作
        DataClean dataClean = new DataClean();
        // A false result skips the success message.
        if(!dataClean.launch(ADDRESS_IP,Integer.parseInt(ADDRESS_PORT))){
            return;
        }
        System.out.println("clean操作完成，覆盖率数据清理完毕");
    }
    /**
     * This method is reachable only from main, after EXEC_NAME has been set from the fourth
     * argument.
     */
    private static void dump() {
        if(ADDRESS_PORT == null || ADDRESS_PORT.equals("")
                ||ADDRESS_IP == null|| ADDRESS_IP.equals("")){
            System.out.println("没有获取到关于被测服务ip & port的配置信息");
            return;
        }
        // dump 操作
        DataLoad dataLoad = new DataLoad();
        // The exec file is created or overwritten at EXEC_NAME, and a false result skips the
        // success message.
        if(!dataLoad.launch(EXEC_NAME,ADDRESS_IP,Integer.parseInt(ADDRESS_PORT))){
            return;
        }
        System.out.println(String.format("dump完成，覆盖率数据文件已load到%s",EXEC_NAME));
    }
}
