/*
 * Represents a block of character cells that draws nothing but still answers layout questions. It
 * keeps cell bounds and reports pixel location and preferred size from the Display's character
 * size. The result is adjusted in the web look or inside a scroller. Text, offset and option
 * updates are ignored.
 */
package view;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Implements a non-graphic element that occupies an area of cells
 */
public class AppxNonGuiElement extends JComponent
                               implements AppxControl {
    /**
     * Null after the Display-only constructor until setCellBounds runs; containsCell, getLocation
     * and getPreferredSize need it.
     */
    private Rectangle bounds;
    /**
     * Stays the shared AppxControlUtils.nullOffset because both setOffset overloads are empty.
     */
    private Rectangle offset = AppxControlUtils.nullOffset;
    private Display parent;

    public void addScanButton(boolean add) {}

    public boolean containsCell(int x, int y) {
        if (bounds.contains(new Point(x, y))) {
            return (true);
        } else {
            return (false);
        }
    }

    public String getAppxText() {
        return null;
    }

    public Rectangle getCellBounds() {
        return bounds;
    }

    public Point getLocation() {
        // Web look or scroller placement shifts the element 2 pixels left and 3 down.
        if (parent.getView().isWebLook() ||
                parent.scrollerContains(bounds.x, bounds.y)) {
            return new Point(bounds.x*parent.charWidth() - 2 + offset.x,
                bounds.y*parent.charHeight() + 3 + offset.y);
        } else {
            return new Point(bounds.x*parent.charWidth() + offset.x,
                bounds.y*parent.charHeight() + offset.y);
        }
    }

    public Rectangle getOffset() {
        return offset;
    }

    public Dimension getPreferredSize() {
        // In the adjusted case the element is 4 pixels wider and 2 shorter. Otherwise it gets 5
        // extra pixels of width.
        if (parent.getView().isWebLook() ||
                parent.scrollerContains(bounds.x, bounds.y)) {
            return new Dimension(bounds.width*parent.charWidth() + 4 + offset.width,
                bounds.height*parent.charHeight() - 2 + offset.height);
        } else {
            return new Dimension(bounds.width*parent.charWidth() + 5 + offset.width,
                bounds.height*parent.charHeight() + offset.height);
        }
    }

    public boolean isTouched() {
        return false;
    }

    /**
     * Always reports itself visible, whatever setVisible was given.
     */
    public boolean isVisible() {
        return true;
    }

    public AppxNonGuiElement(Display disp, int x, int y, int width, int height) {
        setCellBounds(x,y,width,height);
        parent = disp;
    }

    public AppxNonGuiElement(Display disp) {
        parent = disp;
    }

    public void requestFocus() {}

    public void setAppxText(String str) {}

    public void setCellBounds(int x, int y, int width, int height) {
        bounds = new Rectangle(x,y,width,height);
    }

    /**
     * Coordinates are relative to the parent's cell bounds: x = 2 under a parent at column 10
     * stores 12. Nothing happens while bounds is null.
     */
    public void setCellLocation(int x, int y) {
        if (bounds != null) {
            bounds.x = x + parent.getCellBounds().x;
            bounds.y = y + parent.getCellBounds().y;
        }
    }

    public void setCellSize(int width, int height) {
        if (bounds != null) {
            bounds.width = width;
            bounds.height = height;
        }
    }

    public void setOffset(int x, int y, int width, int height) {}

    public void setOffset(Rectangle rect) {}

    public void setTouched(boolean newTouched) {}

    public void updateOptions(AppxControl options) {}
}
