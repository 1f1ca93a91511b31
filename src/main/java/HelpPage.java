/*
 * Draws a full-screen help page and lets keys page through it. paintHelp lays out the embedded
 * text one character at a time on a fixed character grid. It wraps and clips the text to a box and
 * shifts it up by scrollOffset whole pages. handleKey changes scrollOffset or, on cancel, sets
 * RacingGame.gameState to leave the page. Layout is recomputed on every paint, so nothing is
 * cached between calls.
 */
import javax.microedition.lcdui.Graphics;

public final class HelpPage {
    private String helpText = "|游戏介绍：这是一款运动休闲游戏。游戏中只要赢得各个比赛，游戏就可以过关。每一个项目都分为初赛，复赛，决赛，巧妙的利用和闪躲道具，游戏就能够胜利。|游戏规则：|110米跨栏，在游戏中只要比npc最先到达终点，游戏就胜利。|射击，按照时间计算，在规定时间内，达到规定的分数以上，游戏过关。|游泳，玩家和npc谁最先到达终点，谁就胜利。|射箭，和射击一样，按照时间计算，在规定时间内，达到规定的分数以上，游戏过关。|摩托车，玩家和npc竞技，谁最先到达终点，谁就胜利。|按键介绍：|110米跨栏，2跳，6加速|射击，5射击，4左移，6右移|游泳，6加速|射箭，5射箭，4左移，6右移|摩托车,按提示按键加速&";
    /**
     * A page number, not pixels: paintHelp multiplies it by the clip height, and handleKey keeps
     * it at 0 or above.
     */
    private int scrollOffset;

    public final void paintHelp(Graphics graphics) {
        graphics.setClip(0, 0, JumpGame.screenWidth, JumpGame.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, JumpGame.screenWidth, JumpGame.screenHeight);
        graphics.setColor(16777215);
        // The x position centres a title two fixed charWidth cells wide, not the font's measured
        // width.
        graphics.drawString("帮助", (JumpGame.screenWidth - (RacingGame.charWidth << 1)) / 2,
                11, 0);

        int areaHeight = JumpGame.screenHeight - 20
                - (RacingGame.lineHeight << 1);
        graphics.setFont(JumpGame.smallFont);
        int startLineY = 15 + RacingGame.lineHeight;
        int areaWidth = JumpGame.screenWidth - 20;
        char[] chars = this.helpText.toCharArray();
        int cursorX = 0;
        int cursorY = startLineY;
        // The clip height is areaHeight rounded down to whole lines, so each page ends on a line
        // boundary. For example, screenHeight 208 and lineHeight 16 give areaHeight 156 and a
        // 144-pixel page of 9 lines.
        graphics.setClip(10, startLineY, areaWidth, areaHeight / RacingGame.lineHeight * RacingGame.lineHeight);
        graphics.setColor(16777215);

        // '|' starts an indented paragraph, '&' marks the end of the text
        for (int idx = 0; idx < chars.length; idx++) {
            // Wraps before a character would cross the right edge; the check also runs for '|' and
            // '&', which draw nothing.
            if (cursorX + RacingGame.charWidth > areaWidth) {
                cursorX = 0;
                cursorY += RacingGame.lineHeight;
            }

            if (chars[idx] == '|') {
                if (cursorX != 0) {
                    cursorY += RacingGame.lineHeight;
                }

                // The indent is two character cells, and the text starts with '|', so the first
                // line is indented too.
                cursorX = RacingGame.charWidth << 1;
            } else if (chars[idx] != '&') {
                // Every character is drawn even when it falls outside the box; the clip hides
                // lines above and below the current page.
                graphics.drawChar(chars[idx], cursorX + 10,
                        cursorY - this.scrollOffset
                                * (areaHeight / RacingGame.lineHeight * RacingGame.lineHeight),
                        0);
                cursorX += RacingGame.charWidth;
            }
        }

        // Restores the full-screen clip so later drawing in the same frame is not cut to the text
        // box.
        graphics.setClip(0, 0, JumpGame.screenWidth, JumpGame.screenHeight);
    }

    /**
     * Cancel returns to state 12 in game mode and to state 3 otherwise, and resets to the first page.
     * Paging back stops at 0. Paging forward has no upper limit, so pages past the end show an
     * empty area.
     */
    public final void handleKey(int key) {
        if (key == JumpGame.keyCancel) {
            if (RacingGame.isGameMode) {
                RacingGame.gameState = 12;
            } else {
                RacingGame.gameState = 3;
            }

            this.scrollOffset = 0;
        } else if (key == JumpGame.keyUp || key == JumpGame.keyNum2) {
            // Up and number key 2 both page back; down and 8 page forward.
            --this.scrollOffset;
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        } else if (key == JumpGame.keyDown || key == JumpGame.keyNum8) {
            ++this.scrollOffset;
        }

    }
}
