/*
 * Loads the shared gem and power-up sprite sheets and the random source once, then switches the
 * display between the intro and the game screen. Before each new screen is built, the reference to
 * the screen being left is dropped and garbage collection is requested, so the old screen's images
 * can be freed first. Bricks and drops read imgGemas, imgTrucos and random through this object.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class ArkaMidlet extends MIDlet {
    private Display display;
    private GameScreen gameScreen;
    private IntroScreen introScreen;
    public Image imgGemas;
    public Image imgTrucos;
    public RandomUtil random;

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    final void quit() {
        notifyDestroyed();
        destroyApp(true);
    }

    public ArkaMidlet() {
        this.display = Display.getDisplay(this);
        random = new RandomUtil();
        try {
            this.imgGemas = Image.createImage("/img/gemas.png");
            this.imgTrucos = Image.createImage("/img/trucos/trucos.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        iniciarIntro();
    }

    public void iniciarJuego() {
        this.introScreen = null;
        System.gc();
        this.gameScreen = new GameScreen(this);
        this.display.setCurrent(this.gameScreen);
    }

    public void iniciarIntro() {
        if (this.gameScreen != null) {
            this.gameScreen = null;
            System.gc();
        }
        this.introScreen = new IntroScreen(this);
        this.display.setCurrent(this.introScreen);
    }
}
