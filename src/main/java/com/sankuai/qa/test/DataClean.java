package com.sankuai.qa.test;

import java.io.IOException;
import java.net.Socket;

import org.jacoco.core.runtime.RemoteControlReader;
import org.jacoco.core.runtime.RemoteControlWriter;

/**
 * 清理覆盖率镜像数据
 */
public class DataClean {
    private Socket socket = null;
    private RemoteControlWriter writer = null;
    private RemoteControlReader reader = null;

    /**
     * Resets the execution data of the agent at ADDRESS:PORT without dumping it. No local file is
     * written. An I/O error is only printed, and false returned.
     */
    public boolean launch(String ADDRESS, int PORT) {
        try {
            socket = new Socket(ADDRESS, PORT);
            writer = new RemoteControlWriter(socket.getOutputStream());
            reader = new RemoteControlReader(socket.getInputStream());
            // 发送reset命令，不dump
            writer.visitDumpCommand(false, true);
            // Blocks until the agent confirms the reset.
            reader.read(); // 阻塞读
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
