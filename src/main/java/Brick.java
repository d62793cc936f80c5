/*
 * Builds one brick of a level from four slices of the gem sheet, with an optional falling power-up
 * and a three-frame explosion. The type picks the gem column and how many hits the brick takes.
 * GameScreen tests the ball against the four slices, calls hit, and reads isIntact and
 * getPowerType. After the brick breaks, draw plays the explosion, then drops the power-up until
 * the paddle catches it or it leaves the screen, and only then clears alive.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Brick {
    private boolean alive = true;
    private Sprite explosionSprite;
    private Image explosionImage;
    private boolean intact = true;
    private int explosionFrame = 0;
    private int hitsTaken = 0;
    private int kind = 0;
    private int powerType = 0;
    private int fallSpeed;
    private int posX;
    private int posY;
    /**
     * Width of one gem column in the sheet, which is also the width of the brick art.
     */
    private int cellSize = 30;
    private ArkaMidlet midlet;
    public Sprite middleLeft;
    public Sprite middleRight;
    public Sprite topBorder;
    public Sprite bottomBorder;
    public Sprite powerUp;

    public Brick(ArkaMidlet midlet, int type) {
        this.midlet = midlet;
        this.kind = type;
        // Column in the gem sheet: random 0 to 6 for type 1, fixed 7 for type 2 and 8 for type 3,
        // otherwise the type number itself.
        int gemColumn = type;
        switch (type) {
            case 1:
                gemColumn = this.midlet.random.nextIntInRange(0, 6);
                break;
            case 2:
                gemColumn = 7;
                break;
            case 3:
                gemColumn = 8;
        }
        try {
            this.explosionImage = Image.createImage("/img/explosion.png");
            // Type 2 uses column 7, so its slices start at x 210. The middle halves are 15 by 12
            // at (210, 4) and (225, 4), and the borders are 30 by 4 at rows 0 and 16, making a 30
            // by 20 brick.
            this.middleLeft = new Sprite(ImageUtil.cropImage(this.midlet.imgGemas, 15, 12, gemColumn * this.cellSize, 4));
            this.middleRight = new Sprite(ImageUtil.cropImage(this.midlet.imgGemas, 15, 12, (gemColumn * this.cellSize) + 15, 4));
            this.topBorder = new Sprite(ImageUtil.cropImage(this.midlet.imgGemas, 30, 4, gemColumn * this.cellSize, 0));
            this.bottomBorder = new Sprite(ImageUtil.cropImage(this.midlet.imgGemas, 30, 4, gemColumn * this.cellSize, 16));
            // Random roll decides whether the brick drops a power-up and which one
            this.powerType = this.midlet.random.nextIntInRange(0, 18);
            // Rolls below 10 give no power-up. Higher rolls map onto types 1 to 4, each with its
            // own 25-pixel icon offset in the sheet and a fall speed of 1 or 2 pixels per draw.
            if (this.powerType < 10) {
                this.powerType = 0;
            } else if (this.powerType >= 10 && this.powerType < 12) {
                this.fallSpeed = 2;
                this.powerUp = new Sprite(ImageUtil.cropImage(this.midlet.imgTrucos, 25, 25, 0, 0));
                this.powerType = 1;
            } else if (this.powerType >= 12 && this.powerType < 15) {
                this.fallSpeed = 1;
                this.powerUp = new Sprite(ImageUtil.cropImage(this.midlet.imgTrucos, 25, 25, 25, 0));
                this.powerType = 2;
            } else if (this.powerType >= 15 && this.powerType < 17) {
                this.fallSpeed = 2;
                this.powerUp = new Sprite(ImageUtil.cropImage(this.midlet.imgTrucos, 25, 25, 50, 0));
                this.powerType = 3;
            } else if (this.powerType >= 17 && this.powerType <= 18) {
                this.fallSpeed = 2;
                this.powerUp = new Sprite(ImageUtil.cropImage(this.midlet.imgTrucos, 25, 25, 75, 0));
                this.powerType = 4;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Cuts the explosion sheet into frames of 33 by 34.
        this.explosionSprite = new Sprite(this.explosionImage, 33, 34);
    }

    public final int getKind() {
        return this.kind;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        // Only bricks carrying a power-up have a powerUp sprite; it waits at the brick's top-left
        // corner and is drawn only after the brick breaks.
        if (this.powerType != 0) {
            this.powerUp.setPosition(x, y);
        }
        // The top border sits at y, the middle halves at y + 4 and the bottom border at y + 16;
        // the right half is shifted 15 to the right.
        this.middleLeft.setPosition(x, y + 4);
        this.middleRight.setPosition(x + 15, y + 4);
        this.topBorder.setPosition(x, y);
        this.bottomBorder.setPosition(x, y + 16);
    }

    public final int getPowerType() {
        return this.powerType;
    }

    public final void kill(boolean fire) {
        this.alive = false;
    }

    public final boolean isAlive() {
        return this.alive;
    }

    public final boolean isIntact() {
        return this.intact;
    }

    /**
     * Type 1 breaks on the first hit. Type 2 breaks on the second hit, once hitsTaken has counted
     * the first. Type 3 never breaks.
     */
    public final void hit() {
        if (this.kind == 1) {
            this.intact = false;
        } else if (this.kind == 2) {
            if (this.hitsTaken == 1) {
                this.intact = false;
            } else {
                this.hitsTaken++;
            }
        }
    }

    public final void draw(Graphics g) {
        if (this.alive) {
            if (this.intact) {
                this.topBorder.paint(g);
                this.middleLeft.paint(g);
                this.middleRight.paint(g);
                this.bottomBorder.paint(g);
                return;
            }
            // The frame is set before the counter moves, so successive draws show frames 0, 1 and
            // 2. On the fourth draw the counter is 3 and the explosion stops.
            this.explosionSprite.setPosition(this.posX, this.posY);
            this.explosionSprite.setFrame(this.explosionFrame);
            if (this.explosionFrame < 3) {
                this.explosionFrame++;
                this.explosionSprite.paint(g);
            } else if (this.powerType > 0) {
                // Past y 320 the power-up is dropped. This draw still moves and paints it, and the
                // next draw finds powerType 0 and clears alive.
                if (this.powerUp.getY() > 320) {
                    this.powerType = 0;
                }
                // The power-up falls by fallSpeed each draw, so one at speed 2 starting at y 100
                // reaches y 322 after 111 draws.
                this.powerUp.setPosition(this.posX, this.powerUp.getY() + this.fallSpeed);
                this.powerUp.paint(g);
            } else {
                this.alive = false;
            }
        }
    }
}
