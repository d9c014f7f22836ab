package view;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.Action;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;

/**
 * AltGr reaches Java as Ctrl+Alt. Text fields drop characters typed with
 * Ctrl or Alt, so this patch makes the default keymap insert a character
 * typed with both, as AltGr types it. Constructing it installs the patch.
 */
public class AltGrPatch extends TextAction {
    private Action oldAction;

    public AltGrPatch() {
        super("AltGrPatch");
        Keymap keymap = JTextComponent.getKeymap(JTextComponent.DEFAULT_KEYMAP);
        if (!(keymap.getDefaultAction() instanceof AltGrPatch)) {
            oldAction = keymap.getDefaultAction();
            keymap.setDefaultAction(this);
        }
    }

    public void actionPerformed(ActionEvent e) {
        int altGr = InputEvent.CTRL_MASK | InputEvent.ALT_MASK;
        JTextComponent target = getTextComponent(e);
        String content = e.getActionCommand();
        if ((e.getModifiers() & altGr) == altGr && target != null && content != null
                && content.length() > 0 && content.charAt(0) >= ' ' && content.charAt(0) != 127) {
            if (target.isEditable() && target.isEnabled()) {
                target.replaceSelection(content);
            }
        } else if (oldAction != null) {
            oldAction.actionPerformed(e);
        }
    }
}
