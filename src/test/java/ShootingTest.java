/*
 * Checks event 2 on stages 21 to 23. The setup wins stage 13, records the next stage and whether a
 * note target was loaded. Helpers clear the items, spawn one target just left of the hero at y 60
 * and, for shoot, set the hero's fire frame before running that target's rule once. The tests then
 * check scores, time, lives and misses against timeLeft, score, bonusScore and remainingLives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Event 2 (shooting), reached by winning event 1's final, and stage group 2's rules. */
public class ShootingTest {
    /**
     * Layer values of type-1 targets, passed to spawn and slotOf.
     */
    static final int AMOEBA = 3, CLOCK = 9, CLOUD = 10, PENCIL = 11, NOTE = 13;
    static int reached;
    static boolean notes;

    @BeforeClass
    public static void winTheHurdlesFinal() throws Exception {
        GameHost.stage(13);
        GameHost.winRace();
        reached = GameHost.next();
        // Records whether stage 21 loaded with a note target (layer NOTE) in the pool.
        notes = GameHost.slotOf(1, NOTE) >= 0;
    }

    /** A target of layer at the hero, every other target sent far away. */
    static int targetAtTheHero(int layer) throws Exception {
        GameHost.clearItems();
        // The target is spawned 1 pixel left of the hero at y 60, after clearItems has sent every
        // other target away, so only this one can be hit.
        return GameHost.spawn(0, 1, layer, GameHost.at("player", "getX", 0) - 1, 60);
    }

    /** The hero in its fire frame, a target of layer at it, and the rule run once. */
    static void shoot(int layer) throws Exception {
        // initSprite sets the hero's action to 2, the fire frame, without which no target is hit.
        GameHost.call(GameHost.get("player"), "initSprite", 0, 2, 0);
        GameHost.rule(targetAtTheHero(layer));
    }

    @Test
    public void wonHurdlesFinalLeadsToStageTwentyOne() throws Exception {
        assertEquals(21, reached);
        assertTrue(notes);
    }

    @Test
    public void firingUnderANoteScoresTheRulesBonus() throws Exception {
        GameHost.racing(21);
        GameHost.pause();
        // The note is moved to 4 pixels left of the hero. Setting gameState to 2 lets the '5' key
        // fire as in the race, and the score rises by exactly bonusScore, which is at least 8.
        GameHost.place("itemSprites", targetAtTheHero(NOTE), GameHost.at("player", "getX", 0) - 4, 60);
        int score = GameHost.num("score");
        GameHost.set("gameState", 2);
        GameHost.press('5');
        GameHost.await(() -> GameHost.num("score") > score, "a score");
        assertEquals(score + GameHost.num("bonusScore"), GameHost.num("score"));
        assertTrue(GameHost.num("bonusScore") >= 8);
    }

    @Test
    public void pencilAlarmClockAndAmoeba() throws Exception {
        GameHost.racing(21);
        GameHost.pause();
        int time = GameHost.num("timeLeft");
        shoot(PENCIL);
        // The pencil takes 75 from timeLeft. The clock then takes it from time - 75 to time + 75,
        // a rise of 150.
        assertEquals(time - 75, GameHost.num("timeLeft"));
        shoot(CLOCK);
        assertEquals(time + 75, GameHost.num("timeLeft"));
        shoot(AMOEBA);
        assertTrue("the amoeba clears the targets", GameHost.itemsCleared());
        GameHost.press(GameHost.SELECT);
    }

    @Test
    public void timeOutWinsAtTheGoalAndLosesBelowIt() throws Exception {
        GameHost.racing(21);
        // Outcome 3 gives win pose 8 and leads on to stage 22. Outcome 4 in stage 22 gives the
        // lost pose 9, and SELECT returns to the menu.
        GameHost.endRound(30, 3);
        assertEquals("the win pose", 8, GameHost.at("player", "getAction", 0));
        assertEquals(22, GameHost.next());
        GameHost.endRound(49, 4);
        assertEquals("the lost pose", 9, GameHost.at("player", "getAction", 0));
        GameHost.press(GameHost.SELECT);
        GameHost.await(() -> GameHost.num("gameState") == 3, "the menu");
    }

    /**
     * A storm cloud adds lives; no hit without the fire frame or beyond half the target's width
     * (the rule runs after the target's step of 2 to the right).
     */
    @Test
    public void groupTwoRulesForCloudsAndMisses() throws Exception {
        GameHost.racing(21);
        GameHost.pause();
        int lives = GameHost.num("remainingLives");
        shoot(CLOUD);
        // The cloud adds 10 to remainingLives.
        assertEquals(lives + 10, GameHost.num("remainingLives"));
        int slot = targetAtTheHero(NOTE);
        GameHost.call(GameHost.get("player"), "initSprite", 0, 0, 0);
        GameHost.rule(slot);
        assertEquals("not firing", 1, GameHost.at("itemSprites", "getType", slot));
        GameHost.call(GameHost.get("player"), "initSprite", 0, 2, 0);
        // The rule first steps the target 2 to the right, so x+4 becomes x+6: half of a 12-wide
        // note away, which is a miss. x+3 becomes x+5, which hits and scores 8.
        GameHost.place("itemSprites", slot, GameHost.at("player", "getX", 0) + 4, 60);
        GameHost.rule(slot);
        assertEquals("six pixels off a note twelve wide", 1, GameHost.at("itemSprites", "getType", slot));
        GameHost.place("itemSprites", slot, GameHost.at("player", "getX", 0) + 3, 60);
        int score = GameHost.num("score");
        GameHost.rule(slot);
        assertEquals(score + 8, GameHost.num("score"));
        GameHost.press(GameHost.SELECT);
    }
}
