import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Event 1 (110 m hurdles) and the stage that every event shares, played in the host. */
public class HurdlesTest {
    static final int HURDLE = 4, BARREL = 5, GHOST = 8;

    @BeforeClass
    public static void chooseEventOne() throws Exception {
        GameHost.menuAt(0);
        GameHost.press(GameHost.SELECT);
        GameHost.press(GameHost.SELECT);
        GameHost.press(GameHost.SELECT);
        GameHost.await(() -> GameHost.num("gameState") == 2, "stage 11");
    }

    static int heroX() throws Exception {
        return GameHost.at("player", "getX", 0);
    }

    /** Puts the finish just ahead of the hero, the partner far behind. */
    static void finishAtTheHero() throws Exception {
        GameHost.place("enemySprites", 0, heroX() - 300, GameHost.at("enemySprites", "getY", 0));
        GameHost.place("itemSprites", GameHost.slotOf(11, 0), heroX() + 16, 188);
    }

    static void race() throws Exception {
        if (GameHost.num("gameState") != 2 || GameHost.num("phase") != 0) {
            GameHost.stage(11);
        }
    }

    @Test
    public void choosingEventOneLoadsStageElevenWithItsPools() throws Exception {
        race();
        assertEquals(100, GameHost.at("player", "getType", 0));
        assertEquals(101, GameHost.at("enemySprites", "getType", 0));
        int hurdles = 0;
        for (int i = 0; i < (Integer) GameHost.call(GameHost.get("itemSprites"), "size"); i++) {
            if (GameHost.at("itemSprites", "getType", i) == 1 && GameHost.at("itemSprites", "getLayer", i) == HURDLE) {
                hurdles++;
            }
        }
        assertEquals(20, hurdles);
        assertTrue(GameHost.slotOf(11, 0) >= 0);
        assertEquals(16, (int) (Integer) GameHost.call(GameHost.get("projectileSprites"), "size"));
    }

    @Test
    public void hurdleHitMakesTheHeroFallThenRunAgain() throws Exception {
        race();
        GameHost.pause();
        int hurdle = GameHost.slotOf(1, HURDLE);
        int heroX0 = heroX(), heroY0 = GameHost.at("player", "getY", 0);
        GameHost.place("itemSprites", hurdle, heroX0 + 12, heroY0);
        GameHost.rule(hurdle);
        GameHost.press(GameHost.SELECT);
        GameHost.await(() -> GameHost.at("player", "getTimer", 0) == 2, "the fall");
        assertTrue("a decoration where the hurdle stood", GameHost.slotAt(10, heroX0 + 12, heroY0) >= 0);
        GameHost.await(() -> GameHost.num("playerState") == 0 && GameHost.at("player", "getTimer", 0) == 0, "running again");
    }

    @Test
    public void heroAtTheFinishWinsAndAKeyStartsTheNextRoundWithTheHeroKept() throws Exception {
        race();
        Object heroImage = ((Object[]) GameHost.get("CharacterSpriteData.spriteImages"))[0];
        finishAtTheHero();
        GameHost.await(() -> GameHost.num("gameState") == 7, "the iris");
        GameHost.await(() -> GameHost.num("gameState") == 2 && GameHost.num("phase") == 3, "the won result");
        assertEquals("the win pose", 4, GameHost.at("player", "getTimer", 0));
        GameHost.press('5');
        GameHost.await(() -> GameHost.num("gameState") == 2 && GameHost.num("phase") == 0, "stage 12");
        assertEquals(12, GameHost.num("JumpGame.stageCode"));
        assertSame(heroImage, ((Object[]) GameHost.get("CharacterSpriteData.spriteImages"))[0]);
    }

    @Test
    public void partnerAtTheFinishWinsAndAKeyReturnsToTheMenu() throws Exception {
        race();
        int finish = GameHost.slotOf(11, 0);
        GameHost.place("enemySprites", 0, GameHost.at("itemSprites", "getX", finish) - 10, GameHost.at("enemySprites", "getY", 0));
        GameHost.await(() -> GameHost.num("gameState") == 2 && GameHost.num("phase") == 4, "the lost result");
        assertEquals("the lost pose", 5, GameHost.at("player", "getTimer", 0));
        GameHost.press(GameHost.SELECT);
        GameHost.await(() -> GameHost.num("gameState") == 3, "the menu");
        assertTrue(GameHost.flag("introSkipped"));
        assertFalse(GameHost.flag("isGameMode"));
    }

    @Test
    public void pauseMenuReachesHelpAndAboutAndLeavesToTheMenu() throws Exception {
        race();
        GameHost.pause();
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.SELECT);
        assertEquals(6, GameHost.num("gameState"));
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(12, GameHost.num("gameState"));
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
        GameHost.press(GameHost.UP);
        GameHost.press(GameHost.SELECT);
        GameHost.await(() -> GameHost.num("gameState") == 3, "the menu");
        assertFalse(GameHost.flag("isGameMode"));
    }

    @Test
    public void jumpKeyLiftsTheHeroOverAHurdleAndSprintKeySpeedsItUp() throws Exception {
        race();
        GameHost.press('6');
        assertEquals(6, GameHost.at("player", "getTimer", 0));
        GameHost.await(() -> GameHost.at("player", "getTimer", 0) == 0, "the speed falling back");
        GameHost.press(GameHost.UP);
        GameHost.pause();
        assertEquals(3, GameHost.at("player", "getTimer", 0));
        int hurdle = GameHost.slotOf(1, HURDLE);
        GameHost.place("itemSprites", hurdle, heroX(), GameHost.at("player", "getY", 0));
        Object items = GameHost.get("itemSprites");
        assertFalse(hitBy("isHeroHitting", items, hurdle));
        GameHost.call(GameHost.get("player"), "initSprite", 0, 0, 0);
        assertTrue(hitBy("isHeroHitting", items, hurdle));
        GameHost.press(GameHost.SELECT);
    }

    static boolean hitBy(String test, Object unit, int slot) throws Exception {
        return (Boolean) GameHost.call(GameHost.type("JumpGame"), test, unit, slot);
    }

    /** JumpGame's overlap tests: edges touching count, a pixel apart does not, nor a free slot. */
    @Test
    public void hitTestsOverlapBoxesOfLiveSlots() throws Exception {
        race();
        GameHost.pause();
        Object items = GameHost.get("itemSprites");
        int hurdle = GameHost.slotOf(1, HURDLE);
        int x = heroX(), y = GameHost.at("player", "getY", 0);
        // hero box spans x-6..x+6, a hurdle's box its x-2..x+2
        GameHost.place("itemSprites", hurdle, x + 8, y);
        assertTrue(hitBy("isHeroHitting", items, hurdle));
        GameHost.place("itemSprites", hurdle, x + 9, y);
        assertFalse(hitBy("isHeroHitting", items, hurdle));
        GameHost.place("itemSprites", hurdle, x, y + 14);
        assertTrue(hitBy("isHeroHitting", items, hurdle));
        GameHost.place("itemSprites", hurdle, x, y + 15);
        assertFalse(hitBy("isHeroHitting", items, hurdle));
        int px = GameHost.at("enemySprites", "getX", 0), py = GameHost.at("enemySprites", "getY", 0);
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
        race();
        GameHost.pause();
        int x = heroX(), y = GameHost.at("player", "getY", 0);
        int px = GameHost.at("enemySprites", "getX", 0), py = GameHost.at("enemySprites", "getY", 0);
        int[][] cases = {
            // layer, met by the partner, then the state it sets: hero's or partner's, and which
            {BARREL, 0, 1, 3}, {GHOST, 0, 0, 2},
            {HURDLE, 1, 0, 2}, {BARREL, 1, 0, 3}, {GHOST, 1, 1, 2},
        };
        for (int[] c : cases) {
            GameHost.set("playerState", 0);
            GameHost.set("partnerState", 0);
            int slot = c[1] == 1 ? GameHost.spawn(GameHost.slotOf(1, HURDLE), 1, c[0], px, py)
                    : GameHost.spawn(GameHost.slotOf(1, HURDLE), 1, c[0], x, y);
            int ox = GameHost.at("itemSprites", "getX", slot), oy = GameHost.at("itemSprites", "getY", slot);
            GameHost.rule(slot);
            assertEquals("layer " + c[0], c[3], GameHost.num(c[2] == 1 ? "playerState" : "partnerState"));
            assertEquals("layer " + c[0], 0, GameHost.num(c[2] == 1 ? "partnerState" : "playerState"));
            assertTrue("a decoration stands in its place", GameHost.slotAt(10, ox, oy) >= 0);
        }

        int enemy = GameHost.slotOf(2, 0);
        GameHost.set("playerState", 0);
        GameHost.place("itemSprites", enemy, px, py);
        GameHost.rule(enemy);
        assertEquals(1, GameHost.num("partnerState"));
        assertEquals("the enemy is knocked away", 1, GameHost.at("itemSprites", "getTimer", enemy));
        GameHost.call(GameHost.get("itemSprites"), "initSprite", enemy, 0, 0);
        GameHost.place("itemSprites", enemy, x, y);
        GameHost.rule(enemy);
        assertEquals(1, GameHost.num("playerState"));

        int item = GameHost.slotOf(3, 0);
        GameHost.place("itemSprites", item, 208 * 3 + 170, 136);
        GameHost.rule(item);
        assertEquals("outside the last 32 pixels of its span", 0, GameHost.at("itemSprites", "getTimer", item));
        GameHost.place("itemSprites", item, 208 * 3 + 180, 136);
        GameHost.rule(item);
        assertEquals(1, GameHost.at("itemSprites", "getTimer", item));
        GameHost.set("playerState", 0);
        GameHost.set("partnerState", 0);
        GameHost.press(GameHost.SELECT);
    }
}
