/*
 * Checks that, after an AltGrPatch is created, a key-typed event carrying both Ctrl and Alt, as
 * AltGr produces, inserts its character into a text field. Plain typing must still work, and Ctrl
 * alone or Alt alone must insert nothing. Events go through the keyboard focus manager's
 * redispatch straight to the field on the event thread, so the field needs no focus or window.
 */
package view;

import static org.junit.Assert.assertEquals;

import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** A character typed with AltGr reaches a text field. */
public class AltGrTest {

    private static void type(JTextField field, int modifiers, char c) {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(field,
            new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(),
            modifiers, KeyEvent.VK_UNDEFINED, c));
    }

    @Test
    public void altGrCharactersAreInserted() throws Exception {
        new AltGrPatch();
        final JTextField field = new JTextField();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                type(field, InputEvent.CTRL_MASK | InputEvent.ALT_MASK, '@');
                type(field, 0, 'a');
                // Ctrl or Alt alone still types nothing
                type(field, InputEvent.CTRL_MASK, 'b');
                type(field, InputEvent.ALT_MASK, 'c');
            }
        });
        // Only '@' and 'a' arrive, in typing order.
        assertEquals("@a", field.getText());
    }
}
