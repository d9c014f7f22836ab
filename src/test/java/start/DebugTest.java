/*
 * Checks startup diagnostics. With -what and a hex debug mask, the client writes its class version
 * listing, the mask, and the sent and received link messages to stderr. It also writes the version
 * listing and the mask to a log under the user's home. A second test shows that a leading 0 makes
 * the mask octal and that an unparsable mask leaves the previous value in place.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import debug.AppxDebug;

/** Revision stamps, debug mask, link trace and the system log. */
public class DebugTest {
    private static File home = new File("target/debug-home");
    private static ByteArrayOutputStream err = new ByteArrayOutputStream();

    @BeforeClass
    public static void logToATestHome() {
        // Pointing user.home into target before any client starts puts the log in a directory the
        // test can read afterwards.
        System.setProperty("user.home", home.getAbsolutePath());
        System.setErr(new PrintStream(err, true));
    }

    @Test
    public void whatAndDebugPrintToStderrAndTheLog() throws Exception {
        final Host host = new Host(new String[] {});
        Appx.main(new String[] {"-what", "-debug=0x3", "-host=localhost", "-port=" + host.port,
            "-user=U", "-password=P"});
        host.waitFor("LOGIN");
        AppxDebug.stopSystemLog();

        String text = err.toString();
        assertTrue(text.indexOf("Class Versions:") >= 0);
        assertTrue(text.indexOf("debugMask=3") >= 0);
        assertTrue(text.indexOf("IOHandler: sent LOGIN user=U") >= 0);
        assertTrue(text.indexOf("IOHandler: received LOGIN_REPLY status=0") >= 0);
        String log = new String(Files.readAllBytes(new File(home, ".appx/appx.log").toPath()));
        assertTrue(log.indexOf("debugMask=3") >= 0);
        assertTrue(log.indexOf("Class Versions:") >= 0);
    }

    @Test
    public void octalAndBadMasks() throws Exception {
        Appx.main(new String[] {"-debug=010", "-host=127.0.0.1", "-port=1", "-user=U", "-password=P"});
        assertEquals(8, AppxDebug.debugMask);
        // Nothing listens on loopback port 1, so the connection fails and the newest view reports
        // the host as unreachable.
        assertEquals("Host not reachable", Host.findView().getStatusText());
        Appx.main(new String[] {"-debug=0x", "-host=127.0.0.1", "-port=1", "-user=U", "-password=P"});
        // Still 8 after "0x": the unparsable mask did not replace the value set by the call before
        // it.
        assertEquals(8, AppxDebug.debugMask);
    }
}
