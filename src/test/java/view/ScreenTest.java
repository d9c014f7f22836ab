/*
 * Starts a host and client against sample data and checks the controls and colours that the
 * Display builds. It then drives CharView directly to test the web look and the splash and tile
 * backgrounds. Each test reads results through Display: getSelectableObject finds a control by a
 * pixel point, and paint renders an image whose RGB values are compared under a mask that drops
 * the alpha byte. The first test waits for the screen's controls before asserting.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.junit.Test;

import doc.Document;
import start.Appx;
import start.Host;

/** The host's SCREEN shown with its controls. */
public class ScreenTest {

    /**
     * Renders the display at its current size into an RGB image so tests can check pixels; a
     * display with zero width or height makes the BufferedImage constructor throw.
     */
    private static BufferedImage paint(Display d) {
        BufferedImage img = new BufferedImage(d.getWidth(), d.getHeight(), BufferedImage.TYPE_INT_RGB);
        d.paint(img.getGraphics());
        return img;
    }

    /**
     * Writes a 10 by 10 PNG of one colour under target and returns its path, for use as a splash
     * or tile; the write only succeeds if target exists.
     */
    private static String image(String name, Color color) throws Exception {
        BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        File file = new File("target", name);
        ImageIO.write(img, "png", file);
        return file.getPath();
    }

    @Test
    public void screenShowsTextAndControls() throws Exception {
        Host host = new Host(new String[] {"-data=stubs/sample"});
        Appx.main(new String[] {"-host=localhost", "-port=" + host.port, "-user=U", "-password=P",
            "-cache=target/screen-cache", "-fg=#ff0000", "-boldFg=#00ff00", "-editBg=nonsense",
            "-frameFg=#0000ff", "-windowBg=#101010"});
        final Display d = Host.findView().getDisplay();
        new Host.Until() {
            protected boolean done() {
                // Polls until nine selectable objects exist anywhere in a 5000-pixel square, so
                // the assertions below do not run before the sample screen has arrived.
                return d.getSelectableObjects(new Rectangle(0, 0, 5000, 5000), false).size() == 9;
            }
        }.check("the sample screen's controls");
        int cw = d.charWidth();
        int ch = d.charHeight();

        // Each probe point is a cell corner plus one pixel, so it lands inside the control at that
        // column and row: 3 * cw + 1, 3 * ch + 1 hits column 3, row 3.
        AppxLabel name = (AppxLabel) d.getSelectableObject(new Point(3 * cw + 1, 3 * ch + 1));
        assertEquals("Name", name.getText());
        assertEquals(new Rectangle(3 * cw, 3 * ch, 8 * cw, ch), name.getBounds());
        // The expected green matches the -boldFg argument.
        assertEquals(new Color(0, 255, 0), name.getForeground());
        AppxLabel colour = (AppxLabel) d.getSelectableObject(new Point(3 * cw + 1, 4 * ch + ch / 2));
        assertEquals("Colour", colour.getText());
        // The label's top sits a quarter of a character height below its row: with ch of 16, row 4
        // gives 64 + 4 = 68.
        assertEquals(4 * ch + 25 * ch / 100, colour.getY());
        // a label inside the scroll region sits 2 pixels left and 3 down
        AppxLabel scrolled = (AppxLabel) d.getSelectableObject(new Point(2 * cw + 1, 14 * ch + 5));
        // It is also 4 pixels wider and 2 shorter than its cells: with cw 8 and ch 16, the bounds
        // are (14, 227, 164, 14).
        assertEquals(new Rectangle(2 * cw - 2, 14 * ch + 3, 20 * cw + 4, ch - 2), scrolled.getBounds());

        AppxField field = (AppxField) d.getSelectableObject(new Point(12 * cw + 1, 3 * ch + 1));
        assertEquals("Smith", field.getAppxText());
        // -editBg was given an unparseable value, and the field still shows white.
        assertEquals(Color.white, field.getBackground());
        // its text fills it: the hidden list button keeps no room
        assertEquals(field.getWidth() - field.getInsets().left - field.getInsets().right,
            field.getEditor().getEditorComponent().getWidth());
        AppxBox box = (AppxBox) d.getSelectableObject(new Point(cw + 1, 2 * ch + 1));
        assertEquals("Customer", box.getAppxText());
        AppxHtmlArea html = (AppxHtmlArea) d.getSelectableObject(new Point(cw + 1, 8 * ch + 1));
        String text = html.getEditorPane().getDocument().getText(0, html.getEditorPane().getDocument().getLength());
        assertTrue(text, text.indexOf("Notes\nsecond line") >= 0);
        // The HTML area registers itself as a focus listener on its inner editor pane.
        assertTrue(Arrays.asList(html.getEditorPane().getFocusListeners()).contains(html));
        assertTrue(d.getSelectableObject(new Point(45 * cw + 1, 8 * ch + 1)) instanceof AppxNonGuiElement);

        // the rows in colorStdFg over colorWindowBg
        BufferedImage img = paint(d);
        // Column 79, row 20 shows only the -windowBg colour 0x101010.
        assertEquals(0x101010, img.getRGB(79 * cw, 20 * ch) & 0xffffff);
        // Scans the first text row, 19 columns wide, for any pixel in the -fg red; a single pixel
        // is enough.
        boolean red = false;
        for (int x = 0; x < 19 * cw; x++) {
            for (int y = 0; y < ch; y++) {
                red |= (img.getRGB(x, y) & 0xffffff) == 0xff0000;
            }
        }
        assertTrue(red);
    }

    @Test
    public void webLookMovesEveryLabel() throws Exception {
        // Starts from an empty static parameter table, so this test does not depend on what an
        // earlier test left there.
        AppxMain.params = new Hashtable();
        CharView view = new CharView(new Document(80, 21), null, "Courier");
        view.setLook("web");
        assertTrue(view.isWebLook());
        Display d = view.getDisplay();
        AppxControl label = d.makeControl("label", 10, 5, 20, 1, new Rectangle(), "x");
        // The 20 by 1 label at column 10, row 5 is shifted 2 pixels left and 3 down from its cell
        // corner in the web look.
        assertEquals(new Point(10 * d.charWidth() - 2, 5 * d.charHeight() + 3), label.getLocation());
        view.setLook("other");
        assertTrue(!view.isWebLook());
        // Leaving the web look moves an existing label back to its cell corner.
        assertEquals(new Point(10 * d.charWidth(), 5 * d.charHeight()), label.getLocation());
    }

    @Test
    public void splashUntilLoggedInThenTiles() throws Exception {
        AppxMain.params = new Hashtable();
        CharView view = new CharView(new Document(20, 5), null, "Courier");
        view.setColorWindowBg("#000000");
        view.setSplash(image("splash.png", Color.red));
        view.setSplashMode("center");
        // addTile reports whether the image was taken; a missing file gives false.
        assertTrue(view.addTile(image("tile.png", Color.blue)));
        assertTrue(!view.addTile("no-such-tile.png"));
        view.setBaseMode("tile");
        Display d = view.getDisplay();
        // A fixed 100 by 60 pixel size makes the pixel positions below independent of the font.
        d.setSize(100, 60);
        BufferedImage img = paint(d);
        // Until guiEnabled is set, the red splash is centred, covering x 45 to 54 and y 25 to 34;
        // pixel 2,2 keeps the black window background.
        assertEquals(0xff0000, img.getRGB(50, 30) & 0xffffff);
        assertEquals(0x000000, img.getRGB(2, 2) & 0xffffff);

        // Once guiEnabled is set, the tiled base replaces the splash, so the blue 10-pixel tile
        // reaches even the corner pixel 95,55.
        view.guiEnabled = true;
        img = paint(d);
        assertEquals(0x0000ff, img.getRGB(95, 55) & 0xffffff);

        view.setBaseMode("center");
        // In center mode one tile covers only x 45 to 54 and y 25 to 34, so the corner turns black
        // and the middle stays blue.
        img = paint(d);
        assertEquals(0x000000, img.getRGB(95, 55) & 0xffffff);
        assertEquals(0x0000ff, img.getRGB(50, 30) & 0xffffff);
    }
}
