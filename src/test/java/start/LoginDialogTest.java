/*
 * Exercises login through the dialog that comes up when the client is started with only host and
 * port. The test finds the visible dialog, fills its text fields in order and clicks its first
 * button. A wrong password must keep the dialog open with a refusal label; the right one must
 * close it and enable the view. A second test gives a wrong password on the command line instead
 * and reads the refusal from the view's status text.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import view.UserDialog;

/** Login with the dialog, and a refused login. */
public class LoginDialogTest {

    /**
     * Depth-first collection of every component at or under c that is an instance of type, in
     * container child order; login relies on that order to match fields to values.
     */
    private static void collect(Component c, Class type, Vector found) {
        if (type.isInstance(c)) {
            found.addElement(c);
        }
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                collect(children[i], type, found);
            }
        }
    }

    /**
     * Returns the first visible UserDialog among all windows, or null; hidden or disposed dialogs
     * are skipped because they are not visible.
     */
    private static UserDialog findDialog() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] instanceof UserDialog && windows[i].isVisible()) {
                return (UserDialog) windows[i];
            }
        }
        return null;
    }

    /** Fills host, port, user and password, then presses OK. */
    private static void login(final UserDialog dialog, final String[] values) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Vector fields = new Vector();
                collect(dialog, JTextField.class, fields);
                // Values are matched to text fields by position, so values[i] goes to the i-th
                // field found; more values than fields would throw ArrayIndexOutOfBoundsException
                // from elementAt.
                for (int i = 0; i < values.length; i++) {
                    ((JTextField) fields.elementAt(i)).setText(values[i]);
                }
                Vector buttons = new Vector();
                collect(dialog, AbstractButton.class, buttons);
                ((AbstractButton) buttons.elementAt(0)).doClick();
            }
        });
    }

    @Test
    public void dialogAsksUntilTheLoginIsRight() throws Exception {
        final Host host = new Host(new String[] {"-user=U", "-password=P"});
        Appx.main(new String[] {"-host=localhost", "-port=" + host.port});
        new Host.Until() {
            protected boolean done() {
                return findDialog() != null;
            }
        }.check("login dialog");
        UserDialog dialog = findDialog();

        login(dialog, new String[] {"localhost", "" + host.port, "U", "wrong"});
        // Checked right after the click returns, so the refused login must leave this same dialog
        // open for another try.
        assertTrue(dialog.isVisible());
        Vector labels = new Vector();
        collect(dialog, JLabel.class, labels);
        boolean shown = false;
        for (int i = 0; i < labels.size(); i++) {
            shown |= "User or password refused".equals(((JLabel) labels.elementAt(i)).getText());
        }
        assertTrue(shown);

        login(dialog, new String[] {"localhost", "" + host.port, "U", "P"});
        assertFalse(dialog.isDisplayable());
        // Two LOGIN lines, one per OK press: the refused attempt and the accepted one.
        assertEquals(2, host.count("LOGIN version=0 user=U"));
        assertTrue(Host.findView().guiEnabled);
    }

    @Test
    public void refusedLoginShowsTheMessage() throws Exception {
        Host host = new Host(new String[] {"-user=U", "-password=P"});
        Appx.main(new String[] {"-host=localhost", "-port=" + host.port, "-user=U", "-password=bad"});
        host.waitFor("login refused");
        assertEquals("User or password refused", Host.findView().getStatusText());
        // A refused command-line login leaves the view's GUI disabled.
        assertFalse(Host.findView().guiEnabled);
    }
}
