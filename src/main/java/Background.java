/*
 * Draws a background image centred at x 120 whose vertical offset drifts back and forth between
 * -30 and 30, then draws twenty Drop objects over it. The constructor loads the image and builds
 * the Drop array once. Each call to render draws one frame and advances the drift. If the image
 * fails to load, the exception is printed and the image field stays null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Background {
    private Image backgroundImage;
    private Drop[] particles;
    private int particleCount;
    private ArkaMidlet midlet;
    private int offsetY;
    /**
     * Counts down from 3, so the offset changes on every fourth render call.
     */
    private int frameCountdown;
    /**
     * 0 means the offset is falling toward -30, and 1 means it is rising toward 30.
     */
    private int direction;

    public Background(ArkaMidlet midlet) {
        this.offsetY = 0;
        this.frameCountdown = 3;
        this.direction = 0;
        this.particleCount = 20;
        this.particles = new Drop[this.particleCount];
        this.midlet = midlet;

        try {
            this.backgroundImage = Image.createImage("/img/fondo.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.createParticles();
    }

    private void createParticles() {
        for (int i = 0; i < this.particleCount; ++i) {
            this.particles[i] = new Drop(this.midlet);
        }

    }

    public final void render(Graphics graphics) {
        // Centres the image at x = 120.
        graphics.drawImage(this.backgroundImage, 120, this.offsetY, Graphics.HCENTER | Graphics.TOP);
        if (this.frameCountdown == 0) {
            if (this.direction == 0) {
                if (this.offsetY > -30) {
                    --this.offsetY;
                } else {
                    // At a limit this tick only flips the direction, so the image holds at -30 or
                    // 30 for one extra step.
                    this.direction = 1;
                }
            } else if (this.offsetY < 30) {
                ++this.offsetY;
            } else {
                this.direction = 0;
            }

            this.frameCountdown = 3;
        } else {
            --this.frameCountdown;
        }

        // The Drops are drawn after the image, so they appear on top of it.
        for (int i = 0; i < this.particleCount; ++i) {
            this.particles[i].draw(graphics);
        }

    }
}
