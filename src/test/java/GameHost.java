import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host (once per test JVM), sends device keys and
 * reads or sets the game's fields on the classes that the host's MIDlet class loader loaded.
 */
final class GameHost {
    /**
     * Device key codes as the handset sends them; toInternalKey maps the arrows and -5 by game
     * action.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static MIDlet midlet;
    static ClassLoader loader;
    /** Highest loadProgress seen while the game was still loading, and the value on the title. */
    static int loadingBarPeak, titleProgress;

    private GameHost() {
    }

    /**
     * Synchronized and run once per JVM. The host thread is a daemon, so it never keeps the test
     * JVM alive.
     */
    static synchronized void start() throws Exception {
        if (midlet != null) {
            return;
        }
        Thread host = new Thread(() -> Headless.main(new String[] {"Midlet"}));
        host.setDaemon(true);
        host.start();
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null, "the MIDlet to start");
        midlet = MIDletBridge.getCurrentMIDlet();
        loader = midlet.getClass().getClassLoader();
        long end = System.currentTimeMillis() + 30000;
        // Samples loadProgress every 2 ms until the title shows or 30 seconds pass.
        while (num("gameState") != 3 && System.currentTimeMillis() < end) {
            loadingBarPeak = Math.max(loadingBarPeak, num("loadProgress"));
            Thread.sleep(2);
        }
        titleProgress = num("loadProgress");
    }

    static Class<?> type(String name) throws Exception {
        // Loaded through the MIDlet's loader, so the fields read are the running game's, not those
        // of a copy on the test classpath.
        return Class.forName(name, true, loader);
    }

    static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A static field of RacingGame, or "Class.field" of another class. */
    static Object get(String name) throws Exception {
        int dot = name.indexOf('.');
        // A name with no dot means a static field of RacingGame.
        return dot < 0 ? field(type("RacingGame"), name).get(null)
                : field(type(name.substring(0, dot)), name.substring(dot + 1)).get(null);
    }

    static int num(String name) throws Exception {
        Object value = get(name);
        // Booleans read as 1 or 0.
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
    }

    static boolean flag(String name) throws Exception {
        return (Boolean) get(name);
    }

    static void set(String name, Object value) throws Exception {
        int dot = name.indexOf('.');
        Field f = dot < 0 ? field(type("RacingGame"), name)
                : field(type(name.substring(0, dot)), name.substring(dot + 1));
        // Field.set does not narrow an Integer into a byte field, so the value is narrowed first.
        if (f.getType() == byte.class) {
            value = ((Number) value).byteValue();
        }
        f.set(null, value);
    }

    /** An instance field of target. */
    static Object member(Object target, String name) throws Exception {
        // Looks only at the target's own class, not its superclasses.
        return field(target.getClass(), name).get(target);
    }

    static int memberNum(Object target, String name) throws Exception {
        return ((Number) member(target, name)).intValue();
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        // A Class target calls a static method. The first method matching the name and argument
        // count is taken, searching subclass first.
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object game() throws Exception {
        // The MIDlet's screen field holds the RacingGame canvas.
        return member(midlet, "screen");
    }

    /** Presses a device key and gives the game a few frames to take it. */
    static void press(int keyCode) throws Exception {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
        // 200 ms is about three frames at 66 ms.
        Thread.sleep(200);
    }

    static void waitFor(BooleanSupplier condition, String what) throws Exception {
        // Polls every 20 ms for up to 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    interface Check {
        boolean test() throws Exception;
    }

    static void await(Check check, String what) throws Exception {
        // Checked exceptions from the check are rethrown unchecked.
        waitFor(() -> {
            try {
                return check.test();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, what);
    }

    /** Calls an int getter of a pool: getX, getY, getType, getLayer, getAction and the like. */
    static int at(String pool, String getter, int slot) throws Exception {
        return ((Number) call(get(pool), getter, slot)).intValue();
    }

    static void place(String pool, int slot, int x, int y) throws Exception {
        call(get(pool), "setPosition", slot, x, y);
    }

    /** The first live slot of itemSprites with this type and layer, or -1. */
    static int slotOf(int type, int layer) throws Exception {
        Object items = get("itemSprites");
        for (int i = 0; i < (Integer) call(items, "size"); i++) {
            if (!(Boolean) call(items, "isFree", i) && at("itemSprites", "getType", i) == type
                    && at("itemSprites", "getLayer", i) == layer) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Starts stageCode as a won result's key does, through state 5, and waits for its race; from
     * the menu the first stage is chosen with keys instead.
     */
    static void stage(int stageCode) throws Exception {
        start();
        set("JumpGame.stageCode", stageCode);
        // keepHero is an instance field, cleared so that every sprite loads, hero included.
        field(type("RacingGame"), "keepHero").set(game(), false);
        set("pendingTransition", true);
        set("gameState", 5);
        // Ready once the stage is racing: state 2 and phase 0.
        await(() -> num("gameState") == 2 && num("phase") == 0, "stage " + stageCode);
    }

    /** Starts stageCode unless its race is already running. */
    static void racing(int stageCode) throws Exception {
        if (num("gameState") != 2 || num("phase") != 0 || num("JumpGame.stageCode") != stageCode) {
            stage(stageCode);
        }
    }

    /** Waits for the result of this phase, 3 won or 4 lost. */
    static void result(int phase) throws Exception {
        await(() -> num("gameState") == 2 && num("phase") == phase, "result phase " + phase);
    }

    /** Wins a race: the finish just ahead of the hero, the partner far behind. */
    static void winRace() throws Exception {
        int heroX = at("player", "getX", 0);
        // The partner is put 300 pixels behind and the finish 16 pixels ahead of the hero.
        place("enemySprites", 0, heroX - 300, at("enemySprites", "getY", 0));
        place("itemSprites", slotOf(11, 0), heroX + 16, 188);
        await(() -> num("gameState") == 7, "the closing iris");
        result(3);
    }

    /** Ends an aiming round with this score. */
    static void endRound(int score, int phase) throws Exception {
        set("score", score);
        set("timeLeft", 2);
        result(phase);
    }

    /** A key on the result, then the race of the stage that it starts; returns its stage code. */
    static int next() throws Exception {
        press(SELECT);
        await(() -> num("gameState") == 2 && num("phase") == 0, "the next stage");
        return num("JumpGame.stageCode");
    }

    /**
     * Checks the obstacle rules of a racing group. Each case: a layer, whether the partner (1) or
     * the hero (0) meets it, whose state it sets (1 the hero's) and to what. The obstacle (4
     * wide) stands reach pixels ahead of the runner; a decoration takes its place.
     */
    static void obstacleCases(int[][] cases, int reach) throws Exception {
        int x = at("player", "getX", 0), y = at("player", "getY", 0);
        int px = at("enemySprites", "getX", 0), py = at("enemySprites", "getY", 0);
        for (int[] c : cases) {
            set("playerState", 0);
            set("partnerState", 0);
            // The obstacle is placed reach pixels ahead of whichever runner is to meet it.
            int ox = (c[1] == 1 ? px : x) + reach, oy = c[1] == 1 ? py : y;
            rule(spawn(0, 1, c[0], ox, oy));
            String name = "layer " + c[0] + (c[1] == 1 ? " met by the partner" : " met by the hero");
            org.junit.Assert.assertEquals(name, c[3], num(c[2] == 1 ? "playerState" : "partnerState"));
            org.junit.Assert.assertEquals(name, 0, num(c[2] == 1 ? "partnerState" : "playerState"));
            org.junit.Assert.assertTrue(name + ": a decoration in its place", slotAt(10, ox, oy) >= 0);
        }
        set("playerState", 0);
        set("partnerState", 0);
    }

    /** Sends every object of itemSprites far to the left, out of the way. */
    static void clearItems() throws Exception {
        for (int i = 0; i < (Integer) call(get("itemSprites"), "size"); i++) {
            // Far enough left that no rule meets these objects.
            place("itemSprites", i, -3000, 60);
        }
    }

    /** Whether every slot of itemSprites is free or a decoration. */
    static boolean itemsCleared() throws Exception {
        for (int i = 0; i < (Integer) call(get("itemSprites"), "size"); i++) {
            if (!(Boolean) call(get("itemSprites"), "isFree", i) && at("itemSprites", "getType", i) != 10) {
                return false;
            }
        }
        return true;
    }

    /** Freezes a race in the pause menu, so that a test can move its sprites and run its rules. */
    static void pause() throws Exception {
        press(SOFT_RIGHT);
        await(() -> num("gameState") == 12, "the pause menu");
    }

    /**
     * Releases slot free and spawns an object of (type, layer) at x, y, mirrored like the map's
     * objects and animated once, as in the frame it comes in; returns its slot.
     */
    static int spawn(int free, int type, int layer, int x, int y) throws Exception {
        Object items = get("itemSprites");
        // Frees a slot first so the pool has room for the spawn.
        call(items, "release", free, true);
        call(items, "spawn", x, y, (short) type, (byte) layer, (byte) 0, true, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        int slot = slotAt(type, x, y);
        call(items, "animate", slot);
        return slot;
    }

    /** The live slot of itemSprites with this type at x, y, or -1. */
    static int slotAt(int type, int x, int y) throws Exception {
        Object items = get("itemSprites");
        for (int i = 0; i < (Integer) call(items, "size"); i++) {
            if (!(Boolean) call(items, "isFree", i) && at("itemSprites", "getType", i) == type
                    && at("itemSprites", "getX", i) == x && at("itemSprites", "getY", i) == y) {
                return i;
            }
        }
        return -1;
    }

    /** Runs the Unit rules of one slot of itemSprites once, as a frame does. */
    static void rule(int slot) throws Exception {
        call(get("itemSprites"), "update", slot);
    }

    /** Puts the front end on the main menu with its cursor on entry index. */
    static void menuAt(int index) throws Exception {
        start();
        set("introSkipped", true);
        set("gameState", 3);
        Object menu = member(game(), "menu");
        // index must be 0 to 4, the menu's entries, or this loop never ends.
        while (memberNum(menu, "menuIndex") != index) {
            press(DOWN);
        }
    }
}
