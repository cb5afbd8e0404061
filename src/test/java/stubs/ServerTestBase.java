package stubs;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Tests whose app talks to its servers: one stand-in server per test class, on the project's data file. */
public abstract class ServerTestBase {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.startWithData();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
