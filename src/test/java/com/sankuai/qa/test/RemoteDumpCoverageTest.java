/*
 * Runs RemoteDumpCoverage.main as a command-line tool against the live agent and checks both its
 * printed messages and the exec files it writes. Each call redirects stdout into a buffer that is
 * decoded as UTF-8 for comparison. The dump and clean tests then parse the exec file into the
 * session and execution-data stores, which start empty because JUnit builds a new instance for
 * each test method.
 */
package com.sankuai.qa.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.jacoco.core.data.ExecutionData;
import org.jacoco.core.data.ExecutionDataReader;
import org.jacoco.core.data.ExecutionDataStore;
import org.jacoco.core.data.SessionInfoStore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the jobs against the JaCoCo agent that jacoco-maven-plugin starts in this test JVM, in
 * tcpserver mode on 127.0.0.1 and the port test.agent.port.
 */
public class RemoteDumpCoverageTest {
    /**
     * Kept as a string because main receives it as a command-line argument; it is null when the
     * property is unset.
     */
    private static final String PORT = System.getProperty("test.agent.port");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled only by read, which each test calls once, so index 0 is the session from that test's
     * dump.
     */
    private final SessionInfoStore sessions = new SessionInfoStore();
    private final ExecutionDataStore data = new ExecutionDataStore();

    @Test
    public void dumpWritesSessionAndHitsOfThisProject() throws Exception {
        String exec = new File(folder.getRoot(), "dump.exec").getPath();
        String out = run("127.0.0.1", PORT, "dump", exec);
        assertTrue(out, out.contains("dump完成，覆盖率数据文件已load到" + exec));
        read(exec);
        assertEquals(1, sessions.getInfos().size());
        boolean hits = false;
        for (ExecutionData d : data.getContents()) {
            // JaCoCo stores class names in slash-separated internal form, not dotted form.
            hits |= d.getName().equals("com/sankuai/qa/test/DataLoad") && d.hasHits();
        }
        assertTrue(hits);
    }

    @Test
    public void cleanResetsRemoteCounters() throws Exception {
        // Taken before the clean, so a session started by the reset carries a start time at or
        // after this value.
        long beforeClean = System.currentTimeMillis();
        String out = run("127.0.0.1", PORT, "clean");
        assertTrue(out, out.contains("clean操作完成，覆盖率数据清理完毕"));
        String exec = new File(folder.getRoot(), "after-clean.exec").getPath();
        run("127.0.0.1", PORT, "dump", exec);
        read(exec);
        // A reset starts a new session, so its start is not earlier than the clean.
        assertTrue(sessions.getInfos().get(0).getStartTimeStamp() >= beforeClean);
    }

    @Test
    public void wrongArgumentsArePrinted() throws Exception {
        assertEquals("请输入正确参数", run("127.0.0.1", PORT).trim());
        assertEquals("没有dump操作的exec路径", run("127.0.0.1", PORT, "dump").trim());
        assertEquals("没有获取到关于被测服务ip & port的配置信息", run("", PORT, "clean").trim());
    }

    private static String run(String... args) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The UTF-8 encoding matches the decoding in toString, so the Chinese messages compare
        // intact.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            RemoteDumpCoverage.main(args);
        } finally {
            // Restored in finally, so a failing main does not leave later tests writing into the
            // buffer.
            System.setOut(stdout);
        }
        return out.toString("UTF-8");
    }

    private void read(String exec) throws IOException {
        try (FileInputStream in = new FileInputStream(exec)) {
            ExecutionDataReader reader = new ExecutionDataReader(in);
            reader.setSessionInfoVisitor(sessions);
            reader.setExecutionDataVisitor(data);
            reader.read();
        }
    }
}
