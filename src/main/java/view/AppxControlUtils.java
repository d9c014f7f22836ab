package view;

import java.awt.Rectangle;

/**
 * Helpers shared by the controls.
 */
public class AppxControlUtils {
    /** The offset of a control that has none. */
    public static final Rectangle nullOffset = new Rectangle(0, 0, 0, 0);

    /** Gives the focus back to the view. */
    public static void focusGained(Display parent) {
        parent.getView().requestFocus();
    }
}
