/*
 * Tests the screen painter, the editor pane laid over a host's screen. Most tests copy the sample
 * screen, token and resource files into a directory of their own, start a host with -edit on it,
 * log in and wait for the pane. They then dispatch mouse and key events on the event thread, wait
 * for the EDIT and OPTION lines the host prints, and read the screen file saved by Save & Exit.
 * The other tests build a view with no host and call the pane and display directly to check offset
 * rounding, drag handles and lasso selection.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

import comm.msg.MGuiEditCmd;
import doc.Document;
import start.Appx;
import start.Host;

/** The screen painter over the host's screen. */
public class PainterTest {
    private Host host;
    /**
     * Per-test copy of the host data; its screen file is what Save & Exit is checked against.
     */
    private File data;
    private ImgEditorPane pane;
    /**
     * Cell width and height in pixels, read once the painter shows; click and settle turn cells
     * into mouse points with these.
     */
    private int cw;
    private int ch;

    /** Logs in to a host with its own copy of the sample screen and waits for the painter. */
    private void start(String name) throws Exception {
        // Each test gets its own directory, so a screen saved by one test cannot change what
        // another starts from.
        data = new File("target", name);
        new File(data, "tokens").mkdirs();
        new File(data, "resources").mkdirs();
        String[] files = {"screen", "tokens/7", "resources/logo"};
        for (int i = 0; i < files.length; i++) {
            // REPLACE_EXISTING lets a rerun overwrite the files left by an earlier run.
            Files.copy(new File("stubs/sample", files[i]).toPath(), new File(data, files[i]).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        }
        host = new Host(new String[] {"-edit", "-data=" + data.getPath()});
        Appx.main(new String[] {"-host=localhost", "-port=" + host.port, "-user=U", "-password=P",
            "-cache=target/painter-cache"});
        pane = Host.findView().getEditorPane();
        // The pane must be shown and laid out before its cell size is read below.
        new Host.Until() {
            protected boolean done() {
                return !pane.isHidden() && pane.getWidth() > 0;
            }
        }.check("the painter");
        cw = pane.parent.charWidth();
        ch = pane.parent.charHeight();
    }

    /** The left button, unless the modifiers name the right one. */
    private void mouse(final int id, final int x, final int y, final int modifiers, final int clicks)
            throws Exception {
        // BUTTON3_MASK in the modifiers makes the event a right-button one; otherwise the
        // left-button mask is added and BUTTON1 reported.
        final boolean right = (modifiers & InputEvent.BUTTON3_MASK) != 0;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(),
                    right ? modifiers : modifiers | InputEvent.BUTTON1_MASK, x, y, clicks, false,
                    right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
            }
        });
    }

    /** Press and release on a cell, with Ctrl to add to the selection. */
    private void click(int col, int row, boolean ctrl) throws Exception {
        // Points land 2 px into the cell and at its vertical middle; with cw 8 and ch 16, cell
        // (3,3) becomes (26, 56).
        int x = col * cw + 2;
        int y = row * ch + ch / 2;
        mouse(MouseEvent.MOUSE_PRESSED, x, y, ctrl ? InputEvent.CTRL_MASK : 0, 1);
        mouse(MouseEvent.MOUSE_RELEASED, x, y, ctrl ? InputEvent.CTRL_MASK : 0, 1);
    }

    private void drag(int x, int y, int dx, int dy) throws Exception {
        drag(x, y, dx, dy, 0);
    }

    /**
     * Passing BUTTON3_MASK makes every step a right-button event, through mouse.
     */
    private void drag(int x, int y, int dx, int dy, int modifiers) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, x, y, modifiers, 1);
        // Two drag steps, half way and then the full distance, so the pane sees movement before
        // the release.
        mouse(MouseEvent.MOUSE_DRAGGED, x + dx / 2, y + dy / 2, modifiers, 0);
        mouse(MouseEvent.MOUSE_DRAGGED, x + dx, y + dy, modifiers, 0);
        mouse(MouseEvent.MOUSE_RELEASED, x + dx, y + dy, modifiers, 1);
    }

    private void key(int code, char c) throws Exception {
        key(code, c, 0);
    }

    private void key(final int code, final char c, final int modifiers) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                long now = System.currentTimeMillis();
                // Pressed and released share one timestamp, and no KEY_TYPED event is sent.
                pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, now, modifiers, code, c));
                pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_RELEASED, now, modifiers, code, c));
            }
        });
    }

    private void press(final AbstractButton button) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /**
     * Looks a toolbar button up by its action command, such as "274", which shows up at the host
     * as OPTION 274; returns null when none matches.
     */
    private static AbstractButton button(JToolBar bar, String command) {
        Component[] c = bar.getComponents();
        for (int i = 0; i < c.length; i++) {
            if (c[i] instanceof AbstractButton && command.equals(((AbstractButton) c[i]).getActionCommand())) {
                return (AbstractButton) c[i];
            }
        }
        return null;
    }

    private void waitForClose() throws Exception {
        new Host.Until() {
            protected boolean done() {
                return pane.isHidden();
            }
        }.check("the painter to close");
    }

    /** Save & Exit, by its button or else by ESC, then the host's screen file. */
    private String saveAndExit(boolean byButton) throws Exception {
        // The count taken before the action lets the check below demand exactly one new OPTION
        // 274, whichever way Save & Exit was triggered.
        int sent = host.count("OPTION 274");
        if (byButton) {
            press(button(pane.cmdToolbar, "274"));
        } else {
            key(KeyEvent.VK_ESCAPE, (char) KeyEvent.VK_ESCAPE);
        }
        waitForClose();
        assertEquals(sent + 1, host.count("OPTION 274"));
        // Read only after the pane has hidden and the option has been seen, and decoded as UTF-8.
        return new String(Files.readAllBytes(new File(data, "screen").toPath()), "UTF-8");
    }

    private void waitForSelection(final int count, final String option, final int sent) throws Exception {
        // The option must first appear at least once. After that, its count must equal sent
        // exactly, so a second send fails by timing out. The selection size must match and the
        // pane must still be visible.
        host.waitFor(option);
        new Host.Until() {
            protected boolean done() {
                return host.count(option) == sent && pane.selectState.getItemCount() == count
                    && !pane.isHidden();
            }
        }.check(count + " selected after " + option);
    }

    /**
     * Waits until the host's screen shows a control at the cell, and a
     * moment more for the painter message that came with it.
     */
    private void settle(final int col, final int row) throws Exception {
        // A control at the cell's probe point shows that the host's new screen has arrived.
        new Host.Until() {
            protected boolean done() {
                return pane.parent != null && pane.parent.getSelectableObject(
                    new Point(col * cw + 2, row * ch + ch / 2)) != null;
            }
        }.check("a control at " + col + "," + row);
        // The sleep gives the painter message that follows time to arrive, and the empty
        // invokeAndWait returns only after events queued before it have run.
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    @Test
    public void dragMovesAndSaveAndExitKeepsIt() throws Exception {
        start("painter-drag");
        // Enter is pressed before any painter work, and the host must log OPTION 304 for it.
        key(KeyEvent.VK_ENTER, '\n');
        host.waitFor("OPTION 304");

        click(3, 3, false);
        // The drag goes two cells and 3 px right from cell (3,3); the screen saved later has the
        // label at column 5 with zero offsets.
        drag(3 * cw + 2, 3 * ch + ch / 2, 2 * cw + 3, 0);
        host.waitFor("EDIT [11, 102, 3, 3, 3, 5, 1, 8, 0, 0, 0, 0]");
        // the host sends the screen again and the selection is taken up again
        waitForSelection(1, "OPTION 62", 1);
        assertEquals("Name", ((AppxLabel) ((ImgEditorPane.SelectState.SelectItem)
            pane.selectState.selectItems.elementAt(0)).control).getText());
        // the whole screen shows under the painter's toolbars
        final Display d = pane.parent;
        new Host.Until() {
            protected boolean done() {
                return d.getHeight() >= d.getPreferredSize().height;
            }
        }.check("the whole screen");
        // the first ESC only clears the selection, the second saves and exits
        key(KeyEvent.VK_ESCAPE, (char) KeyEvent.VK_ESCAPE);
        // Checked straight after the key: key waits on invokeAndWait, so the ESC handler has
        // already run.
        assertEquals(0, pane.selectState.getItemCount());
        assertTrue(saveAndExit(false).indexOf("label 5 3 8 1 0 0 0 0 Name") >= 0);
        // Still one OPTION 274, so the first ESC sent no Save & Exit.
        assertEquals(1, host.count("OPTION 274"));
    }

    @Test
    public void alignFromTheToolbarWithoutADrag() throws Exception {
        start("painter-align");
        // The control at (12,3) is selected first, then the label at (3,3) is added with Ctrl.
        click(12, 3, false);
        click(3, 3, true);
        // a right drag over the selection opens the popup and moves nothing
        ImgEditorPane.SelectState.SelectItem name =
            (ImgEditorPane.SelectState.SelectItem) pane.selectState.selectItems.elementAt(0);
        // Copied so the comparison after the right drag sees the bounds as they were before it.
        Rectangle before = new Rectangle(name.getCurrentBounds());
        drag(3 * cw + 2, 3 * ch + ch / 2, 2 * cw + 3, 0, InputEvent.BUTTON3_MASK);
        assertTrue(pane.popupMenu.isVisible());
        assertEquals(before, name.getCurrentBounds());
        pane.popupMenu.setVisible(false);
        press(pane.alignLeftBtn);
        host.waitFor("EDIT [11, 102, 3, 12, 3, 3, 1, 20, 0, 0, 0, 0]");
        waitForSelection(2, "OPTION 62", 1);

        // Ctrl+F8 first clears the selection, then cancels; outside the painter it sends nothing
        key(KeyEvent.VK_F8, KeyEvent.CHAR_UNDEFINED, InputEvent.CTRL_MASK);
        key(KeyEvent.VK_F8, KeyEvent.CHAR_UNDEFINED, InputEvent.CTRL_MASK);
        host.waitFor("OPTION 278");
        waitForClose();
        // With the painter closed, this Ctrl+F8, ESC and Enter act on the plain screen; the counts
        // below show no second OPTION 278 and no Save & Exit.
        key(KeyEvent.VK_F8, KeyEvent.CHAR_UNDEFINED, InputEvent.CTRL_MASK);
        key(KeyEvent.VK_ESCAPE, (char) KeyEvent.VK_ESCAPE);
        key(KeyEvent.VK_ENTER, '\n');
        // OPTION 304 comes from the last key, so the counts below are taken after the earlier keys
        // have reached the host.
        host.waitFor("OPTION 304");
        assertEquals(1, host.count("OPTION 278"));
        assertEquals(0, host.count("OPTION 274"));
    }

    @Test
    public void stackedItemsMovedDownBothArrive() throws Exception {
        start("painter-stack");
        click(3, 3, false);
        click(3, 4, true);
        // The down arrow moves both selected labels one row, and they are saved at rows 4 and 5.
        key(KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
        waitForSelection(2, "OPTION 62", 1);
        // the last one selected is still the prototype of align and same size
        assertTrue(pane.selectState.getProtoItem() != null);
        String screen = saveAndExit(true);
        assertTrue(screen, screen.indexOf("label 3 4 8 1 0 0 0 0 Name") >= 0);
        // the offset comes back in the hundredths that give the same pixels
        Matcher m = Pattern.compile("label 3 5 8 1 0 (\\d+) 0 0 Colour")
            .matcher(screen);
        assertTrue(screen, m.find());
        // The comparison is in pixels, not hundredths: with ch 16 the expected 25*16/100 is 4 px,
        // so any stored value from 25 to 31 passes.
        assertEquals(25 * ch / 100, Integer.parseInt(m.group(1)) * ch / 100);
    }

    @Test
    public void cutPasteToolsAndOptions() throws Exception {
        start("painter-tools");
        // paste before any press has no cell to go to
        press(pane.pasteBtn);
        click(3, 3, false);
        // Delete on the selected label cuts it; the test waits for the cut EDIT and OPTION 60, and
        // then for the selection to empty.
        key(KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
        host.waitFor("EDIT [11, 101, 0, 0, 3, 3, 0, 0, 0, 0, 0, 0]");
        host.waitFor("OPTION 60");
        new Host.Until() {
            protected boolean done() {
                return pane.selectState.getItemCount() == 0;
            }
        }.check("the cut screen");
        // The pause lets the rest of the cut round trip arrive before the next press.
        Thread.sleep(300);

        // paste at the pressed cell
        click(60, 15, false);
        press(pane.pasteBtn);
        host.waitFor("EDIT [11, 103, 0, 0, 15, 60, 0, 0, 0, 0, 0, 0]");
        host.waitFor("OPTION 63");
        settle(60, 15);

        press(pane.labelTool);
        // The label tool draws a 6 by 1 cell rectangle from (50,17), which is saved as a 6-wide
        // label at column 50, row 17.
        drag(50 * cw, 17 * ch, 6 * cw, ch);
        host.waitFor("EDIT [11, 104, 0, 0, 17, 50, 1, 6, 0, 0, 0, 0]");
        host.waitFor("OPTION 77");

        press(pane.showCtlBtn);
        host.waitFor("OPTION 262");
        assertTrue(Host.findView().showImgEditorControls);

        // a double click puts the cursor on the control and asks for its properties
        new Host.Until() {
            protected boolean done() {
                return pane.parent.getSelectableObject(new Point(12 * cw + 2, 3 * ch + 2)) != null;
            }
        }.check("the field");
        mouse(MouseEvent.MOUSE_CLICKED, 12 * cw + 2, 3 * ch + 2, 0, 2);
        host.waitFor("OPTION 268 row=3 col=12");
        pane.performAction(20063, null);
        host.waitFor("OPTION 21");

        String screen = saveAndExit(true);
        assertTrue(screen, screen.indexOf("label 60 15 8 1 0 0 0 0 Name") >= 0);
        assertTrue(screen, screen.indexOf("label 50 17 6 1 0 0 0 0 Label") >= 0);
        // The label cut from (3,3) must be gone from the saved screen.
        assertTrue(screen, screen.indexOf("label 3 3 8 1") < 0);
    }

    /** A pane over a display of its own, without a host. */
    private ImgEditorPane localPane(Vector controls) {
        // AppxMain.params is static and shared with the other tests, so it is reset before each
        // view is built.
        AppxMain.params = new Hashtable();
        CharView view = new CharView(new Document(80, 21), null, "Courier");
        Display d = view.getDisplay();
        view.showEditor(true);
        d.setScreen(new String[0], controls, new Vector());
        return view.getEditorPane();
    }

    @Test
    public void offsetsGoOutAsHundredthsThatMapBack() throws Exception {
        ImgEditorPane p = localPane(new Vector());
        int h = p.parent.charHeight();
        int w = p.parent.charWidth();
        MGuiEditCmd cmd = new MGuiEditCmd();
        // Sweeps every pixel offset from -h to 2h. adjustOffsets must turn each one into
        // hundredths of a cell that integer division maps back to the same pixels, rows by h and
        // columns by w. With h 16, px 5 needs a value v with v*16/100 = 5, so v is 32 to 37.
        for (int px = -h; px <= 2 * h; px++) {
            cmd.initData();
            cmd.posNewRowOffset = px;
            cmd.sizeRowsOffset = px;
            cmd.posNewColOffset = px;
            cmd.sizeColsOffset = px;
            p.adjustOffsets(cmd);
            assertEquals(px, cmd.posNewRowOffset * h / 100);
            assertEquals(px, cmd.sizeRowsOffset * h / 100);
            assertEquals(px, cmd.posNewColOffset * w / 100);
            assertEquals(px, cmd.sizeColsOffset * w / 100);
        }
    }

    @Test
    public void handlesOfLabelsTokenFieldsAndBoxes() throws Exception {
        AppxMain.params = new Hashtable();
        CharView view = new CharView(new Document(80, 21), null, "Courier");
        Display d = view.getDisplay();
        Vector controls = new Vector();
        AppxControl label = d.makeControl("label", 10, 2, 10, 1, new Rectangle(), "x");
        AppxField token = new AppxField(d, 10, 5, 10, 1);
        token.setTokens(new doc.TokenCacheEntry(new doc.TokenCache(null)));
        AppxControl box = d.makeControl("box", 30, 2, 20, 8, new Rectangle(), "b");
        controls.addElement(label);
        controls.addElement(token);
        controls.addElement(box);
        view.showEditor(true);
        d.setScreen(new String[0], controls, new Vector());
        ImgEditorPane p = view.getEditorPane();

        Rectangle b = ((Component) label).getBounds();
        // With only the label selected, points just outside a corner or edge give resize handles,
        // and a point inside gives move.
        p.selectState.addRect(label, false, null, -1);
        assertEquals(Cursor.NW_RESIZE_CURSOR, p.getDragHandle(new Point(b.x - 4, b.y - 4)));
        // A point 1 px past the right edge at mid-height hits the east handle.
        assertEquals(Cursor.E_RESIZE_CURSOR, p.getDragHandle(new Point(b.x + b.width + 1, b.y + b.height / 2 - 1)));
        assertEquals(Cursor.MOVE_CURSOR, p.getDragHandle(new Point(b.x + 2, b.y + 2)));

        // a token field keeps its size: no handles
        b = ((Component) token).getBounds();
        // A false second argument starts a new selection; the true one further down adds to it,
        // giving two.
        p.selectState.addRect(token, false, null, -1);
        assertEquals(Cursor.DEFAULT_CURSOR, p.getDragHandle(new Point(b.x - 4, b.y - 4)));
        assertEquals(Cursor.MOVE_CURSOR, p.getDragHandle(new Point(b.x + 2, b.y + 2)));

        // only the frame of a box can be taken
        b = ((Component) box).getBounds();
        p.selectState.addRect(box, false, null, -1);
        assertEquals(Cursor.MOVE_CURSOR, p.getDragHandle(new Point(b.x + 2, b.y + 2)));
        assertEquals(Cursor.DEFAULT_CURSOR, p.getDragHandle(new Point(b.x + b.width / 2, b.y + b.height / 2)));

        // with two selected every hit moves
        p.selectState.addRect(label, true, null, -1);
        b = ((Component) label).getBounds();
        assertEquals(Cursor.MOVE_CURSOR, p.getDragHandle(new Point(b.x - 4, b.y - 4)));
    }

    @Test
    public void lassoSelectsInsideOrTouchingWhenGreedy() throws Exception {
        AppxMain.params = new Hashtable();
        CharView view = new CharView(new Document(80, 21), null, "Courier");
        Display d = view.getDisplay();
        Vector controls = new Vector();
        controls.addElement(d.makeControl("label", 2, 2, 4, 1, new Rectangle(), "a"));
        controls.addElement(d.makeControl("label", 10, 2, 4, 1, new Rectangle(), "b"));
        d.setScreen(new String[0], controls, new Vector());
        int w = d.charWidth();
        int h = d.charHeight();
        // from (1,1) to the middle of b: a inside, b touched
        Rectangle lasso = new Rectangle(w, h, 11 * w, 2 * h);
        assertEquals(1, d.getSelectableObjects(lasso, false).size());
        // Passing true also takes in controls the lasso only touches.
        assertEquals(2, d.getSelectableObjects(lasso, true).size());
    }
}
