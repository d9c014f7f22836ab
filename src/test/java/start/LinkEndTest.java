/*
 * Starts the client as a separate JVM from target/classes and logs in to a scripted host. It then
 * types bye on the host console and requires the client process to exit with status 0 within 20
 * seconds.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** When the link ends the window closes and the program exits. */
public class LinkEndTest {

    @Test
    public void byeEndsTheProgram() throws Exception {
        Host host = new Host(new String[] {});
        Process client = new ProcessBuilder(new String[] {Host.java(), "-cp", "target/classes",
            "start.Appx", "-host=localhost", "-port=" + host.port, "-user=U", "-password=P"})
            .redirectErrorStream(true).start();
        host.waitFor("LOGIN");
        host.send("bye");
        assertTrue(client.waitFor(20, TimeUnit.SECONDS));
        assertEquals(0, client.exitValue());
    }
}
