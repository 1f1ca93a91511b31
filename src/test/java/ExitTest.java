/*
 * Picks the main menu's fifth entry and checks that running clears and the game thread ends within
 * two seconds.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitEntryStopsTheLoop() throws Exception {
        GameHost.menuAt(4);
        GameHost.press(GameHost.SELECT);
        assertFalse(GameHost.flag("running"));
        Thread loop = (Thread) GameHost.member(GameHost.game(), "thread");
        loop.join(2000);
        assertFalse(loop.isAlive());
    }
}
