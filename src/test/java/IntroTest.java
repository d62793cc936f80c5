/*
 * Checks the intro menu by starting a new ArkaMidlet before each test and sending game actions
 * straight to the intro screen's keyPressed. Its private selectedOption and running fields are
 * read back by reflection. Three rows, 0 to 2, wrap at both ends: FIRE on row 1 opens the game
 * screen, while FIRE on row 0 or row 2 ends the midlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class IntroTest {
    private ArkaMidlet midlet;
    private IntroScreen intro;

    @Before
    public void start() throws Exception {
        // A new midlet is needed for each test because the quit tests leave none running.
        midlet = Phone.start();
        intro = (IntroScreen) Phone.shown(midlet);
    }

    private void press(int gameAction) {
        intro.keyPressed(intro.getKeyCode(gameAction));
    }

    @Test
    public void startShowsTheIntro() {
        assertTrue(Phone.shown(midlet) instanceof IntroScreen);
    }

    @Test
    public void cursorWrapsPastEitherEnd() throws Exception {
        press(Canvas.UP);
        // The cursor starts at row 0, so UP wraps to 2, the next DOWN wraps back to 0 and one more
        // DOWN reaches 1.
        assertEquals(2, Phone.get(intro, "selectedOption"));
        press(Canvas.DOWN);
        assertEquals(0, Phone.get(intro, "selectedOption"));
        press(Canvas.DOWN);
        assertEquals(1, Phone.get(intro, "selectedOption"));
    }

    @Test
    public void playRowStartsTheGame() throws Exception {
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertTrue(Phone.await(midlet, GameScreen.class) instanceof GameScreen);
        // Leaving for the game must also clear the intro's running flag.
        assertEquals(Boolean.FALSE, Phone.get(intro, "running"));
    }

    @Test
    public void webRowQuits() {
        press(Canvas.FIRE);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof ArkaMidlet);
    }

    @Test
    public void quitRowQuits() {
        press(Canvas.UP);
        press(Canvas.FIRE);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof ArkaMidlet);
    }
}
