/*
 * Checks event 3 on stages 31 to 33. The setup ends stage 23 with outcome 3 and records the next
 * stage. The tests cover the race sound pausing with the game, a barrel slowing the hero, the
 * moving barrel's pace and wait in each variant, the group-3 finish view, and group 3's rules. The
 * drift helper places a moving barrel and runs its rule repeatedly. Tests that change isVariantA,
 * Unit.DonkeyWalk, stageCode or the states set them back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** Event 3 (swimming), reached by winning event 2's final, and stage group 3's rules. */
public class SwimmingTest {
    /**
     * BARREL and MOVER are item types looked up with slotOf(type, 0).
     */
    static final int BARREL = 31, MOVER = 4;
    static int reached;

    @BeforeClass
    public static void winTheShootingFinal() throws Exception {
        GameHost.stage(23);
        GameHost.endRound(70, 3);
        reached = GameHost.next();
    }

    static int heroX() throws Exception {
        return GameHost.at("player", "getX", 0);
    }

    @Test
    public void wonShootingFinalLeadsToStageThirtyOneWithItsSound() throws Exception {
        assertEquals(31, reached);
        GameHost.racing(31);
        Player sound = (Player) GameHost.member(GameHost.get("soundManager"), "motoPlayer");
        // The sound player is STARTED during the race, drops to PREFETCHED when the game pauses,
        // and is STARTED again after SELECT resumes.
        assertEquals(Player.STARTED, sound.getState());
        GameHost.pause();
        assertEquals("paused with the race", Player.PREFETCHED, sound.getState());
        GameHost.press(GameHost.SELECT);
        assertEquals(Player.STARTED, sound.getState());
    }

    @Test
    public void barrelHitSlowsTheHeroThenItSwimsAgain() throws Exception {
        GameHost.racing(31);
        GameHost.place("itemSprites", GameHost.slotOf(BARREL, 0), heroX() + 14, GameHost.at("player", "getY", 0));
        // Once the barrel hit gives action 1, the hero may move at most 8 pixels over the next 300
        // ms.
        GameHost.await(() -> GameHost.at("player", "getAction", 0) == 1, "the hit");
        int x = heroX();
        Thread.sleep(300);
        assertTrue("slowed to a pixel a frame", heroX() - x <= 8);
        GameHost.await(() -> GameHost.at("player", "getAction", 0) == 0, "swimming again");
    }

    /** Runs the rule on a moving barrel n times from x; returns its action. */
    static int drift(int slot, int x, int times) throws Exception {
        // y 140 is fixed; passing x 0 keeps the barrel away from its trigger point while the
        // rule's wait counter runs down.
        GameHost.place("itemSprites", slot, x, 140);
        for (int i = 0; i < times; i++) {
            GameHost.rule(slot);
        }
        return GameHost.at("itemSprites", "getAction", slot);
    }

    @Test
    public void movingBarrelKeepsItsPaceAndStopsAndGoesInEachVariant() throws Exception {
        GameHost.racing(31);
        GameHost.pause();
        int slot = GameHost.slotOf(MOVER, 0);
        GameHost.call(GameHost.get("itemSprites"), "initSprite", slot, 0, 0);
        GameHost.set("isVariantA", true);
        drift(slot, 416, 1);
        // One rule step at stage 31 moves the barrel from 416 to 419, a pace of 3.
        assertEquals("stage 31's pace", 419, GameHost.at("itemSprites", "getX", slot));
        // After the 3-pixel step, 416 + 152 and 416 + 158 end 155 and 161 past 416, either side of
        // the 160 named in the message, so only the second starts the wait (action 2).
        assertEquals("variant A waits from 160 in its span", 0, drift(slot, 416 + 152, 1));
        assertEquals(2, drift(slot, 416 + 158, 1));
        // Resetting Unit.DonkeyWalk to 0 starts the wait fresh. Variant A holds action 2 for 25
        // rule runs and goes on at the 26th with action 1. Without A, the wait lasts 35 runs and
        // ends with action 0.
        GameHost.set("Unit.DonkeyWalk", 0);
        assertEquals("still waiting", 2, drift(slot, 0, 25));
        assertEquals("goes again after 25 frames", 1, drift(slot, 0, 1));

        GameHost.set("isVariantA", false);
        assertEquals("without A it waits from 144", 2, drift(slot, 416 + 142, 1));
        GameHost.set("Unit.DonkeyWalk", 0);
        assertEquals(2, drift(slot, 0, 35));
        assertEquals(0, drift(slot, 0, 1));
        GameHost.set("JumpGame.stageCode", 33);
        drift(slot, 416, 1);
        // At stage 33 the same step moves 416 to 420, a pace of 4.
        assertEquals("stage 33's pace", 420, GameHost.at("itemSprites", "getX", slot));
        GameHost.set("JumpGame.stageCode", 31);
        GameHost.press(GameHost.SELECT);
    }

    @Test
    public void finishGivesTheResultInTheGroupThreeView() throws Exception {
        GameHost.racing(31);
        GameHost.winRace();
        // The group-3 win and lost poses are 3 and 4, and both results scroll the map view to y 0.
        assertEquals("the group-3 win pose", 3, GameHost.at("player", "getAction", 0));
        assertEquals("the top of the map", 0, (int) (Integer) GameHost.call(GameHost.type("TileMap"), "getViewY"));
        assertEquals(32, GameHost.next());
        int finish = GameHost.slotOf(11, 0);
        // The partner is put 10 pixels before the finish's x, so it crosses first and the hero
        // loses.
        GameHost.place("enemySprites", 0, GameHost.at("itemSprites", "getX", finish) - 10, GameHost.at("enemySprites", "getY", 0));
        GameHost.result(4);
        assertEquals("the group-3 lost pose", 4, GameHost.at("player", "getAction", 0));
        assertEquals(0, (int) (Integer) GameHost.call(GameHost.type("TileMap"), "getViewY"));
        GameHost.press(GameHost.SELECT);
        GameHost.await(() -> GameHost.num("gameState") == 3, "the menu");
    }

    /** Stage group 3's obstacles, and barrels met by the partner or by a hero in state 4. */
    @Test
    public void groupThreeRulesActOnWhoMeetsWhat() throws Exception {
        GameHost.racing(31);
        GameHost.pause();
        GameHost.obstacleCases(new int[][] {{4, 0, 1, 2}, {5, 0, 1, 3}, {8, 0, 0, 2}, {4, 1, 0, 2}, {5, 1, 0, 3},
            {8, 1, 1, 2}}, 0);
        int x = heroX(), y = GameHost.at("player", "getY", 0);
        int px = GameHost.at("enemySprites", "getX", 0), py = GameHost.at("enemySprites", "getY", 0);
        int barrel = GameHost.slotOf(BARREL, 0);
        GameHost.place("itemSprites", barrel, px, py);
        // A partner in action 2 is not stopped by the barrel, and partnerState stays 0. Reset to
        // action 0, the partner is stopped (state 1).
        GameHost.call(GameHost.get("enemySprites"), "initSprite", 0, 2, 0);
        GameHost.rule(barrel);
        assertEquals("a falling partner passes", 0, GameHost.num("partnerState"));
        GameHost.call(GameHost.get("enemySprites"), "initSprite", 0, 0, 0);
        GameHost.rule(barrel);
        assertEquals(1, GameHost.num("partnerState"));
        // With playerState 4 the barrel leaves the hero's state alone and keeps action 0. Both
        // states are then reset for the tests that follow.
        GameHost.set("playerState", 4);
        GameHost.call(GameHost.get("itemSprites"), "initSprite", barrel, 0, 0);
        GameHost.place("itemSprites", barrel, x, y);
        GameHost.rule(barrel);
        assertEquals("state 4 protects the hero", 4, GameHost.num("playerState"));
        assertEquals(0, GameHost.at("itemSprites", "getAction", barrel));
        GameHost.set("playerState", 0);
        GameHost.set("partnerState", 0);
        GameHost.press(GameHost.SELECT);
    }
}
