import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class BitmapFontTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    /** Draws the text with a sheet whose cell k is filled with red 2k+20 and reads back each cell. */
    @Test
    public void charactersPickTheirCells() {
        String text = "azAZ09áéíóúñÑ-.?¿!~";
        int[] cells = {0, 25, 26, 51, 57, 66, 52, 53, 54, 55, 56, 67, 68, 69, 71, 76, 77, 79, 76};
        BitmapFont font = new BitmapFont("cells", 11, 15, 0xFF000000, 0xFF0066FF);
        // One 11-pixel cell per character, 20 rows tall, so each glyph's cell sits at x 11i.
        Image image = Image.createImage(11 * text.length(), 20);
        font.drawText(text, image.getGraphics(), 0, 5);
        int[] pixel = new int[1];
        for (int i = 0; i < cells.length; i++) {
            // Samples the middle of cell i: column 11i+5 and row 10, five rows into the 15-row
            // glyph drawn at y 5.
            image.getRGB(pixel, 0, 1, 11 * i + 5, 10, 1, 1);
            // Red 2k+20 decodes back to k; red 40, for instance, gives cell 10.
            assertEquals(text.charAt(i) + " picks its cell", cells[i], (((pixel[0] >> 16) & 0xff) - 20) / 2);
        }
    }
}
