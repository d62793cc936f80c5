/*
 * Runs one game. A single thread draws each frame into the GameCanvas buffer, reads the keys, then
 * calls updateGame for bounces, brick hits, power-ups, the missile and level changes. keyPressed
 * arrives on the event thread and only sets flags (launch, fire missile, freeze) that the loop
 * picks up. Horizontal ball motion is applied in run, while vertical motion, bounces and
 * collisions happen in updateGame; both use the ballIndex and brickIndex fields as loop counters.
 * When lives reach zero, a game-over image shows during a countdown and control returns to the
 * intro screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends GameCanvas implements Runnable {
    private ArkaMidlet midlet;
    private Graphics bufferGraphics;
    private LevelData levels;
    private Image paddleImage;
    private Image ballImage;
    private Image lifeImage;
    private Image missileImage;
    private Image iceImage;
    private Image gameOverImage;
    /**
     * Left edge of the paddle. The paddle sprite is placed here at y 300 each frame, and an
     * attached ball sits at paddleX + 25.
     */
    private int paddleX = 90;
    private int paddleSpeed = 3;
    private int level = 1;
    private int brickCount;
    /**
     * Only the first brickCount slots are in use, so a level layout may hold at most 60 non-zero
     * cells.
     */
    private Brick[] bricks = new Brick[60];
    private int[][] levelLayout;
    private int cellType;
    private Background background;
    /**
     * Number of ball slots in use. Balls past this index are ignored and are overwritten when a
     * new ball is added.
     */
    private int ballCount;
    private Sprite paddle;
    private Sprite missile;
    private boolean missileReady = false;
    private boolean missileFired = false;
    private boolean freezeActive = false;
    /**
     * Number of frames the paddle stays frozen; run counts it down and resets it to 400 when the
     * freeze ends.
     */
    private int freezeTimer = 400;
    private Ball[] balls = new Ball[10];
    private boolean running = true;
    /**
     * True while the ball rides on the paddle before launch; run keeps ball 0 there and updateGame
     * skips ball motion.
     */
    private boolean ballAttached = true;
    /**
     * Target frame length in milliseconds; run sleeps for whatever part of it is left.
     */
    private long frameDelay = 10;
    private int brickWidth = 30;
    private int brickHeight = 20;
    private int ballIndex;
    private int brickIndex;
    private int score = 0;
    private int lives = 5;
    private BitmapFont textRenderer;
    private boolean gameOver = false;
    private int gameOverTimer = 80;

    public GameScreen(ArkaMidlet midlet) {
        // Key events are not suppressed, so keyPressed still receives presses alongside
        // getKeyStates.
        super(false);
        setFullScreenMode(true);
        this.midlet = midlet;
        try {
            this.paddleImage = Image.createImage("/img/barra.png");
            this.ballImage = Image.createImage("/img/pelota.png");
            this.lifeImage = Image.createImage("/img/vida.png");
            this.iceImage = Image.createImage("/img/trucos/hielo.png");
            this.missileImage = Image.createImage("/img/trucos/misil.png");
            this.gameOverImage = Image.createImage("/img/gameOver.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.textRenderer = new BitmapFont("typo1", 11, 15, 0xFF000000, 0xFF0066FF);
        this.levels = new LevelData();
        this.background = new Background(this.midlet);
        loadLevel(this.level);
        this.paddle = new Sprite(this.paddleImage);
        this.ballCount = 1;
        this.balls[0] = new Ball(this.ballImage);
        this.missile = new Sprite(this.missileImage);
        this.bufferGraphics = getGraphics();
        // The loop thread starts last, after the level, sprites and buffer graphics exist, because
        // run uses all of them at once.
        new Thread(this).start();
    }

    /**
     * Puts the ball back on the paddle only when no ball is still in play; losing one ball while
     * others fly changes nothing.
     */
    private void reattachBall() {
        if (allBallsLost()) {
            this.ballAttached = true;
        }
    }

    /**
     * Besides answering, this resets ballCount to 1 when every ball is done. The next extra ball
     * then reuses slot 1, and ball 0 is the one that gets reattached.
     */
    private boolean allBallsLost() {
        int i = 0;
        while (i < this.ballCount) {
            if (this.balls[i].isDone()) {
                i++;
            } else {
                return false;
            }
        }
        this.ballCount = 1;
        return true;
    }

    /**
     * Fills bricks from the layout of the given level; a number outside 1 to 11 keeps the previous
     * layout.
     */
    private void loadLevel(int levelNumber) {
        // The clearing test reads the current level field, not the argument; on the first load
        // there is nothing to clear.
        if (this.level > 1) {
            int i = 0;
            while (i < this.brickCount) {
                this.bricks[i] = null;
                i++;
            }
        }
        this.brickCount = 0;
        switch (levelNumber) {
            case 1:
                this.levelLayout = this.levels.level1;
                break;
            case 2:
                this.levelLayout = this.levels.level2;
                break;
            case 3:
                this.levelLayout = this.levels.level3;
                break;
            case 4:
                this.levelLayout = this.levels.level4;
                break;
            case 5:
                this.levelLayout = this.levels.level5;
                break;
            case 6:
                this.levelLayout = this.levels.level6;
                break;
            case 7:
                this.levelLayout = this.levels.level7;
                break;
            case 8:
                this.levelLayout = this.levels.level8;
                break;
            case 9:
                this.levelLayout = this.levels.level9;
                break;
            case 10:
                this.levelLayout = this.levels.level10;
                break;
            case 11:
                this.levelLayout = this.levels.level11;
                break;
        }
        for (int i = 0; i < this.levelLayout.length; i++) {
            for (int j = 0; j < this.levelLayout[0].length; j++) {
                this.cellType = this.levelLayout[i][j];
                if (this.cellType != 0) {
                    this.bricks[this.brickCount] = new Brick(this.midlet, this.cellType);
                    // The cell at row i, column j becomes a brick at x 30 * j, y 60 + 20 * i, so
                    // row 2, column 3 lands at (90, 100).
                    this.bricks[this.brickCount].setPosition(this.brickWidth * j, 60 + (this.brickHeight * i));
                    this.brickCount++;
                }
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        // Fire launches an attached ball; otherwise it fires a ready missile. Key 1 turns the
        // freeze on directly.
        if (getGameAction(keyCode) == FIRE) {
            if (this.ballAttached) {
                this.ballAttached = false;
            } else if (this.missileReady && !this.missileFired) {
                this.missileFired = true;
            }
        }
        if (keyCode == KEY_NUM1) {
            this.freezeActive = true;
        }
    }

    // Returns the part of the brick the ball touches: 0 top, 1 bottom, 2 left half, 3 right half, -1 none
    private int checkHit(int ballIdx, int brickIdx) {
        int side = -1;
        // The middle halves are tested before the borders, so a ball touching both a border and a
        // half reports the half.
        if (this.balls[ballIdx].collidesWith(this.bricks[brickIdx].middleLeft, false)) {
            side = 2;
        } else if (this.balls[ballIdx].collidesWith(this.bricks[brickIdx].middleRight, false)) {
            side = 3;
        } else if (this.balls[ballIdx].collidesWith(this.bricks[brickIdx].topBorder, false)) {
            side = 0;
        } else if (this.balls[ballIdx].collidesWith(this.bricks[brickIdx].bottomBorder, false)) {
            side = 1;
        }
        return side;
    }

    /**
     * Called once per frame from run after paddle input. While a ball is attached it skips ball
     * motion, but it still checks power-ups and the missile.
     */
    private void updateGame() {
        boolean brickHit = false;
        if (!this.ballAttached) {
            for (this.ballIndex = 0; this.ballIndex < this.ballCount; this.ballIndex++) {
                if (!this.balls[this.ballIndex].isDone()) {
                    if (this.balls[this.ballIndex].isMovingUp()) {
                        // Row 30 lies just below the score bar's dividing line at y 25. Reaching
                        // it sends the ball down and forgets the last brick contact.
                        if (this.balls[this.ballIndex].getPosY() < 30) {
                            this.balls[this.ballIndex].setMovingUp(false);
                            this.balls[this.ballIndex].setPrevHitSide(-1);
                            this.balls[this.ballIndex].setHitBrickIndex(-1);
                        } else {
                            this.balls[this.ballIndex].setPosY(this.balls[this.ballIndex].getPosY() - this.balls[this.ballIndex].getSpeed());
                        }
                    } else if (this.balls[this.ballIndex].getPosY() > this.paddle.getY()) {
                        this.balls[this.ballIndex].setMovingUp(true);
                        this.balls[this.ballIndex].deactivate();
                        reattachBall();
                        if (allBallsLost()) {
                            this.lives--;
                        }
                        if (this.lives == 0) {
                            this.gameOver = true;
                            break;
                        }
                    } else if (this.balls[this.ballIndex].collidesWith(this.paddle, false)) {
                        this.balls[this.ballIndex].setMovingUp(true);
                        this.balls[this.ballIndex].setPrevHitSide(-1);
                        this.balls[this.ballIndex].setHitBrickIndex(-1);
                    } else {
                        this.balls[this.ballIndex].setPosY(this.balls[this.ballIndex].getPosY() + this.balls[this.ballIndex].getSpeed());
                    }
                    // Side walls at x 5 and x 230 flip the horizontal direction and set a medium
                    // step of 2.
                    if (this.balls[this.ballIndex].getPosX() > 230 || this.balls[this.ballIndex].getPosX() < 5) {
                        if (this.balls[this.ballIndex].getPosX() < 5) {
                            this.balls[this.ballIndex].setMovingLeft(false);
                        } else {
                            this.balls[this.ballIndex].setMovingLeft(true);
                        }
                        this.balls[this.ballIndex].setDx(2);
                        this.balls[this.ballIndex].setPrevHitSide(-1);
                        this.balls[this.ballIndex].setHitBrickIndex(-1);
                    }
                    // Only the first brick hit in this step is processed
                    for (this.brickIndex = 0; this.brickIndex < this.brickCount; this.brickIndex++) {
                        if ((this.balls[this.ballIndex].collidesWith(this.bricks[this.brickIndex].middleLeft, true) || this.balls[this.ballIndex].collidesWith(this.bricks[this.brickIndex].middleRight, false) || this.balls[this.ballIndex].collidesWith(this.bricks[this.brickIndex].topBorder, false) || this.balls[this.ballIndex].collidesWith(this.bricks[this.brickIndex].bottomBorder, false)) && this.bricks[this.brickIndex].isIntact()) {
                            // A ball still overlapping the brick it hit last, or touching the same
                            // side again, is skipped, so one contact does not count on every
                            // frame.
                            if (this.brickIndex == this.balls[this.ballIndex].getHitBrickIndex()) {
                                continue;
                            }
                            this.balls[this.ballIndex].setHitSide(checkHit(this.ballIndex, this.brickIndex));
                            if (this.balls[this.ballIndex].getHitSide() == this.balls[this.ballIndex].getPrevHitSide()) {
                                continue;
                            }
                            this.balls[this.ballIndex].setPrevHitSide(this.balls[this.ballIndex].getHitSide());
                            // Each counted contact scores 10, even on a type 2 brick's first hit
                            // or on a type 3 brick, which never breaks.
                            this.bricks[this.brickIndex].hit();
                            this.balls[this.ballIndex].setHitBrickIndex(this.brickIndex);
                            this.score += 10;
                            brickHit = true;
                            // Type 3 bricks never break, so allBricksDestroyed ignores them.
                            // Clearing a level resets the ball, missile and freeze, then loads the
                            // next level, wrapping from 11 back to 1.
                            if (allBricksDestroyed()) {
                                this.balls[this.ballIndex].deactivate();
                                this.ballAttached = true;
                                this.missileReady = false;
                                this.missileFired = false;
                                this.freezeActive = false;
                                this.ballCount = 1;
                                this.level++;
                                if (this.level > 11) {
                                    this.level = 1;
                                }
                                loadLevel(this.level);
                            }
                            break;
                        }
                    }
                    if (brickHit) {
                        // A left-half hit sends the ball left and a right-half hit sends it right,
                        // both at the steepest step of 3. A bottom hit sends it down and a top hit
                        // sends it up.
                        if (this.balls[this.ballIndex].getHitSide() == 2 || this.balls[this.ballIndex].getHitSide() == 3) {
                            if (this.balls[this.ballIndex].getHitSide() == 2) {
                                this.balls[this.ballIndex].setMovingLeft(true);
                            } else {
                                this.balls[this.ballIndex].setMovingLeft(false);
                            }
                            this.balls[this.ballIndex].setDx(3);
                        } else if (this.balls[this.ballIndex].getHitSide() == 1) {
                            this.balls[this.ballIndex].setMovingUp(false);
                        } else {
                            this.balls[this.ballIndex].setMovingUp(true);
                        }
                        brickHit = false;
                    }
                    if (!this.balls[this.ballIndex].collidesWith(this.paddle, false)) {
                        continue;
                    }
                    // The angle comes from the distance between the paddle's left edge and the
                    // ball's x, with 25 as the straight-up point.
                    int diffToLeft = Math.abs(this.paddle.getX() - this.balls[this.ballIndex].getPosX());
                    this.balls[this.ballIndex].setPrevHitSide(-1);
                    this.balls[this.ballIndex].setHitBrickIndex(-1);
                    if (diffToLeft == 25) {
                        this.balls[this.ballIndex].setDx(0);
                        continue;
                    }
                    // Example: with the paddle at x 90, a ball at x 100 gives a distance of 10, so
                    // it goes left and |25 - 10| = 15 becomes step 2. A ball at x 112 gives 22, so
                    // step 1. A ball at x 130 gives 40, so it goes right with step 2.
                    if (diffToLeft < 25) {
                        this.balls[this.ballIndex].setMovingLeft(true);
                    } else if (diffToLeft > 25) {
                        this.balls[this.ballIndex].setMovingLeft(false);
                    }
                    this.balls[this.ballIndex].setDx(Math.abs(25 - diffToLeft));
                    if (this.balls[this.ballIndex].getDx() <= 5) {
                        this.balls[this.ballIndex].setDx(1);
                    } else if (this.balls[this.ballIndex].getDx() > 5 && this.balls[this.ballIndex].getDx() <= 15) {
                        this.balls[this.ballIndex].setDx(2);
                    } else if (this.balls[this.ballIndex].getDx() > 15) {
                        this.balls[this.ballIndex].setDx(3);
                    }
                }
            }
        }
        // A falling power-up is caught when its sprite touches the paddle pixel-accurately while
        // its brick is still alive. Calling kill stops it from being drawn or caught again.
        for (this.brickIndex = 0; this.brickIndex < this.brickCount; this.brickIndex++) {
            if (this.bricks[this.brickIndex].getPowerType() > 0 && this.bricks[this.brickIndex].powerUp.collidesWith(this.paddle, true) && this.bricks[this.brickIndex].isAlive()) {
                this.bricks[this.brickIndex].kill(false);
                switch (this.bricks[this.brickIndex].getPowerType()) {
                    case 1:
                        // A ball is added only while one of the ten slots is free.
                        if (this.ballCount == this.balls.length) {
                            break;
                        }
                        // The extra ball starts at the paddle's centre at y 290, moving up with no
                        // sideways step.
                        this.balls[this.ballCount] = new Ball(this.ballImage);
                        this.balls[this.ballCount].activate(false);
                        this.balls[this.ballCount].setPosX(this.paddleX + 25);
                        this.balls[this.ballCount].setPosY(290);
                        this.ballCount++;
                        break;
                    case 2:
                        // This power-up costs a life; the ball is reattached only if no ball is
                        // still in play.
                        reattachBall();
                        this.lives--;
                        if (this.lives == 0) {
                            this.gameOver = true;
                            break;
                        }
                        break;
                    case 3:
                        // Freezes the paddle: run ignores the movement keys until freezeTimer runs
                        // out.
                        this.freezeActive = true;
                        break;
                    case 4:
                        this.missileReady = true;
                        this.missileFired = false;
                        break;
                }
            }
        }
        if (this.missileFired) {
            // Every intact brick whose border the missile overlaps in this step is hit, and the
            // missile is used up.
            for (this.brickIndex = 0; this.brickIndex < this.brickCount; this.brickIndex++) {
                if ((this.missile.collidesWith(this.bricks[this.brickIndex].topBorder, false) || this.missile.collidesWith(this.bricks[this.brickIndex].bottomBorder, false)) && this.bricks[this.brickIndex].isIntact()) {
                    this.bricks[this.brickIndex].hit();
                    this.missileReady = false;
                    this.missileFired = false;
                    if (allBricksDestroyed()) {
                        this.ballAttached = true;
                        this.freezeActive = false;
                        this.ballCount = 1;
                        this.level++;
                        if (this.level > 11) {
                            this.level = 1;
                        }
                        loadLevel(this.level);
                    }
                }
            }
            // A missile that reaches the score bar without hitting anything is discarded.
            if (this.missile.getY() < 30) {
                this.missileReady = false;
                this.missileFired = false;
            }
        }
    }

    /**
     * Each pass draws the frame into the off-screen buffer and shows it with flushGraphics. It
     * then handles input and game logic, and sleeps for the rest of frameDelay.
     */
    public final void run() {
        while (this.running) {
            long startTime = System.currentTimeMillis();
            this.bufferGraphics.setColor(0);
            this.bufferGraphics.fillRect(0, 0, 240, 320);
            this.background.render(this.bufferGraphics);
            this.textRenderer.drawText("score " + this.score, this.bufferGraphics, 5, 5);
            this.bufferGraphics.drawImage(this.lifeImage, 180, 5, Graphics.TOP | Graphics.LEFT);
            this.textRenderer.drawText(Integer.toString(this.lives), this.bufferGraphics, 180 + this.lifeImage.getWidth(), 5);
            this.bufferGraphics.setColor(0xFF0066FF);
            this.bufferGraphics.drawLine(0, 25, 240, 25);
            int sleepTime;
            // Every frame, an attached ball is reactivated and pinned above the paddle's centre,
            // and any ready missile is dropped.
            if (this.ballAttached) {
                this.missileReady = false;
                this.balls[0].activate(false);
                this.balls[0].setPosX(this.paddleX + 25);
                this.balls[0].setPosY(290);
            } else {
                for (this.ballIndex = 0; this.ballIndex < this.ballCount; this.ballIndex++) {
                    // The horizontal step happens here; updateGame only flips the direction and
                    // sets dx.
                    if (this.balls[this.ballIndex].isMovingLeft()) {
                        this.balls[this.ballIndex].setPosX(this.balls[this.ballIndex].getPosX() - this.balls[this.ballIndex].getDx());
                    } else {
                        this.balls[this.ballIndex].setPosX(this.balls[this.ballIndex].getPosX() + this.balls[this.ballIndex].getDx());
                    }
                }
            }
            // ballIndex doubles as the brick counter here. Each brick's draw also advances its
            // explosion and falling power-up.
            for (this.ballIndex = 0; this.ballIndex < this.brickCount; this.ballIndex++) {
                this.bricks[this.ballIndex].draw(this.bufferGraphics);
            }
            for (this.ballIndex = 0; this.ballIndex < this.ballCount; this.ballIndex++) {
                // The logical position is copied into the sprite now, so collisions in updateGame
                // use the spot where the ball was drawn this frame.
                this.balls[this.ballIndex].setPosition(this.balls[this.ballIndex].getPosX(), this.balls[this.ballIndex].getPosY());
                this.balls[this.ballIndex].draw(this.bufferGraphics);
            }
            if (this.missileReady && !this.missileFired) {
                // A ready missile waits 35 pixels above the paddle's top; once fired, it climbs 5
                // pixels per frame from its last position.
                this.missile.setPosition(this.paddleX + 25, this.paddle.getY() - 35);
                this.missile.paint(this.bufferGraphics);
            } else if (this.missileReady && this.missileFired) {
                this.missile.setPosition(this.missile.getX(), this.missile.getY() - 5);
                this.missile.paint(this.bufferGraphics);
            }
            this.paddle.setPosition(this.paddleX, 300);
            this.paddle.paint(this.bufferGraphics);
            if (this.freezeActive) {
                this.bufferGraphics.drawImage(this.iceImage, this.paddleX, 290, Graphics.TOP | Graphics.LEFT);
            }
            // Game over shows the image for 81 more frames: the timer counts down from 80, and the
            // intro starts once it drops below zero.
            if (this.gameOver) {
                this.bufferGraphics.drawImage(this.gameOverImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                this.gameOverTimer--;
                if (this.gameOverTimer < 0) {
                    this.running = false;
                    this.midlet.iniciarIntro();
                }
            }
            this.bufferGraphics.setColor(0xFFFFFFFF);
            this.bufferGraphics.drawRect(0, 0, 239, 319);
            flushGraphics();
            if (!this.gameOver) {
                // While the paddle is frozen the keys are not read. The timer runs from 400 to 0,
                // so a freeze lasts 400 frames before the timer resets.
                if (this.freezeActive && this.freezeTimer >= 0) {
                    this.freezeTimer--;
                    if (this.freezeTimer <= 0) {
                        this.freezeActive = false;
                        this.freezeTimer = 400;
                    }
                } else {
                    int keyState = getKeyStates();
                    // Right moves the paddle unless that would push its right edge past 240.
                    // Otherwise left moves it while its x is above 0.
                    if ((keyState & RIGHT_PRESSED) == 0 || this.paddle.getX() + this.paddleImage.getWidth() + this.paddleSpeed > 240) {
                        if ((keyState & LEFT_PRESSED) != 0 && this.paddle.getX() > 0) {
                            this.paddleX -= this.paddleSpeed;
                        }
                    } else {
                        this.paddleX += this.paddleSpeed;
                    }
                }
                updateGame();
            }
            // Example: a frame that takes 4 ms sleeps 6 ms, and one that takes 15 ms sleeps 0.
            int totalTime = (int) (System.currentTimeMillis() - startTime);
            if (this.frameDelay < totalTime) {
                sleepTime = 0;
            } else {
                sleepTime = (int) (this.frameDelay - totalTime);
            }
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Type 3 bricks count as destroyed, and with no bricks at all the answer is true.
     */
    private boolean allBricksDestroyed() {
        int i = 0;
        while (i < this.brickCount) {
            if (!this.bricks[i].isIntact() || this.bricks[i].getKind() == 3) {
                i++;
            } else {
                return false;
            }
        }
        return true;
    }
}
