/*
 * Plays the 110 m hurdles race of stage 11 inside the running game through GameHost and checks the
 * outcomes through action numbers, state numbers and flags. A one-time setup walks the menu into
 * the race. Each test first calls GameHost.racing(11), because JUnit does not fix the order of
 * tests and the game is shared between them. Tests that place sprites and run one object's rule
 * with GameHost.rule usually pause first, so the race loop cannot move anything between placing
 * and checking. They end with SELECT, which resumes from the pause menu, and they put back any
 * shared state they changed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Event 1 (110 m hurdles) and the stage that every event shares, played in the host. */
public class HurdlesTest {
    /**
     * Layer values passed with type 1 to find kinds of item in itemSprites, as slotOf(1, HURDLE)
     * and the layer count in the first test do.
     */
    static final int HURDLE = 4, BARREL = 5, GHOST = 8;

    @BeforeClass
    public static void chooseEventOne() throws Exception {
        // Starting from the first menu entry, three SELECT presses lead into event 1. The await
        // blocks until gameState is 2, which is the value the pause menu's continue gives, so
        // stage 11 is running before any test.
        GameHost.menuAt(0);
        GameHost.press(GameHost.SELECT);
        GameHost.press(GameHost.SELECT);
        GameHost.press(GameHost.SELECT);
        GameHost.await(() -> GameHost.num("gameState") == 2, "stage 11");
    }

    static int heroX() throws Exception {
        return GameHost.at("player", "getX", 0);
    }

    @Test
    public void choosingEventOneLoadsStageElevenWithItsPools() throws Exception {
        // Each test re-enters stage 11 itself, because an earlier test may have left the game in
        // another stage or on the menu.
        GameHost.racing(11);
        // Slot 0 of the player pool holds type 100, and slot 0 of enemySprites holds type 101, the
        // runner the other tests treat as the partner.
        assertEquals(100, GameHost.at("player", "getType", 0));
        assertEquals(101, GameHost.at("enemySprites", "getType", 0));
        int hurdles = 0;
        // The size is read again on each pass; only items of type 1 on the HURDLE layer are
        // counted, so other items in the pool are ignored.
        for (int i = 0; i < (Integer) GameHost.call(GameHost.get("itemSprites"), "size"); i++) {
            if (GameHost.at("itemSprites", "getType", i) == 1 && GameHost.at("itemSprites", "getLayer", i) == HURDLE) {
                hurdles++;
            }
        }
        assertEquals(20, hurdles);
        // A type-11 object exists; the other tests use it as the finish and take its x as the
        // line.
        assertTrue(GameHost.slotOf(11, 0) >= 0);
        assertEquals(16, (int) (Integer) GameHost.call(GameHost.get("projectileSprites"), "size"));
    }

    @Test
    public void hurdleHitMakesTheHeroFallThenRunAgain() throws Exception {
        GameHost.racing(11);
        GameHost.pause();
        int hurdle = GameHost.slotOf(1, HURDLE);
        int x = heroX(), y = GameHost.at("player", "getY", 0);
        // Placed 12 pixels ahead, the hurdle's box starts at x+10, past the hero's right edge at
        // x+6, so running the rule while paused does not trip the hero. The fall comes only after
        // SELECT resumes the race and the hero runs into it.
        GameHost.place("itemSprites", hurdle, x + 12, y);
        GameHost.rule(hurdle);
        GameHost.press(GameHost.SELECT);
        GameHost.await(() -> GameHost.at("player", "getAction", 0) == 2, "the fall");
        // The decoration (type 10) is looked up at the exact spot where the hurdle was placed.
        assertTrue("a decoration where the hurdle stood", GameHost.slotAt(10, x + 12, y) >= 0);
        // Both conditions must hold together: playerState back to 0 and the running action 0.
        GameHost.await(() -> GameHost.num("playerState") == 0 && GameHost.at("player", "getAction", 0) == 0, "running again");
    }

    @Test
    public void heroAtTheFinishWinsAndAKeyStartsTheNextRoundWithTheHeroKept() throws Exception {
        GameHost.racing(11);
        // A reference to the hero image is taken before the win, so that assertSame can show the
        // next round kept the same object instead of loading a new one.
        Object heroImage = ((Object[]) GameHost.get("CharacterSpriteData.spriteImages"))[0];
        GameHost.winRace();
        assertEquals("the win pose", 4, GameHost.at("player", "getAction", 0));
        // GameHost.next returns the stage code that the key press leads to: the round after 11 is
        // 12.
        assertEquals(12, GameHost.next());
        assertSame(heroImage, ((Object[]) GameHost.get("CharacterSpriteData.spriteImages"))[0]);
    }

    @Test
    public void partnerAtTheFinishWinsAndAKeyReturnsToTheMenu() throws Exception {
        GameHost.racing(11);
        int finish = GameHost.slotOf(11, 0);
        // The partner is put 10 pixels before the finish's x, on its own row, so that it crosses
        // first. Outcome code 4 is the loss here, as 3 is the win elsewhere.
        GameHost.place("enemySprites", 0, GameHost.at("itemSprites", "getX", finish) - 10, GameHost.at("enemySprites", "getY", 0));
        GameHost.result(4);
        assertEquals("the lost pose", 5, GameHost.at("player", "getAction", 0));
        GameHost.press(GameHost.SELECT);
        GameHost.await(() -> GameHost.num("gameState") == 3, "the menu");
        assertTrue(GameHost.flag("introSkipped"));
        assertFalse(GameHost.flag("isGameMode"));
    }

    @Test
    public void pauseMenuReachesHelpAndAboutAndLeavesToTheMenu() throws Exception {
        GameHost.racing(11);
        GameHost.pause();
        // The cursor starts on continue, because SELECT straight after a pause resumes the race.
        // One DOWN opens the entry that gives state 6, and SOFT_RIGHT returns to the pause menu,
        // state 12.
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.SELECT);
        assertEquals(6, GameHost.num("gameState"));
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(12, GameHost.num("gameState"));
        // The cursor stays where it was left, so one more DOWN reaches the entry for state 31.
        // After returning, two UPs go back to continue.
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.SELECT);
        assertEquals(31, GameHost.num("gameState"));
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(12, GameHost.num("gameState"));
        GameHost.press(GameHost.UP);
        GameHost.press(GameHost.UP);
        GameHost.press(GameHost.SELECT);
        assertEquals("continue", 2, GameHost.num("gameState"));
        GameHost.pause();
        // From the first entry, a single UP lands on the entry that leaves for the menu (gameState
        // 3) and clears isGameMode.
        GameHost.press(GameHost.UP);
        GameHost.press(GameHost.SELECT);
        GameHost.await(() -> GameHost.num("gameState") == 3, "the menu");
        assertFalse(GameHost.flag("isGameMode"));
    }

    /**
     * Calls the static JumpGame test named by test with a pool and a slot, and unboxes its Boolean
     * answer.
     */
    static boolean hitBy(String test, Object unit, int slot) throws Exception {
        return (Boolean) GameHost.call(GameHost.type("JumpGame"), test, unit, slot);
    }

    @Test
    public void jumpKeyLiftsTheHeroOverAHurdleAndSprintKeySpeedsItUp() throws Exception {
        GameHost.racing(11);
        // The '6' key gives the sprint action 6, which falls back to 0 by itself. UP then gives
        // the jump action 3, and the pause holds the hero in the air.
        GameHost.press('6');
        assertEquals(6, GameHost.at("player", "getAction", 0));
        GameHost.await(() -> GameHost.at("player", "getAction", 0) == 0, "the speed falling back");
        GameHost.press(GameHost.UP);
        GameHost.pause();
        assertEquals(3, GameHost.at("player", "getAction", 0));
        int hurdle = GameHost.slotOf(1, HURDLE);
        // A hurdle right on the hero does not count while the hero jumps. Once initSprite resets
        // slot 0 to action 0, the same spot is a hit, so the hit test depends on the hero's
        // action.
        GameHost.place("itemSprites", hurdle, heroX(), GameHost.at("player", "getY", 0));
        Object items = GameHost.get("itemSprites");
        assertFalse(hitBy("isHeroHitting", items, hurdle));
        GameHost.call(GameHost.get("player"), "initSprite", 0, 0, 0);
        assertTrue(hitBy("isHeroHitting", items, hurdle));
        GameHost.press(GameHost.SELECT);
    }

    /** JumpGame's overlap tests: edges touching count, a pixel apart does not, nor a free slot. */
    @Test
    public void hitTestsOverlapBoxesOfLiveSlots() throws Exception {
        GameHost.racing(11);
        GameHost.pause();
        Object items = GameHost.get("itemSprites");
        int hurdle = GameHost.slotOf(1, HURDLE);
        int x = heroX(), y = GameHost.at("player", "getY", 0);
        // hero box spans x-6..x+6 and y-24..y, a hurdle's box its x-2..x+2 and y-14..y
        GameHost.place("itemSprites", hurdle, x + 8, y);
        assertTrue(hitBy("isHeroHitting", items, hurdle));
        GameHost.place("itemSprites", hurdle, x + 9, y);
        assertFalse(hitBy("isHeroHitting", items, hurdle));
        GameHost.place("itemSprites", hurdle, x, y + 14);
        assertTrue(hitBy("isHeroHitting", items, hurdle));
        GameHost.place("itemSprites", hurdle, x, y + 15);
        assertFalse(hitBy("isHeroHitting", items, hurdle));
        int px = GameHost.at("enemySprites", "getX", 0), py = GameHost.at("enemySprites", "getY", 0);
        // At px-8 the hurdle touches the partner's box but is far from the hero. Once release
        // frees the slot, even that overlap no longer counts.
        GameHost.place("itemSprites", hurdle, px - 8, py);
        assertTrue(hitBy("isPartnerHitting", items, hurdle));
        assertFalse(hitBy("isHeroHitting", items, hurdle));
        GameHost.call(items, "release", hurdle, true);
        assertFalse(hitBy("isPartnerHitting", items, hurdle));
        GameHost.press(GameHost.SELECT);
    }

    /** Stage group 1's rules for each kind of object and who meets it. */
    @Test
    public void groupOneRulesActOnWhoMeetsWhat() throws Exception {
        GameHost.racing(11);
        GameHost.pause();
        // Each row goes to GameHost.obstacleCases. The final 0 puts each obstacle at its runner's
        // own x, unlike group 5's 42.
        GameHost.obstacleCases(new int[][] {{BARREL, 0, 1, 3}, {GHOST, 0, 0, 2}, {HURDLE, 1, 0, 2},
            {BARREL, 1, 0, 3}, {GHOST, 1, 1, 2}}, 0);
        int decoration = GameHost.slotOf(10, 0);
        GameHost.rule(decoration);
        assertFalse("a decoration stays while it draws", (Boolean) GameHost.call(GameHost.get("itemSprites"), "isFree", decoration));
        // Four animate steps bring the decoration to its empty frame, and only then does the rule
        // free the slot.
        for (int i = 0; i < 4; i++) {
            GameHost.call(GameHost.get("itemSprites"), "animate", decoration);
        }
        GameHost.rule(decoration);
        assertTrue("and goes at its empty frame", (Boolean) GameHost.call(GameHost.get("itemSprites"), "isFree", decoration));

        int x = heroX(), y = GameHost.at("player", "getY", 0);
        int enemy = GameHost.slotOf(2, 0);
        // An enemy (type 2) met by the partner sets partnerState to 1 and knocks the enemy away
        // with action 1. After initSprite resets it, the same enemy met by the hero sets
        // playerState to 1.
        GameHost.place("itemSprites", enemy, GameHost.at("enemySprites", "getX", 0), GameHost.at("enemySprites", "getY", 0));
        GameHost.rule(enemy);
        assertEquals(1, GameHost.num("partnerState"));
        assertEquals("the enemy is knocked away", 1, GameHost.at("itemSprites", "getAction", enemy));
        GameHost.call(GameHost.get("itemSprites"), "initSprite", enemy, 0, 0);
        GameHost.place("itemSprites", enemy, x, y);
        GameHost.rule(enemy);
        assertEquals(1, GameHost.num("playerState"));

        int item = GameHost.slotOf(3, 0);
        // x 794 lies outside the last 32 pixels of the item's span and 804 inside them, so only
        // the second placement starts action 1.
        GameHost.place("itemSprites", item, 208 * 3 + 170, 136);
        GameHost.rule(item);
        assertEquals("outside the last 32 pixels of its span", 0, GameHost.at("itemSprites", "getAction", item));
        GameHost.place("itemSprites", item, 208 * 3 + 180, 136);
        GameHost.rule(item);
        assertEquals(1, GameHost.at("itemSprites", "getAction", item));
        // With stageCode 13, the same item goes on to action 2 after five animate steps. The stage
        // code and both states are put back afterwards, because the game is shared with later
        // tests.
        GameHost.set("JumpGame.stageCode", 13);
        GameHost.call(GameHost.get("itemSprites"), "initSprite", item, 0, 0);
        GameHost.place("itemSprites", item, 208 * 3 + 180, 136);
        GameHost.rule(item);
        for (int i = 0; i < 5; i++) {
            GameHost.call(GameHost.get("itemSprites"), "animate", item);
        }
        assertEquals("on stage 13 it goes on to action 2", 2, GameHost.at("itemSprites", "getAction", item));
        GameHost.set("JumpGame.stageCode", 11);
        GameHost.set("playerState", 0);
        GameHost.set("partnerState", 0);
        GameHost.press(GameHost.SELECT);
    }
}
