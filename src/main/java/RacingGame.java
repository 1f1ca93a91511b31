import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's Canvas and loop. The game thread builds the menu, then repaints at a steady frame
 * rate; painting runs the screen of gameState and keyPressed hands the keys to it.
 */
public final class RacingGame extends Canvas implements Runnable {
    /** gameState while the game thread builds the menu at start. */
    private static final byte STATE_LOADING = 0;
    private static final int FRAME_MILLIS = 66;

    public static byte gameState = STATE_LOADING;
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
    public static byte playerState;
    public static int playerActionTimer;
    public static byte partnerState;
    public static int partnerActionTimer;
    public static int score;
    public static byte bonusScore;
    public static int timeLeft;
    public static int remainingLives;
    public static ScrollingSpritePool player;
    public static ScrollingSpritePool enemySprites;
    public static Unit itemSprites;
    public static Unit projectileSprites;
    public static SoundManager sceneController;

    private MenuScreen menu;
    private HelpPage helpPage;
    private CreditsScreen creditsScreen;
    private Thread thread;

    public RacingGame() {
        setFullScreenMode(true);
        charWidth = JumpGame.smallFont.charWidth('国');
        lineHeight = JumpGame.smallFont.getHeight();
        sceneController = new SoundManager();
        helpPage = new HelpPage();
        creditsScreen = new CreditsScreen();
    }

    public void startGame() {
        if (thread == null) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public static void stopRunning() {
        running = false;
    }

    public void run() {
        menu = new MenuScreen(this);
        sceneController.loadStart();
        loadProgress = 0;
        gameState = 3;
        while (running) {
            long frameStart = System.currentTimeMillis();
            repaint();
            serviceRepaints();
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
                paintLoading(g);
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
        g.fillRect(20, height / 2, Math.min(barWidth, loadProgress * barWidth / 140), 8);
    }

    protected void keyPressed(int keyCode) {
        int key = toInternalKey(keyCode);
        switch (gameState) {
            case 3:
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
            default:
                break;
        }
    }

    /** Turns a device key into the code that JumpGame's key fields name. */
    private int toInternalKey(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return keyCode;
        }
        if (keyCode == -6) {
            return JumpGame.keyCancel;
        }
        if (keyCode == -7) {
            return JumpGame.keyOk;
        }
        int action = getGameAction(keyCode);
        if (action == UP) {
            return JumpGame.keyLeft;
        } else if (action == DOWN) {
            return JumpGame.keyNextPage;
        } else if (action == LEFT) {
            return JumpGame.keyDown;
        } else if (action == RIGHT) {
            return JumpGame.keyUp;
        } else if (action == FIRE) {
            return JumpGame.keyCancel;
        }
        return keyCode;
    }
}
