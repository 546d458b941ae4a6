/*
 * Fetches a coverage snapshot from a running JaCoCo agent over TCP and stores it in a local exec
 * file, leaving the agent's counters as they are. launch opens the file and the socket, routes the
 * reader's session and execution-data callbacks into the file writer, sends the dump command, then
 * blocks reading the reply. Both streams are closed before launch returns.
 */
package com.sankuai.qa.test;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.jacoco.core.data.ExecutionDataWriter;
import org.jacoco.core.runtime.RemoteControlReader;
import org.jacoco.core.runtime.RemoteControlWriter;

/**
 * 导出覆盖率镜像数据
 */
public class DataLoad {
    /**
     * These fields hold state for a single launch call; a later call on the same instance
     * overwrites them.
     */
    private  FileOutputStream localFile = null;
    private ExecutionDataWriter localWriter = null;
    private Socket socket = null;
    private RemoteControlWriter writer = null;
    private RemoteControlReader reader = null;

    /**
     * Writes the agent's session info and execution data into the file at execName, over a
     * connection to ADDRESS:PORT. An I/O error is only printed, and false returned.
     */
    public boolean launch(String execName, String ADDRESS, int PORT) {
        try {
            localFile = new FileOutputStream(execName);
            localWriter = new ExecutionDataWriter(localFile);
            socket = new Socket(ADDRESS, PORT);
            writer = new RemoteControlWriter(socket.getOutputStream());
            reader = new RemoteControlReader(socket.getInputStream());
            // 配置reader read 操作
            reader.setSessionInfoVisitor(localWriter);
            // Each execution-data record received from the agent is written straight into the
            // local file.
            reader.setExecutionDataVisitor(localWriter);
            // 发送dump命令
            writer.visitDumpCommand(true, false);
            reader.read(); // 阻塞读
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This runs after success and failure alike, so the socket and the file are closed
            // even after the true return.
            try {
                if (socket != null) {
                    socket.close();
                }
                if (localFile != null) {
                    localFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // This is reached only when an exception was caught above.
        return false;
    }
}
