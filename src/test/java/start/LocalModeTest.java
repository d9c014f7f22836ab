/*
 * In local mode the client launches the host script itself from the -pathname command line, with
 * -stdio and the sample data directory. The test passes once the newest view shows any selectable
 * object within a 5000 by 5000 rectangle.
 */
package start;

import java.awt.Rectangle;

import org.junit.Test;

import view.CharView;

/** Local mode: the started program is the host. */
public class LocalModeTest {

    @Test
    public void logsInThroughTheStartedProgram() throws Exception {
        Appx.main(new String[] {"-mode=local", "-cache=target/local-cache",
            "-pathname=" + Host.java() + " stubs/HostServer.java -stdio -data=stubs/sample"});
        new Host.Until() {
            protected boolean done() {
                CharView view = Host.findView();
                return view != null && view.getDisplay().getSelectableObjects(
                    new Rectangle(0, 0, 5000, 5000), false).size() > 0;
            }
        }.check("the started program's screen");
    }
}
