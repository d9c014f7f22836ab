package view;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Helpers shared by the controls.
 */
public class AppxControlUtils {
    /** The offset of a control that has none. */
    public static final Rectangle nullOffset = new Rectangle(0, 0, 0, 0);

    /** The pixel location of cell bounds moved by a pixel offset. */
    public static Point cellLocation(Display parent, Rectangle bounds, Rectangle offset) {
        return new Point(bounds.x*parent.charWidth() + offset.x,
            bounds.y*parent.charHeight() + offset.y);
    }

    /** The pixel size of cell bounds grown by a pixel offset. */
    public static Dimension cellSize(Display parent, Rectangle bounds, Rectangle offset) {
        return new Dimension(bounds.width*parent.charWidth() + offset.width,
            bounds.height*parent.charHeight() + offset.height);
    }

    /** Gives the focus back to the view. */
    public static void focusGained(Display parent) {
        parent.getView().requestFocus();
    }
}
