/*
 * Checks event 5 on stages 51 to 53. The one-time setup jumps to stage 43, ends that round with
 * outcome 3 and records the stage that GameHost.next leads to. The tests then cover the prompted
 * boost key, the win and lost poses in each variant, the contest's end back at the menu, and group
 * 5's stomp reach. Tests that change isVariantA set it before loading a stage, and tests that
 * change shared state put it back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Event 5 (motorcycle), reached by winning event 4's final, the contest's end and group 5's rules. */
public class MotorcycleTest {
    /** The line 6 tiles before the end of the 120-tile road. */
    static final int LINE = (120 - 6) * 16;
    /**
     * The stage code that the won final of stage 43 led to, kept for the first test to check.
     */
    static int reached;

    @BeforeClass
    public static void winTheArcheryFinal() throws Exception {
        GameHost.stage(43);
        GameHost.endRound(70, 3);
        reached = GameHost.next();
    }

    static int heroX() throws Exception {
        return GameHost.at("player", "getX", 0);
    }

    @Test
    public void wonArcheryFinalLeadsToStageFiftyOne() throws Exception {
        assertEquals(51, reached);
    }

    @Test
    public void promptedKeySpeedsTheHeroUpAndAnotherDoesNot() throws Exception {
        GameHost.racing(51);
        GameHost.pause();
        GameHost.clearItems();
        // After the pause, gameState is set to 2, the value continue gives, so the digit keys are
        // handled as in the race while everything stands still.
        GameHost.set("gameState", 2);
        int prompt = GameHost.memberNum(GameHost.game(), "prompt");
        // The key pressed is the digit five places round from the prompt. For example, a prompt of
        // '3' gives (3 + 5) % 10 = 8, so '8' is pressed, which cannot match.
        GameHost.press('0' + (prompt - '0' + 5) % 10);
        assertEquals("still riding", 0, GameHost.at("player", "getAction", 0));
        assertEquals(prompt, GameHost.memberNum(GameHost.game(), "prompt"));
        GameHost.press(prompt);
        assertEquals("the boost", 6, GameHost.at("player", "getAction", 0));
        // A correct press gives the boost action 6 and moves the prompt to a different digit.
        assertNotEquals("the next digit", prompt, GameHost.memberNum(GameHost.game(), "prompt"));
    }

    @Test
    public void firstAcrossTheLineWinsInEachVariantsPose() throws Exception {
        // isVariantA is set before racing(51) loads the stage, so the stage starts in variant A.
        GameHost.set("isVariantA", true);
        GameHost.racing(51);
        // LINE - 2 is 1822, two pixels short of the line at 1824. The win is then settled by
        // GameHost.result(3).
        GameHost.place("player", 0, LINE - 2, GameHost.at("player", "getY", 0));
        GameHost.result(3);
        assertEquals("variant A's win pose", 1, GameHost.at("player", "getAction", 0));
        GameHost.set("isVariantA", false);
        GameHost.stage(52);
        GameHost.place("enemySprites", 0, LINE - 2, GameHost.at("enemySprites", "getY", 0));
        GameHost.result(4);
        assertEquals("the lost pose without A", 9, GameHost.at("player", "getAction", 0));
        GameHost.press(GameHost.SELECT);
        GameHost.await(() -> GameHost.num("gameState") == 3, "the menu");
    }

    @Test
    public void wonFinalWinsTheContestAndReturnsToTheMenu() throws Exception {
        GameHost.racing(53);
        // The partner is sent to x 0, far behind, while the hero stands on the line. A win in
        // final stage 53 ends the contest and returns to the menu.
        GameHost.place("enemySprites", 0, 0, GameHost.at("enemySprites", "getY", 0));
        GameHost.place("player", 0, LINE, GameHost.at("player", "getY", 0));
        GameHost.result(3);
        GameHost.press(GameHost.SELECT);
        GameHost.await(() -> GameHost.num("gameState") == 3, "the menu");
        assertFalse(GameHost.flag("isGameMode"));
    }

    /** Group 5's stomp tests reach 40 pixels ahead of a runner, the hero's before the partner's. */
    @Test
    public void groupFiveRulesActOnWhoMeetsWhat() throws Exception {
        GameHost.racing(51);
        GameHost.pause();
        // an obstacle 4 wide whose left edge is 40 pixels ahead of the runner
        GameHost.obstacleCases(new int[][] {{4, 0, 1, 2}, {5, 0, 1, 3}, {8, 0, 0, 2}, {4, 1, 0, 2}, {5, 1, 0, 3},
            {8, 1, 1, 2}}, 42);
        int x = heroX(), y = GameHost.at("player", "getY", 0);
        int px = GameHost.at("enemySprites", "getX", 0), py = GameHost.at("enemySprites", "getY", 0);
        // A layer-4 obstacle centred at x+43 has its left edge at x+41, one pixel past the
        // 40-pixel reach, so nothing happens.
        int slot = GameHost.spawn(0, 1, 4, x + 43, y);
        GameHost.rule(slot);
        assertEquals("out of reach", 0, GameHost.num("playerState"));
        // With the partner moved onto the hero's spot, an obstacle at x+20 is within both runners'
        // reach. Only playerState changes, because the hero is tested first.
        GameHost.place("enemySprites", 0, x, y);
        GameHost.place("itemSprites", slot, x + 20, y);
        GameHost.rule(slot);
        assertEquals("the hero's stomp comes first", 2, GameHost.num("playerState"));
        assertEquals(0, GameHost.num("partnerState"));
        GameHost.set("playerState", 0);
        GameHost.place("enemySprites", 0, px, py);
        GameHost.press(GameHost.SELECT);
    }
}
