import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's Canvas and loop. The game thread builds the menu, then repaints at a steady frame
 * rate; painting runs the screen of gameState and keyPressed hands the keys to it.
 */
public final class RacingGame extends Canvas implements Runnable {
    /** gameState while the game thread builds the menu at start. */
    private static final byte STATE_LOADING = 0;
    /** gameState while the iris closes over a finished race. */
    private static final byte STATE_IRIS = 7;
    /** gameState while the game thread ends a stage and rebuilds the menu. */
    private static final byte STATE_LEAVING = 8;
    /** phase of a stage before its result (3 won, 4 lost). */
    private static final byte RACING = 0;
    private static final int FRAME_MILLIS = 66;
    /** Frames that a hit, fall or jump-over holds a runner before it runs again. */
    private static final int HOLD_FRAMES = 15;
    /** The sprites of each event's pack, the hero first. */
    private static final String[][] SPRITE_FILES = {{"Hero", "Rival", "Thing", "Enemy", "Item", "Goal"},
            {"Hero", "Thing"}, {"Hero", "Rival", "Thing", "Barrel", "Mover", "Goal"}, {"Hero", "Thing"},
            {"Hero", "Rival", "Thing"}};
    /** The hero's actions in a race: run, event 1's jump, and the spurt of the speed-up key. */
    private static final int RUN = 0, JUMP = 3, SPRINT = 6;
    /**
     * The hero's actions for playerState 1, 2 and 3 (hit, fall, jump over) in each racing event;
     * the partner's actions have playerState's numbers.
     */
    private static final byte[][] STATE_ACTIONS = {{1, 2, 3}, null, {1, 2, 5}, null, {3, 3, 4}};
    /** The motorcycle race ends at a line this many tiles before the map's end. */
    private static final int FINISH_LINE_TILES = 6;
    /** The hero's actions in the events that aim at targets (2 and 4). */
    private static final int MOVE = 1, SHOOT = 2;
    /**
     * Integer division gives 15, not 15.15, so ROUND_FRAMES is 900 frames, about 59.4 seconds at
     * 66 ms a frame.
     */
    private static final int FRAMES_PER_SECOND = 1000 / FRAME_MILLIS;
    /** An aiming round's time in frames, and the score that wins each round. */
    private static final int ROUND_FRAMES = 60 * FRAMES_PER_SECOND;
    /**
     * Indexed by round minus one (stageCode % 10 runs 1 to 3), so round 1 is won at 30.
     */
    private static final int[] GOALS = {30, 50, 70};
    /**
     * The order is tied to pauseKey: 0 resumes, 1 opens help (state 6), 2 the credits (31), and 3
     * leaves the stage.
     */
    private static final String[] PAUSE_ENTRIES = {"继续游戏", "帮助", "关于", "返回主菜单"};

    /**
     * Chooses the screen in paint and keyPressed: 3 main menu, 16 options, 6 help, 31 credits, 5
     * stage load, 2 stage, 12 pause. Any other value paints nothing and drops keys.
     */
    public static byte gameState = STATE_LOADING;
    /**
     * RACING during a race, then 3 for a win or 4 for a loss; stageKey reads it to choose the next
     * stage.
     */
    public static byte phase;
    public static int loadProgress;
    public static int charWidth;
    public static int lineHeight;
    public static boolean introSkipped;
    public static boolean isGameMode;
    public static boolean isVariantA;
    public static boolean pendingTransition;
    public static boolean playerAhead;
    public static boolean running;
    /**
     * 0 while running; 1 to 3 pick the hero's action from STATE_ACTIONS. race holds that action
     * for HOLD_FRAMES frames, then sets this back to 0.
     */
    public static byte playerState;
    public static int playerActionTimer;
    /**
     * In racing events this is the partner's action number, and nonzero holds it. In aiming events
     * it is the slot of the target showing bonusScore, and -1 means none.
     */
    public static byte partnerState;
    public static int partnerActionTimer;
    public static int score;
    public static byte bonusScore;
    /**
     * Frames left in an aiming round; paintScore divides it by FRAMES_PER_SECOND.
     */
    public static int timeLeft;
    public static int remainingLives;
    /**
     * The pools are rebuilt by each loadStage. Slot 0 of player is the hero and slot 0 of
     * enemySprites is the partner.
     */
    public static ScrollingSpritePool player;
    public static ScrollingSpritePool enemySprites;
    public static Unit itemSprites;
    public static Unit projectileSprites;
    public static SoundManager soundManager;

    private MenuScreen menu;
    private HelpPage helpPage;
    private CreditsScreen creditsScreen;
    private Thread thread;
    /**
     * True while the map and pools hold a stage that endStage must free before the next load.
     */
    private boolean stageLoaded;
    /** Whether the next stage load keeps the hero (the next round of the same event). */
    private boolean keepHero;
    /**
     * Slot of the last type-11 item found at load. If the map has none, the value from before
     * stays.
     */
    private int finishSlot;
    private int pauseIndex;
    /** The digit key that speeds the motorcycle up next. */
    private int prompt;
    private final Random random = new Random();

    public RacingGame() {
        setFullScreenMode(true);
        // Measured on a full-width character, because paintPause centres its entries by character
        // count times this width.
        charWidth = JumpGame.smallFont.charWidth('国');
        lineHeight = JumpGame.smallFont.getHeight();
        soundManager = new SoundManager();
        helpPage = new HelpPage();
        creditsScreen = new CreditsScreen();
    }

    public void startGame() {
        // thread is never cleared, so only the first call starts a loop.
        if (thread == null) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public static void stopRunning() {
        // The loop tests running once a frame, so it stops after the frame in progress.
        running = false;
    }

    public void run() {
        menu = new MenuScreen(this);
        soundManager.loadStart();
        // MenuScreen's constructor raised it for the bar; the title starts counting it again from
        // 0.
        loadProgress = 0;
        gameState = 3;
        while (running) {
            long frameStart = System.currentTimeMillis();
            // Stage loads and exits run here on the game thread, between frames. State 5 loads
            // only while pendingTransition is set, and loadStage clears it.
            if (gameState == 5 && pendingTransition) {
                loadStage();
            } else if (gameState == STATE_LEAVING) {
                leaveStage();
            }
            repaint();
            serviceRepaints();
            // The frame's time left after the work; for example, 40 ms of work sleeps 26 ms. An
            // overrun frame still sleeps 1 ms.
            long rest = FRAME_MILLIS - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        switch (gameState) {
            case STATE_LOADING:
            // 5 and 8 show the bar while the game thread loads or leaves.
            case 5:
            case STATE_LEAVING:
                paintLoading(g);
                break;
            case 2:
            case STATE_IRIS:
                paintStage(g);
                break;
            case 12:
                paintPause(g);
                break;
            case 3:
                menu.drawScreen(g);
                break;
            case 16:
                menu.drawOptions(g);
                break;
            case 6:
                helpPage.paintHelp(g);
                break;
            case 31:
                creditsScreen.drawPage(g);
                break;
            default:
                break;
        }
    }

    /** A bar that fills as MenuScreen's constructor raises loadProgress, about 140 when done. */
    private void paintLoading(Graphics g) {
        int width = JumpGame.screenWidth;
        int height = JumpGame.screenHeight;
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(16777215);
        int barWidth = width - 40;
        g.drawRect(20, height / 2, barWidth, 8);
        // Integer scaling of 0 to 140, capped at full width. With a 200-pixel bar, loadProgress
        // 100 fills 100 * 200 / 140 = 142 pixels.
        g.fillRect(20, height / 2, Math.min(barWidth, loadProgress * barWidth / 140), 8);
    }

    /**
     * Runs on the event thread. In states 0, 5, 7 and 8 keys are dropped, so nothing can act
     * mid-load or during the iris.
     */
    protected void keyPressed(int keyCode) {
        int key = toInternalKey(keyCode);
        switch (gameState) {
            case 3:
                // The first key on the title only skips the intro; the menu gets keys from the
                // second one on.
                if (!introSkipped) {
                    introSkipped = true;
                } else {
                    menu.handleMenuKey(key);
                }
                break;
            case 16:
                menu.handleOptionKey(key);
                break;
            case 6:
                helpPage.handleKey(key);
                break;
            case 31:
                creditsScreen.handleKeyPress(key);
                break;
            case 2:
                stageKey(key);
                break;
            case 12:
                pauseKey(key);
                break;
            default:
                break;
        }
    }

    /**
     * Loads the stage of JumpGame.stageCode from its event's pack, after ending the stage before
     * it, and starts its race.
     */
    private void loadStage() {
        // The tens digit is the event (1 to 5) and the units digit the round (1 to 3); 41 is event
        // 4, round 1. Any other event is out of SPRITE_FILES' range.
        int event = JumpGame.stageCode / 10;
        String[] sprites = SPRITE_FILES[event - 1];
        loadProgress = 0;
        if (stageLoaded) {
            endStage(keepHero);
        } else {
            // The first load after the menu: no hero is loaded yet, so all sprites load, and the
            // menu's images and start music go.
            keepHero = false;
            menu.releaseImages();
            soundManager.stopStart();
        }
        ResourceLoader.loadResourceData("game" + event + ".MID");
        CharacterSpriteData.createSpriteTypeList(sprites.length);
        // Slot 0, the hero, is skipped when it is kept from the round before.
        for (int i = keepHero ? 1 : 0; i < sprites.length; i++) {
            CharacterSpriteData.loadCharacterData(sprites[i], i);
        }
        ResourceLoader.loadSpriteProperties("stage.pro");
        loadProgress = 50;
        new TileMap(JumpGame.screenWidth, JumpGame.screenHeight, 16);
        TileMap.loadMapAndTileset("stage.map");
        player = new ScrollingSpritePool(true);
        enemySprites = new ScrollingSpritePool(true);
        itemSprites = new Unit(true);
        TileMap.loadEntities("stage.obl", player, enemySprites, itemSprites);
        projectileSprites = new Unit(true);
        // Sixteen arrow slots; a shot with all of them in flight is dropped.
        projectileSprites.allocate(16);
        // Only after every file of the stage has been read from the event's pack.
        ResourceLoader.freeResources();
        loadProgress = 100;
        for (int i = 0; i < itemSprites.size(); i++) {
            if (itemSprites.getType(i) == 11) {
                finishSlot = i;
            }
        }
        soundManager.loadWin();
        soundManager.loadFil();
        if (isAiming()) {
            soundManager.loadShoot();
        } else if (event == 3) {
            soundManager.loadSw();
        } else if (event == 5) {
            soundManager.loadMoto();
        } else {
            soundManager.loadRun();
        }
        // A random digit key; its code is also the digit's character, which is what paintPrompt
        // draws.
        prompt = KEY_NUM0 + random.nextInt(10);
        playerState = 0;
        playerActionTimer = 0;
        // While aiming, partnerState holds the slot of the target whose bonus shows; -1 is none.
        partnerState = (byte) (isAiming() ? -1 : 0);
        score = 0;
        remainingLives = 3;
        // 900 frames, which paintScore shows as 60 seconds.
        timeLeft = ROUND_FRAMES;
        partnerActionTimer = 0;
        playerAhead = false;
        stageLoaded = true;
        phase = RACING;
        pendingTransition = false;
        gameState = 2;
        // The swimming and motorcycle sound loops through the race; elsewhere nothing is loaded.
        soundManager.startMoto();
    }

    /** Frees what a stage holds; the hero's sprite data stays for the next round with keep. */
    private void endStage(boolean keep) {
        TileMap.release();
        player.dispose();
        enemySprites.dispose();
        itemSprites.dispose();
        projectileSprites.dispose();
        CharacterSpriteData.destroyCharacterData(keep);
        soundManager.releaseAll();
        stageLoaded = false;
    }

    /** Ends the stage and goes straight to the main menu, the intro being done. */
    private void leaveStage() {
        loadProgress = 0;
        endStage(false);
        isGameMode = false;
        // The menu is rebuilt here on the game thread. introSkipped is set, so the first key
        // already moves the menu.
        menu = new MenuScreen(this);
        soundManager.loadStart();
        introSkipped = true;
        gameState = 3;
    }

    /**
     * The map and the pools; in a race the camera follows the hero, the pools' Unit rules run,
     * and what they set is played out. The iris closes over the scene until renderTransition
     * gives the result.
     */
    private void paintStage(Graphics g) {
        boolean racing = phase == RACING;
        if (racing) {
            // The camera follows the hero only while racing, so the map stands still on a result.
            TileMap.setScrollStep(player.getStepX0(0));
            TileMap.advanceScroll();
        }
        g.setClip(0, 0, JumpGame.screenWidth, JumpGame.screenHeight);
        TileMap.paint(g);
        if (racing) {
            itemSprites.paint(g);
            projectileSprites.paint(g);
            enemySprites.paint(g);
        }
        player.paint(g);
        g.setClip(0, 0, JumpGame.screenWidth, JumpGame.screenHeight);
        if (racing && isAiming()) {
            paintScore(g);
        } else if (racing && JumpGame.stageCode / 10 == 5) {
            paintPrompt(g);
        }
        // gameState reads 2 right after renderTransition only on the frame that call ends the
        // iris, so the jingle starts once.
        if (gameState == STATE_IRIS) {
            JumpGame.renderTransition(g);
            if (gameState == 2) {
                if (phase == 3) {
                    soundManager.startWin();
                } else {
                    soundManager.startFil();
                }
            }
        } else if (racing) {
            // Game rules advance from paint, once a frame. The pause screen (state 12) paints
            // something else, so a paused race is frozen.
            race();
        }
    }

    /** Events 2 and 4 aim at targets against the clock; the others race to a finish. */
    private static boolean isAiming() {
        return JumpGame.stageCode / 10 == 2 || JumpGame.stageCode / 10 == 4;
    }

    /** Score, seconds left and remainingLives across the top, and the last bonus by its target. */
    private void paintScore(Graphics g) {
        g.setFont(JumpGame.smallFont);
        g.setColor(0);
        g.drawString("得分" + score + " 时间" + timeLeft / FRAMES_PER_SECOND + " 生命" + remainingLives, 2, 2, 0);
        // -1 hides the bonus.
        if (partnerState >= 0) {
            g.drawString(String.valueOf(bonusScore), TileMap.toLocalX(itemSprites.getX(partnerState)),
                    TileMap.toLocalY(itemSprites.getY(partnerState)), 0);
        }
    }

    /**
     * Keeps the aiming hero on the screen and counts the round's time down: when it is out, the
     * round is won if the score reached the round's goal.
     */
    private void aim() {
        // Keeps the hero's x within 8 pixels of each screen edge.
        int x = Math.max(8, Math.min(JumpGame.screenWidth - 8, player.getX(0)));
        player.setPosition(0, x, player.getY(0));
        // The bonus shows for HOLD_FRAMES + 1 = 16 frames, then hides.
        if (partnerState >= 0 && ++partnerActionTimer > HOLD_FRAMES) {
            partnerState = -1;
            partnerActionTimer = 0;
        }
        // Counted down before the test, so timeLeft 2 ends the round within two frames.
        if (--timeLeft <= 0) {
            // Reaching the goal exactly wins: a score of 30 wins round 1.
            playerAhead = score >= GOALS[JumpGame.stageCode % 10 - 1];
            endRace();
        }
    }

    /** Closes the iris over the scene; renderTransition then gives the result. */
    private void endRace() {
        soundManager.stopMoto();
        // Starts the iris that renderTransition plays; state 7 stops race and keys until it ends.
        JumpGame.transitionState = 1;
        gameState = STATE_IRIS;
    }

    /** Plays out the runners' states and ends the race once the finish is taken. */
    private void race() {
        if (isAiming()) {
            aim();
            return;
        }
        if (playerState != 0) {
            // The action is set only on the first held frame. Rows 2 and 4 of STATE_ACTIONS are
            // null, but aim returns before this in those events.
            if (playerActionTimer++ == 0) {
                player.initSprite(0, STATE_ACTIONS[JumpGame.stageCode / 10 - 1][playerState - 1], 0);
            }
            if (playerActionTimer > HOLD_FRAMES) {
                playerState = 0;
                playerActionTimer = 0;
                player.initSprite(0, RUN, 0);
            }
        }
        if (partnerState != 0) {
            if (partnerActionTimer++ == 0) {
                // The partner's action number is partnerState itself.
                enemySprites.initSprite(0, partnerState, 0);
            }
            if (partnerActionTimer > HOLD_FRAMES) {
                partnerState = 0;
                partnerActionTimer = 0;
                enemySprites.initSprite(0, RUN, 0);
            }
        } else {
            // The partner gains a pixel a frame in each round after the heat.
            enemySprites.setPosition(0, enemySprites.getX(0) + JumpGame.stageCode % 10 - 1, enemySprites.getY(0));
        }
        if (JumpGame.stageCode / 10 == 5) {
            // Tiles are 16 pixels wide, so a row of 100 tiles puts the line at 94 * 16 = 1504.
            int line = (TileMap.layers[0][0].length - FINISH_LINE_TILES) << 4;
            if (player.getX(0) >= line || enemySprites.getX(0) >= line) {
                // If both runners cross on the same frame, the hero wins.
                playerAhead = player.getX(0) >= line;
                endRace();
            }
        } else if (itemSprites.getAction(finishSlot) != 0) {
            endRace();
        }
    }

    /** The digit to press next, in a box at the top of the screen. */
    private void paintPrompt(Graphics g) {
        g.setFont(JumpGame.largeFont);
        int size = JumpGame.largeFont.getHeight() + 4;
        int x = (JumpGame.screenWidth - size) / 2;
        g.setColor(16777215);
        g.fillRect(x, 4, size, size);
        g.setColor(0);
        g.drawRect(x, 4, size, size);
        // The cast draws the digit, because KEY_NUM0 to KEY_NUM9 are the codes of '0' to '9'.
        g.drawChar((char) prompt, x + (size - JumpGame.largeFont.charWidth((char) prompt)) / 2, 6, 0);
    }

    private void stageKey(int key) {
        // On a result, any key moves on.
        if (phase != RACING) {
            int round = JumpGame.stageCode % 10;
            int event = JumpGame.stageCode / 10;
            // A win in round 1 or 2 leads to the next round; for example, 32 goes to 33. Winning a
            // final of events 1 to 4 leads to the next event's round 1, so 33 goes to 41. A loss,
            // or winning event 5's final, goes back to the menu.
            if (phase == 3 && (round < 3 || event < SPRITE_FILES.length)) {
                // The next round of the event keeps its hero; after a final, the next event's heat.
                keepHero = round < 3;
                JumpGame.stageCode = (byte) (keepHero ? JumpGame.stageCode + 1 : (event + 1) * 10 + 1);
                pendingTransition = true;
                gameState = 5;
            } else {
                gameState = STATE_LEAVING;
            }
        } else if (key == JumpGame.keyCancel) {
            soundManager.pauseMoto();
            pauseIndex = 0;
            gameState = 12;
        } else if (isAiming()) {
            aimKey(key);
        } else if (playerState == 0 && (player.getAction(0) == RUN || player.getAction(0) == SPRINT)) {
            int event = JumpGame.stageCode / 10;
            if (event == 1 && (key == JumpGame.keyUp || key == JumpGame.keyNum2)) {
                player.initSprite(0, JUMP, 0);
            } else if (event == 5 ? key == prompt : key == JumpGame.keyRight || key == JumpGame.keyNum6) {
                player.initSprite(0, SPRINT, 0);
                soundManager.startRun();
                // The motorcycle's next prompt is another digit.
                prompt = KEY_NUM0 + (prompt - KEY_NUM0 + 1 + random.nextInt(9)) % 10;
            }
        }
    }

    /**
     * Left and right walk the hero along the bottom (a mirrored walk goes left); 5 fires, and in
     * archery looses an arrow from the hero's hands: type 21 with variant A, else 22.
     */
    private void aimKey(int key) {
        // Keys are ignored while the shot pose plays.
        if (player.getAction(0) == SHOOT) {
            return;
        }
        if (key == JumpGame.keyLeft || key == JumpGame.keyNum4) {
            player.setFlipped(0, true);
            player.initSprite(0, MOVE, 0);
        } else if (key == JumpGame.keyRight || key == JumpGame.keyNum6) {
            player.setFlipped(0, false);
            player.initSprite(0, MOVE, 0);
        } else if (key == JumpGame.keyOk || key == JumpGame.keyNum5) {
            player.initSprite(0, SHOOT, 0);
            soundManager.playShoot();
            if (JumpGame.stageCode / 10 == 4) {
                // The arrow starts 24 pixels above the hero's position.
                projectileSprites.spawn(player.getX(0), player.getY(0) - 24, (short) (isVariantA ? 21 : 22),
                        (byte) 0, (byte) 0, false, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
            }
        }
    }

    /** Drawn like CreditsScreen: white smallFont text on black, the chosen entry on a white bar. */
    private void paintPause(Graphics g) {
        g.setClip(0, 0, JumpGame.screenWidth, JumpGame.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, JumpGame.screenWidth, JumpGame.screenHeight);
        g.setFont(JumpGame.smallFont);
        int lineStep = lineHeight + 8;
        // Centres the block of entries, each lineHeight + 8 pixels tall.
        int top = (JumpGame.screenHeight - lineStep * PAUSE_ENTRIES.length) / 2;
        for (int i = 0; i < PAUSE_ENTRIES.length; i++) {
            int x = (JumpGame.screenWidth - charWidth * PAUSE_ENTRIES[i].length()) / 2;
            int y = top + i * lineStep;
            g.setColor(16777215);
            if (i == pauseIndex) {
                g.fillRect(x - 4, y - 2, charWidth * PAUSE_ENTRIES[i].length() + 8, lineHeight + 4);
                g.setColor(0);
            }
            g.drawString(PAUSE_ENTRIES[i], x, y, 0);
        }
    }

    private void pauseKey(int key) {
        if (key == JumpGame.keyDown || key == JumpGame.keyNum8) {
            pauseIndex = (pauseIndex + 1) % PAUSE_ENTRIES.length;
        } else if (key == JumpGame.keyUp || key == JumpGame.keyNum2) {
            // Adding the length first keeps the index non-negative: up from 0 gives 3.
            pauseIndex = (pauseIndex + PAUSE_ENTRIES.length - 1) % PAUSE_ENTRIES.length;
        } else if (key == JumpGame.keyOk || key == JumpGame.keyNum5) {
            if (pauseIndex == 0) {
                // Resumes the sound loop paused when the menu opened.
                soundManager.replayMoto();
                gameState = 2;
            } else if (pauseIndex == 1) {
                gameState = 6;
            } else if (pauseIndex == 2) {
                gameState = 31;
            } else {
                gameState = STATE_LEAVING;
            }
        }
    }

    /** Turns a device key into the code that JumpGame's key fields name. */
    private int toInternalKey(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return keyCode;
        }
        // -6 and -7 are the soft keys, as GameHost names them; left selects and right cancels.
        if (keyCode == -6) {
            return JumpGame.keyOk;
        }
        if (keyCode == -7) {
            return JumpGame.keyCancel;
        }
        // Other codes go by game action; a code with no mapped action passes through unchanged.
        int action = getGameAction(keyCode);
        if (action == UP) {
            return JumpGame.keyUp;
        } else if (action == DOWN) {
            return JumpGame.keyDown;
        } else if (action == LEFT) {
            return JumpGame.keyLeft;
        } else if (action == RIGHT) {
            return JumpGame.keyRight;
        } else if (action == FIRE) {
            return JumpGame.keyOk;
        }
        return keyCode;
    }
}
