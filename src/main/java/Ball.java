/*
 * Holds a ball's logical position and direction apart from its Sprite position. GameScreen changes
 * posX and posY each frame and copies them into setPosition just before draw. Vertical motion is a
 * direction flag with a fixed step of speed. Horizontal motion is a direction flag with a step of
 * dx, so dx 0 sends the ball straight up or down.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Ball extends Sprite {
    /**
     * Logical position; the sprite itself moves only when GameScreen calls setPosition with these
     * values.
     */
    private int posX;
    private int posY;
    private int speed = 3;
    private int dx = 0;
    private boolean movingUp = true;
    private boolean movingLeft;
    private boolean done;
    /**
     * Index of the last brick this ball hit, or -1. GameScreen skips that brick, so an overlap
     * that lasts several frames counts once.
     */
    private int hitBrickIndex;
    /**
     * Side code of the previous brick contact (0 top, 1 bottom, 2 left half, 3 right half), or -1
     * after a wall, ceiling or paddle bounce.
     */
    private int prevHitSide;
    private int hitSide;

    public Ball(Image image) {
        super(image);
        this.movingLeft = false;
        this.done = false;
        this.hitBrickIndex = -1;
        this.prevHitSide = -1;
    }

    /**
     * Marks the ball lost so draw skips it; GameScreen counts done balls to decide whether a life
     * is lost.
     */
    public final void deactivate() {
        this.done = true;
        this.posX = 0;
        this.prevHitSide = -1;
    }

    public final boolean isDone() {
        return this.done;
    }

    public final void activate(boolean f) {
        this.done = false;
    }

    public final boolean isMovingLeft() {
        return this.movingLeft;
    }

    public final boolean isMovingUp() {
        return this.movingUp;
    }

    public final int getHitSide() {
        return this.hitSide;
    }

    public final int getHitBrickIndex() {
        return this.hitBrickIndex;
    }

    public final int getPrevHitSide() {
        return this.prevHitSide;
    }

    public final int getSpeed() {
        return this.speed;
    }

    public final int getPosX() {
        return this.posX;
    }

    public final int getDx() {
        return this.dx;
    }

    public final int getPosY() {
        return this.posY;
    }

    public final void setMovingLeft(boolean movingLeft) {
        this.movingLeft = movingLeft;
    }

    public final void setMovingUp(boolean movingUp) {
        this.movingUp = movingUp;
    }

    public final void setHitBrickIndex(int hitBrickIndex) {
        this.hitBrickIndex = hitBrickIndex;
    }

    public final void setPrevHitSide(int prevHitSide) {
        this.prevHitSide = prevHitSide;
    }

    public final void setPosX(int posX) {
        this.posX = posX;
    }

    public final void setDx(int dx) {
        this.dx = dx;
    }

    public final void setHitSide(int hitSide) {
        this.hitSide = hitSide;
    }

    public final void setPosY(int posY) {
        this.posY = posY;
    }

    public final void draw(Graphics g) {
        if (!this.done) {
            paint(g);
        }
    }
}
