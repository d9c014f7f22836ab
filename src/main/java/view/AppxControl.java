package view;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A control of the display: placed by cell bounds plus a pixel offset.
 */
public interface AppxControl {
    Rectangle getCellBounds();

    void setCellBounds(int x, int y, int width, int height);

    Rectangle getOffset();

    void setOffset(Rectangle rect);

    /** Pixel location in the display, without its insets. */
    Point getLocation();

    Dimension getPreferredSize();

    void setAppxText(String str);
}
