import javax.microedition.lcdui.Graphics;

/**
 * A falling dot drawn by Background; it respawns above the top edge once it passes below the
 * screen.
 */
public final class Drop {
    private ArkaMidlet midlet;
    private int posX;
    private int posY;
    private int speed;
    private int size;

    public Drop(ArkaMidlet midlet) {
        this.midlet = midlet;
        reset();
    }

    private void reset() {
        this.posX = this.midlet.random.nextIntInRange(0, 240);
        this.posY = this.midlet.random.nextIntInRange(-60, 0);
        this.speed = this.midlet.random.nextIntInRange(1, 8);
        this.size = this.midlet.random.nextIntInRange(1, 4);
    }

    public final void draw(Graphics g) {
        g.setColor(0xFFFFFFFF);
        g.fillRoundRect(this.posX, this.posY, this.size, this.size, 100, 100);
        // 370 leaves a margin below the 320-pixel screen before the drop is reset.
        if (this.posY > 370) {
            reset();
        } else {
            this.posY += this.speed;
        }
    }
}
