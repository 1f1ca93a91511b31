/*
 * Checks the title, menu, sound toggle, help, about and event select by pressing device keys
 * through GameHost and reading the game's fields back. GameHost.start runs once for the class.
 * Each test first puts the front end where it needs it, mostly with menuAt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The screens before the first stage, driven by device keys through the running MIDlet. */
public class FrontEndTest {
    @BeforeClass
    public static void startGame() throws Exception {
        GameHost.start();
    }

    @Test
    public void loadingEndsOnTheTitleAndAKeyOpensTheMenu() throws Exception {
        // start kept the highest loadProgress seen before gameState reached 3, and titleProgress
        // the value right after; run sets loadProgress back to 0 before showing the title.
        assertTrue("the loading bar rose", GameHost.loadingBarPeak >= 100);
        assertTrue("the intro counter starts again from 0", GameHost.titleProgress < 10);
        // With the intro not skipped, the first key in state 3 only sets introSkipped and never
        // reaches the menu.
        GameHost.set("introSkipped", false);
        GameHost.set("gameState", 3);
        GameHost.press('7');
        assertTrue(GameHost.flag("introSkipped"));
        assertEquals(3, GameHost.num("gameState"));
    }

    @Test
    public void menuMovesAndWrapsBothWays() throws Exception {
        GameHost.menuAt(0);
        Object menu = GameHost.member(GameHost.game(), "menu");
        // With five entries, UP from 0 wraps to 4, and '8' moves down like DOWN.
        GameHost.press(GameHost.UP);
        assertEquals(4, GameHost.memberNum(menu, "menuIndex"));
        GameHost.press(GameHost.DOWN);
        assertEquals(0, GameHost.memberNum(menu, "menuIndex"));
        GameHost.press('8');
        assertEquals(1, GameHost.memberNum(menu, "menuIndex"));
    }

    @Test
    public void soundEntryStopsAndResumesTheStartMusic() throws Exception {
        GameHost.menuAt(1);
        Player music = (Player) GameHost.member(GameHost.get("soundManager"), "startPlayer");
        GameHost.await(() -> music.getState() == Player.STARTED, "the start music");
        // SELECT on entry 1 turns soundOn off and leaves the start music PREFETCHED, as a stopped
        // Player is; a second SELECT starts it again.
        GameHost.press(GameHost.SELECT);
        assertFalse(GameHost.flag("SoundManager.soundOn"));
        assertEquals(Player.PREFETCHED, music.getState());
        GameHost.press(GameHost.SELECT);
        assertTrue(GameHost.flag("SoundManager.soundOn"));
        assertEquals(Player.STARTED, music.getState());
    }

    @Test
    public void helpPagesForwardAndBackThenReturn() throws Exception {
        GameHost.menuAt(3);
        GameHost.press(GameHost.SELECT);
        assertEquals(6, GameHost.num("gameState"));
        Object help = GameHost.member(GameHost.game(), "helpPage");
        GameHost.press(GameHost.DOWN);
        // DOWN and '8' each scroll one step, to 2; the three ups that follow stop at 0 rather than
        // going below.
        GameHost.press('8');
        assertEquals(2, GameHost.memberNum(help, "scrollOffset"));
        GameHost.press(GameHost.UP);
        GameHost.press(GameHost.UP);
        GameHost.press('2');
        assertEquals(0, GameHost.memberNum(help, "scrollOffset"));
        // SOFT_RIGHT is key code -7, which toInternalKey turns into keyCancel.
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(3, GameHost.num("gameState"));
    }

    @Test
    public void aboutShowsTwoPagesThenReturns() throws Exception {
        GameHost.menuAt(2);
        // SOFT_LEFT is -6, which becomes keyOk, so it opens the about pages like SELECT.
        GameHost.press(GameHost.SOFT_LEFT);
        assertEquals(31, GameHost.num("gameState"));
        Object credits = GameHost.member(GameHost.game(), "creditsScreen");
        GameHost.press(GameHost.DOWN);
        assertEquals(1, GameHost.memberNum(credits, "pageIndex"));
        GameHost.press(GameHost.UP);
        assertEquals(0, GameHost.memberNum(credits, "pageIndex"));
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(3, GameHost.num("gameState"));
    }

    @Test
    public void eventSelectTogglesVariantWrapsRowsAndStartsEventOne() throws Exception {
        GameHost.menuAt(0);
        GameHost.press(GameHost.SELECT);
        assertEquals(16, GameHost.num("gameState"));
        boolean variant = GameHost.flag("isVariantA");
        // LEFT and RIGHT each flip isVariantA, so the pair leaves it as it was.
        GameHost.press(GameHost.LEFT);
        assertEquals(!variant, GameHost.flag("isVariantA"));
        GameHost.press(GameHost.RIGHT);
        assertEquals(variant, GameHost.flag("isVariantA"));
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals("back to the menu", 3, GameHost.num("gameState"));

        GameHost.press(GameHost.SELECT);
        GameHost.press(GameHost.SELECT);
        Object menu = GameHost.member(GameHost.game(), "menu");
        // Five rows: UP wraps from row 0 to 4, and two DOWNs wrap through 0 to 1.
        GameHost.press(GameHost.UP);
        assertEquals(4, GameHost.memberNum(menu, "optionIndex"));
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.DOWN);
        assertEquals(1, GameHost.memberNum(menu, "optionIndex"));
        GameHost.press(GameHost.SELECT);
        assertEquals("only row 0 starts", 16, GameHost.num("gameState"));
        GameHost.press(GameHost.UP);
        // Row 0 starts event 1's heat, stage code 1 * 10 + 1 = 11, and state 5 paints the loading
        // bar while the stage loads.
        GameHost.press(GameHost.SELECT);
        assertEquals(11, GameHost.num("JumpGame.stageCode"));
        assertTrue(GameHost.flag("isGameMode"));
        assertEquals(5, GameHost.num("gameState"));
    }
}
