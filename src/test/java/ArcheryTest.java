/*
 * Drives the running game through GameHost to check archery, stage code 41 onward. A class setup
 * wins event 3's final so that the result key leads to 41, and the tests reuse that race through
 * racing. Most of them freeze it in the pause menu, then move sprites and run an arrow's rule by
 * hand. Several end with SELECT, which picks the pause menu's first entry and resumes the race for
 * the next test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Event 4 (archery), reached by winning event 3's final, and stage group 4's rules. */
public class ArcheryTest {
    /**
     * Layer numbers of the target kinds, passed as the layer to GameHost.spawn.
     */
    static final int AMOEBA = 3, CLOCK = 9, CLOUD = 10, PENCIL = 12, NOTE = 13;
    static int reached;

    @BeforeClass
    public static void winTheSwimmingFinal() throws Exception {
        // 33 is event 3, round 3, so the won result's key goes to the next event's heat, 4 * 10 +
        // 1 = 41.
        GameHost.stage(33);
        GameHost.winRace();
        reached = GameHost.next();
    }

    /**
     * A target of layer at targetX, 60 and a steep arrow (type 21, 4 left and 8 up a frame) that
     * its step brings to 80, 56, 4 pixels above the target's foot; the arrow's rule is run once.
     */
    static int shoot(int layer, int targetX) throws Exception {
        // Moves the stage's own items off to the left, so only the new target can meet the arrow.
        GameHost.clearItems();
        GameHost.spawn(0, 1, layer, targetX, 60);
        Object arrows = GameHost.get("projectileSprites");
        GameHost.call(arrows, "spawn", 84, 64, (short) 21, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        // The new arrow is the live slot still at x 84, found before its step moves it.
        for (int i = 0; i < (Integer) GameHost.call(arrows, "size"); i++) {
            if (!(Boolean) GameHost.call(arrows, "isFree", i) && GameHost.at("projectileSprites", "getX", i) == 84) {
                GameHost.call(arrows, "animate", i);
                GameHost.call(arrows, "update", i);
                return i;
            }
        }
        throw new AssertionError("no arrow");
    }

    @Test
    public void wonSwimmingFinalLeadsToStageFortyOne() throws Exception {
        assertEquals(41, reached);
    }

    @Test
    public void aShotLoosesAnArrowThatFliesAndIsReleasedPastTheEdge() throws Exception {
        GameHost.racing(41);
        GameHost.pause();
        GameHost.clearItems();
        // Setting gameState straight back to 2 resumes the race without pauseKey, so the arrow
        // flies in real frames.
        GameHost.set("gameState", 2);
        // '5' is KEY_NUM5; with isVariantA off, aimKey looses type 22.
        GameHost.press('5');
        Object arrows = GameHost.get("projectileSprites");
        int arrow = 0;
        while ((Boolean) GameHost.call(arrows, "isFree", arrow)) {
            arrow++;
        }
        assertEquals(22, GameHost.at("projectileSprites", "getType", arrow));
        int x = GameHost.at("projectileSprites", "getX", arrow), y = GameHost.at("projectileSprites", "getY", arrow);
        Thread.sleep(200);
        assertTrue("up and to the left", GameHost.at("projectileSprites", "getX", arrow) < x
                && GameHost.at("projectileSprites", "getY", arrow) < y);
        int slot = arrow;
        GameHost.await(() -> (Boolean) GameHost.call(arrows, "isFree", slot), "the arrow's release");
        // Its slot is freed only past x -30, off the screen's left edge.
        assertTrue(GameHost.at("projectileSprites", "getX", arrow) < -30);
    }

    @Test
    public void aShotWithEveryArrowInFlightIsDropped() throws Exception {
        GameHost.racing(41);
        GameHost.pause();
        Object arrows = GameHost.get("projectileSprites");
        // The pool has 16 slots, so 17 spawns fill every one and try once more with none free.
        for (int i = 0; i <= (Integer) GameHost.call(arrows, "size"); i++) {
            GameHost.call(arrows, "spawn", 84, 64, (short) 21, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        }
        assertEquals(84, GameHost.at("projectileSprites", "getX", 15));
        // SELECT picks the pause menu's first entry and resumes the race; its frames then carry
        // the arrows off until the last slot frees.
        GameHost.press(GameHost.SELECT);
        GameHost.await(() -> (Boolean) GameHost.call(arrows, "isFree", 15), "the arrows' release");
    }

    @Test
    public void arrowsOnTargetsScoreChangeTheTimeAndClear() throws Exception {
        GameHost.racing(41);
        GameHost.pause();
        int score = GameHost.num("score");
        int arrow = shoot(NOTE, 80);
        assertEquals("a gap of 4 gives 10 - 2", score + 8, GameHost.num("score"));
        assertTrue("the arrow is spent", (Boolean) GameHost.call(GameHost.get("projectileSprites"), "isFree", arrow));
        int time = GameHost.num("timeLeft");
        shoot(PENCIL, 80);
        // While paused, timeLeft holds still. A pencil takes 75 frames, 5 seconds at 15 frames a
        // second, and a clock gives them back and 75 more.
        assertEquals(time - 75, GameHost.num("timeLeft"));
        shoot(CLOCK, 80);
        assertEquals(time + 75, GameHost.num("timeLeft"));
        GameHost.spawn(1, 1, NOTE, 40, 100);
        shoot(AMOEBA, 80);
        assertTrue("the amoeba clears the targets", GameHost.itemsCleared());
        GameHost.press(GameHost.SELECT);
    }

    @Test
    public void timeOutAtTheGoalWinsTheRound() throws Exception {
        GameHost.racing(41);
        // GOALS[41 % 10 - 1] is 30, so a score of 30 meets the goal. timeLeft 2 runs out after two
        // frames of aim, and the round is won (phase 3).
        GameHost.endRound(30, 3);
        assertEquals("the win pose", 8, GameHost.at("player", "getAction", 0));
        // Round 1 is below 3, so the key keeps the hero and moves on to 42.
        assertEquals(42, GameHost.next());
    }

    /** A storm cloud adds lives; an arrow a pixel beside a note's box (x - 6 to x + 6) passes. */
    @Test
    public void groupFourRulesForCloudsAndMisses() throws Exception {
        GameHost.racing(41);
        GameHost.pause();
        int lives = GameHost.num("remainingLives");
        shoot(CLOUD, 80);
        assertEquals(lives + 10, GameHost.num("remainingLives"));
        int arrow = shoot(NOTE, 87);
        // The target is still live at 87, 60, because the arrow at 80 is one pixel left of the
        // box's 81.
        assertEquals(1, GameHost.at("itemSprites", "getType", GameHost.slotAt(1, 87, 60)));
        assertTrue("the arrow flies on", !(Boolean) GameHost.call(GameHost.get("projectileSprites"), "isFree", arrow));
        GameHost.press(GameHost.SELECT);
    }
}
