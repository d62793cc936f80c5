/*
 * Shows the title menu. A thread repaints the canvas every 50 ms, and each paint advances the
 * animation, so frameCount counts paints. The logo starts at y 160, begins rising 4 pixels per
 * paint after the first ten paints and stops at y 80. After that, the menu image and a ball marker
 * for the selected option are drawn. keyPressed moves the selection, wraps it within 0 to 2 and
 * acts on it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen extends Canvas implements Runnable {
    /**
     * The key handler writes this on the event thread and the run loop reads it, hence volatile;
     * clearing it ends the repaint loop.
     */
    private volatile boolean running;
    private ArkaMidlet midlet;
    private Background background;
    private Image logoImage;
    private Image ballImage;
    private Image introImage;
    private long frameDelay;
    private int frameCount;
    private int selectedOption;
    private int logoY;

    public IntroScreen(ArkaMidlet midlet) {
        this.running = true;
        this.frameDelay = 50L;
        this.frameCount = 0;
        this.selectedOption = 0;
        // From 160 the logo takes 20 rising steps to reach 80.
        this.logoY = 160;
        setFullScreenMode(true);
        this.midlet = midlet;
        try {
            this.logoImage = Image.createImage("/img/bondi.png");
            this.introImage = Image.createImage("/img/intro.png");
            this.ballImage = Image.createImage("/img/pelota.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.background = new Background(this.midlet);
        new Thread(this).start();
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        this.background.render(g);
        if (this.frameCount > 10) {
            if (this.logoY > 80) {
                this.logoY -= 4;
            } else {
                g.drawImage(this.introImage, 120, 170, Graphics.HCENTER | Graphics.TOP);
                // The markers for options 0, 1 and 2 sit 15 pixels apart, starting at y 215.
                switch (this.selectedOption) {
                    case 0:
                        g.drawImage(this.ballImage, 60, 215, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        g.drawImage(this.ballImage, 60, 230, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        g.drawImage(this.ballImage, 60, 245, Graphics.TOP | Graphics.LEFT);
                        break;
                }
            }
        }
        // The logo is centred on the point given.
        g.drawImage(this.logoImage, 120, this.logoY, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0xFFFFFFFF);
        g.drawRect(0, 0, 239, 319);
        this.frameCount++;
    }

    protected final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
                // The selection changes even before the menu is shown.
                this.selectedOption--;
                break;
            case DOWN:
                this.selectedOption++;
                break;
            case FIRE:
                // Option 0 asks the platform to open a fixed address and quits whether or not the
                // request succeeds. Option 1 stops this loop before the game screen replaces it.
                // Option 2 quits.
                switch (this.selectedOption) {
                    case 0:
                        try {
                            this.midlet.platformRequest("http://www.arcadezone.example");
                        } catch (Exception e) {
                        }
                        this.midlet.quit();
                        break;
                    case 1:
                        this.running = false;
                        this.midlet.iniciarJuego();
                        break;
                    case 2:
                        this.midlet.quit();
                        break;
                }
        }
        // Wraps the selection, so moving down from 2 goes to 0 and moving up from 0 goes to 2.
        if (this.selectedOption > 2) {
            this.selectedOption = 0;
        } else if (this.selectedOption < 0) {
            this.selectedOption = 2;
        }
    }

    public final void run() {
        while (this.running) {
            repaint();
            try {
                Thread.sleep(this.frameDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
