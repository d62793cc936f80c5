/*
 * Drives GameScreen by reflection, with one ArkaMidlet shared by the whole class and a fresh game
 * started before each test. Most tests clear the screen's running flag with Phone.stop, so the
 * game moves only when a test calls updateGame through step(). The tests then position balls,
 * bricks, power-ups or the missile, make one step and read private fields back by name. Keys go
 * straight to keyPressed, except in hold, which routes them through the emulator so that the
 * running loop sees them held.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class GameTest {
    /**
     * Started once in startPhone and reused; each test restarts only the game through
     * iniciarJuego.
     */
    private static ArkaMidlet midlet;
    private GameScreen game;

    @BeforeClass
    public static void startPhone() throws Exception {
        midlet = Phone.start();
    }

    @Before
    public void newGame() throws Exception {
        midlet.iniciarJuego();
        game = (GameScreen) Phone.get(midlet, "gameScreen");
        // Polls at most 100 times at 50 ms, about five seconds, and goes on even if the game
        // screen never becomes current.
        for (int i = 0; i < 100 && Phone.shown(midlet) != game; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
    }

    private void fire() {
        game.keyPressed(game.getKeyCode(Canvas.FIRE));
    }

    private Ball ball() throws Exception {
        // Only the ball in slot 0 is used, which is the one in play when a test has added no extra
        // ball.
        return ((Ball[]) Phone.get(game, "balls"))[0];
    }

    private Brick[] bricks() throws Exception {
        return (Brick[]) Phone.get(game, "bricks");
    }

    private int number(String field) throws Exception {
        return ((Integer) Phone.get(game, field)).intValue();
    }

    /** Puts the ball where the next step finds it, as the game loop copies it to its sprite. */
    private static void place(Ball ball, int x, int y, boolean up) {
        ball.setPosX(x);
        ball.setPosY(y);
        ball.setPosition(x, y);
        ball.setMovingUp(up);
    }

    private void step() throws Exception {
        Phone.call(game, "updateGame");
    }

    /** The ball falls past the paddle, away from it. */
    private void loseBall() throws Exception {
        place(ball(), 10, 305, false);
        step();
    }

    /** The ball, rising, meets the left half of the brick in one step. */
    private void strike(Brick brick) throws Exception {
        // Both values are reset to -1 before each strike, so repeated strikes on the same brick,
        // as on the kind 2 and kind 3 bricks below, start from the same state.
        ball().setHitBrickIndex(-1);
        ball().setPrevHitSide(-1);
        // The ball starts 11 px right of and 12 px below the brick's top border while rising, so
        // one step brings it into the brick.
        place(ball(), brick.topBorder.getX() + 11, brick.topBorder.getY() + 12, true);
        step();
    }

    private void hold(int gameAction, long millis) throws Exception {
        // The press and release go through the emulator's display, so the game loop, which must be
        // running here, sees the key held for the given time; the 50 ms pause after release lets
        // the loop see the release.
        DisplayAccess keys = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        keys.keyPressed(game.getKeyCode(gameAction));
        Thread.sleep(millis);
        keys.keyReleased(game.getKeyCode(gameAction));
        Thread.sleep(50);
    }

    @Test
    public void fireLaunchesTheBall() throws Exception {
        // With the loop stopped, the ball moves only on the single step below, which must leave it
        // at y 287.
        Phone.stop(game);
        fire();
        step();
        assertEquals(287, ball().getPosY());
    }

    @Test
    public void paddleStaysInsideTheScreenAndKeyOneFreezesIt() throws Exception {
        hold(Canvas.RIGHT, 1000);
        int x = number("paddleX");
        // After one second to the right, the paddle's right end (x + 50) must still be inside the
        // 240 px width, yet past 180.
        assertTrue(x > 180 && x + 50 <= 240);
        hold(Canvas.LEFT, 1500);
        assertEquals(0, number("paddleX"));
        // 49 is the code of the phone's 1 key; after it, holding RIGHT must leave the paddle at 0.
        game.keyPressed(49);
        hold(Canvas.RIGHT, 300);
        assertEquals(0, number("paddleX"));
    }

    @Test
    public void ballBouncesOffWallsBarAndPaddle() throws Exception {
        Phone.stop(game);
        fire();
        Ball ball = ball();
        // x 231 near the right wall turns the ball left, x 4 turns it right, and y 29 sends it
        // downward.
        place(ball, 231, 200, true);
        step();
        assertTrue(ball.isMovingLeft());
        place(ball, 4, 200, true);
        step();
        assertFalse(ball.isMovingLeft());
        place(ball, 100, 29, true);
        step();
        assertFalse(ball.isMovingUp());
        // Offsets from the paddle's left end (x 90) and the sideways step each gives.
        int[][] hits = {{25, 0}, {22, 1}, {10, 2}, {48, 3}};
        for (int i = 0; i < hits.length; i++) {
            // Each falling ball is set at y 295 over the paddle. Offset 10, for example, gives x
            // 100, dx 2 and a leftward bounce, since 10 < 25; offset 48 gives dx 3 and a rightward
            // one.
            place(ball, 90 + hits[i][0], 295, false);
            step();
            assertTrue(ball.isMovingUp());
            assertEquals(hits[i][1], ball.getDx());
            assertEquals(hits[i][0] < 25, ball.isMovingLeft());
        }
    }

    @Test
    public void bricksBreakByKindAndEachHitScores() throws Exception {
        Phone.stop(game);
        fire();
        // Layout 5 is loaded by reflection. The backward scan overwrites byKind, so each kind ends
        // up holding its lowest-indexed brick.
        Phone.call(game, "loadLevel", 5);
        Brick[] bricks = bricks();
        Brick[] byKind = new Brick[4];
        for (int i = number("brickCount") - 1; i >= 0; i--) {
            byKind[bricks[i].getKind()] = bricks[i];
        }
        strike(byKind[1]);
        assertFalse(byKind[1].isIntact());
        strike(byKind[2]);
        assertTrue(byKind[2].isIntact());
        strike(byKind[2]);
        assertFalse(byKind[2].isIntact());
        strike(byKind[3]);
        strike(byKind[3]);
        assertTrue(byKind[3].isIntact());
        // Five strikes were made in all, one on kind 1 and two each on kinds 2 and 3, and together
        // they must score 50.
        assertEquals(50, number("score"));
    }

    @Test
    public void clearingALayoutLoadsTheNextAndElevenWrapsToOne() throws Exception {
        Phone.stop(game);
        // Runs through eleven layouts. In each, two hit() calls break every breakable brick except
        // the last, and the last is then struck through a step so that the game sees the layout
        // cleared. For example, level 11 gives 11 % 11 + 1 = 1.
        for (int level = 1; level <= 11; level++) {
            ball().activate(false);
            fire();
            Brick[] bricks = bricks();
            Brick last = null;
            // brickCount is read again on each pass rather than cached.
            for (int i = 0; i < number("brickCount"); i++) {
                if (bricks[i].getKind() != 3) {
                    if (last != null) {
                        last.hit();
                        last.hit();
                    }
                    last = bricks[i];
                }
            }
            strike(last);
            if (last.getKind() == 2) {
                strike(last);
            }
            assertEquals(level % 11 + 1, number("level"));
            assertEquals(Boolean.TRUE, Phone.get(game, "ballAttached"));
        }
    }

    @Test
    public void losingTheLastBallCostsALife() throws Exception {
        Phone.stop(game);
        fire();
        loseBall();
        // One lost ball with no other in play takes lives from 5 to 4 and puts a new ball back on
        // the paddle.
        assertEquals(4, number("lives"));
        assertEquals(Boolean.TRUE, Phone.get(game, "ballAttached"));
    }

    @Test
    public void noLivesLeftShowsGameOverThenTheIntro() throws Exception {
        Phone.stop(game);
        fire();
        // With one life left the loss ends the game. The loop is then restarted on a new thread so
        // that it can carry on from the game-over state to the intro screen.
        Phone.set(game, "lives", Integer.valueOf(1));
        loseBall();
        assertEquals(Boolean.TRUE, Phone.get(game, "gameOver"));
        Phone.set(game, "running", Boolean.TRUE);
        new Thread(game).start();
        assertTrue(Phone.await(midlet, IntroScreen.class) instanceof IntroScreen);
    }

    /**
     * Starts a game whose bricks all carry the power-up that the roll picks, breaks the first brick
     * and lets the paddle catch its power-up.
     */
    private void catchPowerUp(final int roll) throws Exception {
        Phone.stop(game);
        // Every nextInt made during newGame returns roll, capped at bound - 1; with roll 10 and
        // bound 8 it returns 7. The normal Random is restored at once, and the game is stopped
        // again because newGame started it.
        Phone.set(midlet.random, "random", new Random() {
            public int nextInt(int bound) {
                return Math.min(roll, bound - 1);
            }
        });
        newGame();
        Phone.set(midlet.random, "random", new Random());
        Phone.stop(game);
        fire();
        Brick brick = bricks()[0];
        brick.hit();
        // Moving the power-up to the paddle's x at y 300 lets the next step catch it.
        brick.powerUp.setPosition(number("paddleX"), 300);
        step();
    }

    @Test
    public void extraBallJoinsAndLosingOneOfTwoCostsNoLife() throws Exception {
        catchPowerUp(10);
        assertEquals(2, number("ballCount"));
        loseBall();
        // Losing one of two balls keeps all 5 lives and does not reattach a ball.
        assertEquals(5, number("lives"));
        assertEquals(Boolean.FALSE, Phone.get(game, "ballAttached"));
        // With all ten slots in play, a further extra ball is caught without being added.
        Ball[] balls = (Ball[]) Phone.get(game, "balls");
        // Slots 2 to 9 are filled with the second ball and ballCount is set to 10, so the array is
        // full.
        Arrays.fill(balls, 2, 10, balls[1]);
        Phone.set(game, "ballCount", Integer.valueOf(10));
        Brick brick = bricks()[1];
        brick.hit();
        brick.powerUp.setPosition(number("paddleX"), 300);
        step();
        assertEquals(10, number("ballCount"));
        assertFalse(brick.isAlive());
    }

    @Test
    public void lifePowerUpCostsALife() throws Exception {
        catchPowerUp(12);
        assertEquals(4, number("lives"));
    }

    @Test
    public void freezePowerUpFreezesThePaddle() throws Exception {
        catchPowerUp(15);
        assertEquals(Boolean.TRUE, Phone.get(game, "freezeActive"));
    }

    @Test
    public void firedMissileBreaksTheBrickItMeets() throws Exception {
        catchPowerUp(17);
        fire();
        Brick target = bricks()[5];
        ((Sprite) Phone.get(game, "missile")).setPosition(target.topBorder.getX() + 10, target.topBorder.getY());
        step();
        assertFalse(target.isIntact());
        assertEquals(Boolean.FALSE, Phone.get(game, "missileReady"));
    }
}
