package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Implements an HTML display component
 */
public class AppxHtmlArea extends JScrollPane
                          implements AppxControl, AppxControlItem, FocusListener {
    /**
     * Cell position and size, not pixels. It is null until setCellBounds runs, and containsCell,
     * getLocation and getPreferredSize all need it set.
     */
    private Rectangle bounds;
    private Display parent;
    private int maxSize;
    private JEditorPane text;
    private boolean touched = false;
    /**
     * Starts as the shared AppxControlUtils.nullOffset; setOffset swaps the reference rather than
     * changing its fields.
     */
    private Rectangle offset = AppxControlUtils.nullOffset;
    private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

    public void actionPerformed(ActionEvent evt) {}

    public void addScanButton(boolean add) {}

    public boolean containsCell(int x, int y) {
        if (bounds.contains(new Point(x, y))) {
            return (true);
        } else {
            return (false);
        }
    }

    public JEditorPane getEditorPane() {
        return text;
    }

    public void focusGained(FocusEvent e) {
        AppxControlUtils.focusGained(parent);
    }

    public void focusLost(FocusEvent e) {}

    public String getAppxText() {
        return getText();
    }

    public Rectangle getCellBounds() {
        return bounds;
    }

    /**
     * Column 10 with 8-pixel characters and a zero offset gives x = 80; rows work the same way
     * with the character height.
     */
    public Point getLocation() {
        return new Point(bounds.x*parent.charWidth() + offset.x,
            bounds.y*parent.charHeight() + offset.y);
    }

    public Rectangle getOffset() {
        return offset;
    }

    /**
     * Width gets 5 extra pixels beyond the cell span.
     */
    public Dimension getPreferredSize() {
        return new Dimension(bounds.width*parent.charWidth() + 5 + offset.width,
            bounds.height*parent.charHeight() + offset.height);
    }

    public int getTabable() {
        return appxControlItemObj.getTabable(parent);
    }
    
    public String getText() {
        if (text == null)
            return null;

        if (parent.getView().checkForFeature(2097152))
            return text.getText();
        // Without feature 2097152 each newline comes back as '\266', which setText turns back into
        // a newline.
        return text.getText().replace('\n', '\266');
    }

    public boolean isFocusTraversable() {
        return false;
    }

    public boolean isTouched() {
        return touched;
    }

    public void keyPressed(KeyEvent evt) {}

    public void keyReleased(KeyEvent evt) {}

    public void keyTyped(KeyEvent evt) {}

    /**
     * Height is passed as rows and width as cols. That constructor leaves bounds unset, so they
     * are filled in afterwards.
     */
    public AppxHtmlArea(Display disp, int x, int y, int width, int height) {
        this(disp, height, width);
        setCellBounds(x, y, width, height);
    }

    public AppxHtmlArea(Display disp, int rows, int cols) {
	text = new JEditorPane("text/html", "");
	text.setEditable(false);
        setViewportView(text);
        setViewportBorder(null);
        setBorder(UIManager.getBorder("TextField.border"));
        parent = disp;
        maxSize = rows*cols;
    }

    public void requestFocus() {}

    public void setAppxText(String str) {
        setText(str);
    }

    public void setBackground(Color color) {
        // Before the editor pane exists the colour goes to the scroll pane; afterwards it colours
        // the HTML pane.
        if (text != null) {
            text.setBackground(color);
        } else {
            super.setBackground(color);
        }
    }

    public void setCellBounds(int x, int y, int width, int height) {
        bounds = new Rectangle(x,y,width,height);
    }

    public void setCellSize(int w, int h) {
        bounds.width = w;
        bounds.height = h;
    }

    public void setFont(Font f) {}

    public void setFontSize(int s) {}

    public void setForeground(Color color) {
        if (text != null) {
            text.setForeground(color);
        } else {
            super.setForeground(color);
        }
    }

    public void setMaxLen(int max) {
        maxSize = max;
    }

    public void setOffset(Rectangle r) {
        offset = r;
    }

    public void setTabable(int tab) {
        appxControlItemObj.setTabable(tab);
    }

    public void setTabable(boolean tab) {
        appxControlItemObj.setTabable(tab);
    }

    public void setText(String txt) {
        if (txt != null) {
            // Page loading failures are only printed, and the earlier content stays. Null input
            // changes nothing.
            if (txt.startsWith("http://")) {
                try {
		    text.setPage(txt);
                } catch (Exception e) {
        	    System.err.println (
        		"HTML Exception = "+e);
                }
            } else if (parent.getView().checkForFeature(2097152)) {
                text.setText(txt);
            } else {
                text.setText(txt.replace('\266', '\n'));
            }
        }
    }

    public void setTouched(boolean newTouched) {
        touched = newTouched;
    }

    /**
     * Another control class fails the cast. Text passes through getText and setText, so the
     * newline conversion round-trips. The font copy does nothing because setFont is empty.
     */
    public void updateOptions(AppxControl options) {
        AppxHtmlArea op = (AppxHtmlArea)options;

        setToolTipText(op.getToolTipText());
        setBackground(op.getBackground());
        setForeground(op.getForeground());
        setFont(op.getFont());
        setText(op.getText());
        setBorder(op.getBorder());
        setEnabled(op.isEnabled());
    }
}
