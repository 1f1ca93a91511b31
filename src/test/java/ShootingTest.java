import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Event 2 (shooting), reached by winning event 1's final, and stage group 2's rules. */
public class ShootingTest {
    static final int AMOEBA = 3, CLOCK = 9, CLOUD = 10, PENCIL = 11, NOTE = 13;

    @BeforeClass
    public static void winTheHurdlesFinal() throws Exception {
        GameHost.stage(13);
        int heroX = GameHost.at("player", "getX", 0);
        GameHost.place("enemySprites", 0, heroX - 300, GameHost.at("enemySprites", "getY", 0));
        GameHost.place("itemSprites", GameHost.slotOf(11, 0), heroX + 16, 188);
        GameHost.await(() -> GameHost.num("phase") == 3, "the won final");
        GameHost.press(GameHost.SELECT);
        GameHost.await(() -> GameHost.num("gameState") == 2 && GameHost.num("phase") == 0, "stage 21");
        reached = GameHost.num("JumpGame.stageCode");
        notes = GameHost.slotOf(1, NOTE) >= 0;
    }

    static int reached;
    static boolean notes;

    static void round() throws Exception {
        if (GameHost.num("gameState") != 2 || GameHost.num("phase") != 0) {
            GameHost.stage(21);
        }
    }

    /** A target of layer at the hero, every other target sent far away. */
    static int targetAtTheHero(int layer) throws Exception {
        int slot = GameHost.spawn(0, 1, layer, GameHost.at("player", "getX", 0) - 1, 60);
        for (int i = 0; i < (Integer) GameHost.call(GameHost.get("itemSprites"), "size"); i++) {
            if (i != slot) {
                GameHost.place("itemSprites", i, -3000, 60);
            }
        }
        return slot;
    }

    @Test
    public void wonHurdlesFinalLeadsToStageTwentyOne() throws Exception {
        assertEquals(21, reached);
        assertTrue(notes);
    }

    @Test
    public void firingUnderANoteScoresTheRulesBonus() throws Exception {
        round();
        GameHost.pause();
        GameHost.place("itemSprites", targetAtTheHero(NOTE), GameHost.at("player", "getX", 0) - 4, 60);
        int score = GameHost.num("score");
        GameHost.set("gameState", 2);
        GameHost.press('5');
        GameHost.await(() -> GameHost.num("score") > score, "a score");
        assertEquals(score + GameHost.num("bonusScore"), GameHost.num("score"));
        assertTrue(GameHost.num("bonusScore") >= 8);
    }

    /** The hero in its fire frame, a target of layer at it, and the rule run once. */
    static void shoot(int layer) throws Exception {
        GameHost.call(GameHost.get("player"), "initSprite", 0, 2, 0);
        GameHost.rule(targetAtTheHero(layer));
    }

    @Test
    public void pencilAndAlarmClockChangeTheTime() throws Exception {
        round();
        GameHost.pause();
        int time = GameHost.num("timeLeft");
        shoot(PENCIL);
        assertEquals(time - 75, GameHost.num("timeLeft"));
        shoot(CLOCK);
        assertEquals(time + 75, GameHost.num("timeLeft"));
        GameHost.press(GameHost.SELECT);
    }

    @Test
    public void amoebaClearsTheTargets() throws Exception {
        round();
        GameHost.pause();
        shoot(AMOEBA);
        for (int i = 0; i < (Integer) GameHost.call(GameHost.get("itemSprites"), "size"); i++) {
            assertTrue((Boolean) GameHost.call(GameHost.get("itemSprites"), "isFree", i)
                    || GameHost.at("itemSprites", "getType", i) == 10);
        }
        GameHost.press(GameHost.SELECT);
    }

    @Test
    public void timeOutWinsAtTheGoalAndLosesBelowIt() throws Exception {
        round();
        GameHost.set("score", 30);
        GameHost.set("timeLeft", 2);
        GameHost.await(() -> GameHost.num("gameState") == 2 && GameHost.num("phase") == 3, "the won round");
        assertEquals("the win pose", 8, GameHost.at("player", "getTimer", 0));
        GameHost.press(GameHost.SELECT);
        GameHost.await(() -> GameHost.num("gameState") == 2 && GameHost.num("phase") == 0, "stage 22");
        assertEquals(22, GameHost.num("JumpGame.stageCode"));
        GameHost.set("score", 49);
        GameHost.set("timeLeft", 2);
        GameHost.await(() -> GameHost.num("gameState") == 2 && GameHost.num("phase") == 4, "the lost round");
        assertEquals("the lost pose", 9, GameHost.at("player", "getTimer", 0));
        GameHost.press(GameHost.SELECT);
        GameHost.await(() -> GameHost.num("gameState") == 3, "the menu");
    }

    /**
     * A storm cloud adds lives; no hit without the fire frame or beyond half the target's width
     * (the rule runs after the target's step of 2 to the right).
     */
    @Test
    public void groupTwoRulesForCloudsAndMisses() throws Exception {
        round();
        GameHost.pause();
        int lives = GameHost.num("remainingLives");
        shoot(CLOUD);
        assertEquals(lives + 10, GameHost.num("remainingLives"));
        int slot = targetAtTheHero(NOTE);
        GameHost.call(GameHost.get("player"), "initSprite", 0, 0, 0);
        GameHost.rule(slot);
        assertEquals("not firing", 1, GameHost.at("itemSprites", "getType", slot));
        GameHost.call(GameHost.get("player"), "initSprite", 0, 2, 0);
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
