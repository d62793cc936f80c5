/*
 * Cuts a horizontal sheet image into 85 glyph images of 11 by 15 pixels when constructed, and
 * recolours each glyph. drawText then maps each character of a string to a cell index and draws
 * those glyphs left to right, 11 pixels apart. Letters, digits, a few punctuation marks and
 * Spanish accented letters have their own cells. Any other character is drawn with the same cell
 * as '?'.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Cells are indexed 0-84, so the last cell starts at x 924 on the sheet.
     */
    private Image[] glyphs = new Image[85];
    /**
     * The advance per character equals the cell width, so neighbouring glyphs touch.
     */
    private int glyphSpacing = 11;
    private int keyColor;
    private int replaceColor;

    public BitmapFont(String imageName, int glyphWidth, int glyphHeight, int keyColor, int replaceColor) {
        this.keyColor = keyColor;
        this.replaceColor = replaceColor;

        // If loading throws an IOException, it is swallowed, and any glyph not yet built stays
        // null.
        try {
            Image sheet = Image.createImage("/img/" + imageName + ".png");

            for (int glyphIndex = 0; glyphIndex < this.glyphs.length; ++glyphIndex) {
                // The sheet is drawn into a blank mutable image, so only the 11 by 15 window at
                // the origin is kept.
                this.glyphs[glyphIndex] = Image.createImage(11, 15);
                Graphics glyphGraphics = this.glyphs[glyphIndex].getGraphics();
                // A negative x offset slides the sheet left so cell glyphIndex lands at 0,0;
                // cell 3 is drawn at x = -33.
                glyphGraphics.drawImage(sheet, glyphIndex * -11, 0, Graphics.TOP | Graphics.LEFT);
                // The mutable cell is replaced by an RGB image that carries alpha.
                this.glyphs[glyphIndex] = this.applyColorKey(this.glyphs[glyphIndex]);
            }
        } catch (IOException e) {
        }
    }

    public final void drawText(String text, Graphics target, int x, int y) {
        // Spaces draw nothing but still use up their slot, because x comes from i: in "a b" the b
        // is drawn at x + 22.
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c != ' ') {
                int glyphIndex;
                if (c >= 'a' && c <= 'z') {
                    // Lowercase maps to cells 0-25, e.g. 'c' becomes 2.
                    glyphIndex = c - 'a';
                } else if (c >= 'A' && c <= 'Z') {
                    // Uppercase follows at cells 26-51.
                    glyphIndex = c - 'A' + 26;
                } else if (c >= '0' && c <= '9') {
                    // Digits take cells 57-66.
                    glyphIndex = c - '0' + 57;
                } else {
                    // Cells 78 and 80-84 are never chosen by this mapping.
                    switch (c) {
                        case '!':
                            glyphIndex = 79;
                            break;
                        case '-':
                            glyphIndex = 69;
                            break;
                        case '.':
                            glyphIndex = 71;
                            break;
                        case '?':
                            glyphIndex = 76;
                            break;
                        case '¿':
                            glyphIndex = 77;
                            break;
                        case 'Ñ':
                            glyphIndex = 68;
                            break;
                        case 'á':
                            glyphIndex = 52;
                            break;
                        case 'é':
                            glyphIndex = 53;
                            break;
                        case 'í':
                            glyphIndex = 54;
                            break;
                        case 'ñ':
                            glyphIndex = 67;
                            break;
                        case 'ó':
                            glyphIndex = 55;
                            break;
                        case 'ú':
                            glyphIndex = 56;
                            break;
                        default:
                            glyphIndex = 76;
                    }
                }

                target.drawImage(this.glyphs[glyphIndex], x + i * this.glyphSpacing, 5, Graphics.TOP | Graphics.LEFT);
            }
        }

    }

    /**
     * Reads the cell's ARGB pixels, makes opaque white transparent, swaps keyColor for
     * replaceColor, and builds a new image from the result.
     */
    private Image applyColorKey(Image image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

        for (int i = 0; i < pixels.length; ++i) {
            // Opaque white is made fully transparent by dropping its alpha byte, before the key
            // test.
            if (pixels[i] == 0xFFFFFFFF) {
                pixels[i] = 0x00FFFFFF;
            }

            // The test compares the whole ARGB value, so keyColor must include the alpha byte to
            // match. A key of 0x00FFFFFF would also match pixels that were white before the step
            // above.
            if (pixels[i] == this.keyColor) {
                pixels[i] = this.replaceColor;
            }
        }

        // Passing true keeps the alpha channel, so the transparent pixels stay transparent when
        // drawn.
        return Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
    }
}
