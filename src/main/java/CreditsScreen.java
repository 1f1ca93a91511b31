/*
 * Draws one of two white-on-black credits pages and changes page or leaves the screen on key
 * presses; pageIndex starts at 0 and only handleKeyPress changes it, so drawPage shows whichever
 * page the last key chose.
 */
import javax.microedition.lcdui.Graphics;

public final class CreditsScreen {
   private byte pageIndex;

   public final void drawPage(Graphics graphics) {
      graphics.setClip(0, 0, JumpGame.screenWidth, JumpGame.screenHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, JumpGame.screenWidth, JumpGame.screenHeight);
      graphics.setColor(16777215);
      graphics.setFont(JumpGame.smallFont);
      // Rows are one font line plus one pixel apart, and baseY sits two rows down so the heading
      // goes one row above it: with lineHeight 12, rows are 13 apart and the heading is at y 15.
      int lineStep = RacingGame.lineHeight + 1;
      int baseY = 2 + (lineStep << 1);
      if (this.pageIndex == 0) {
         graphics.drawString("开发公司：", 2, baseY - lineStep, 0);
         graphics.drawString("示例游戏软件", 2, baseY, 0);
         graphics.drawString("工作室", 2, baseY + lineStep, 0);
         graphics.drawString("客服电话:", 2, baseY + (lineStep << 1), 0);
         graphics.drawString("000-12345678", 2, baseY + lineStep * 3, 0);
         graphics.drawString("客服邮箱:", 2, baseY + (lineStep << 2), 0);
         graphics.drawString("service@studio.example", 2, baseY + lineStep * 5, 0);
         // Centres a three-character label and places it one row plus 8 pixels above the bottom
         // edge.
         graphics.drawString("下一页", (JumpGame.screenWidth - RacingGame.charWidth * 3) / 2, JumpGame.screenHeight - lineStep - 8, 0);
      } else {
         graphics.drawString("制作小组:", 2, baseY - lineStep, 0);
         graphics.drawString("策划:王五", 2, baseY, 0);
         graphics.drawString("程序:赵六", 2, baseY + lineStep, 0);
         graphics.drawString("上一页", (JumpGame.screenWidth - RacingGame.charWidth * 3) / 2, JumpGame.screenHeight - lineStep - 8, 0);
      }
   }

   /**
    * keyCancel leaves the screen for state 12 in game mode and state 3 otherwise. keyUp or keyNum2
    * shows page 0, and keyDown or keyNum8 shows page 1.
    */
   public final void handleKeyPress(int key) {
      if (key == JumpGame.keyCancel) {
         if (RacingGame.isGameMode) {
            RacingGame.gameState = 12;
         } else {
            RacingGame.gameState = 3;
         }
      } else if (key == JumpGame.keyUp || key == JumpGame.keyNum2) {
         this.pageIndex = 0;
      } else if (key == JumpGame.keyDown || key == JumpGame.keyNum8) {
         this.pageIndex = 1;
      }
   }
}
