import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Where anchored text is drawn, read back from the pixels of an image. */
public class BitmapFontTest {
    private GameDriver phone;

    @Before
    public void start() {
        phone = new GameDriver(); // the device that images need
    }

    @After
    public void stop() {
        phone.stop();
    }

    /** Draws on black and gives the lit box as {left, top, right, bottom}. */
    private static int[] litBox(BitmapFont font, String text, int x, int y, int anchor) {
        // Only 60 by 60 pixels are read back, so text drawn outside this area is not measured.
        Image image = Image.createImage(60, 60);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 60, 60);
        font.draw(g, text, x, y, anchor);
        int[] rgb = new int[60 * 60];
        image.getRGB(rgb, 0, 60, 0, 0, 60, 60);
        // The box starts inverted so that the first lit pixel sets it. If nothing is lit, it stays
        // {60, 60, -1, -1}.
        int[] box = {60, 60, -1, -1};
        for (int i = 0; i < rgb.length; i++) {
            // Alpha is masked off, so only a non-black colour counts as lit.
            if ((rgb[i] & 0xFFFFFF) != 0) {
                box[0] = Math.min(box[0], i % 60);
                box[1] = Math.min(box[1], i / 60);
                box[2] = Math.max(box[2], i % 60);
                box[3] = Math.max(box[3], i / 60);
            }
        }
        return box;
    }

    @Test(timeout = 30000)
    public void bottomAnchorLiftsTextByTheFontsOwnSize() throws Exception {
        // the glyphs are 8 high and drawn 2 below the text's top
        int[] box = litBox(BitmapFont.create("/12w.fnt", 20), "A", 10, 40, Graphics.BOTTOM | Graphics.LEFT);
        // The bottom anchor at y 40 with font size 20 puts the text's top at 20. The glyphs start
        // 2 lower, at 22.
        assertEquals(40 - 20 + 2, box[1]);
    }

    @Test(timeout = 30000)
    public void rightAnchoredTextEndsAtTheAnchorWithACharacterAbove127() {
        // U+2019 is drawn as the font's apostrophe
        int[] box = litBox(phone.game.whiteFont, "A\u2019", 50, 10, Graphics.TOP | Graphics.RIGHT);
        assertEquals(49, box[2]);
        // The expected left edge is 39, which is the anchor 50 less 11 pixels for the two
        // characters.
        assertEquals(50 - 5 - 1 - 5, box[0]);
    }
}
