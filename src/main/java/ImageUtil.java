/*
 * Copies a cw by ch block starting at (cx, cy) into a new image, keeping alpha.
 */
import javax.microedition.lcdui.Image;

public final class ImageUtil {
    public static Image cropImage(Image image, int cw, int ch, int cx, int cy) {
        int[] rgb = new int[cw * ch];
        image.getRGB(rgb, 0, cw, cx, cy, cw, ch);
        return Image.createRGBImage(rgb, cw, ch, true);
    }
}
