/*
 * Holds screen size, fonts, key codes and the stage code as statics shared by other classes, draws
 * a circle-wipe transition that repositions the player at its peak, and tests box overlap between
 * a Unit slot and slot 0 of either RacingGame.player or RacingGame.enemySprites. The hit tests
 * compare full boxes, while the stomp tests replace the left-hand sprite's right edge with x + 40.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class JumpGame extends GameBase {
   public static int screenWidth = 176;
   public static int screenHeight = 205;
   /**
    * renderTransition uses the tens digit to pick the player sprite setup; for example, 35 gives
    * 3.
    */
   public static byte stageCode = 0x00;
   public static final Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static final Font largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
   public static int menuItemHeight = 22;
   public static int keyCancel = 21;
   public static int keyUp = 1;
   public static int keyDown = 6;
   public static int keyLeft = 2;
   public static int keyRight = 5;
   public static int keyOk = 20;
   public static int keyCodeA = 1249;
   public static int keyNum2 = 50;
   public static int keyCodeB = 1251;
   public static int keyNum4 = 52;
   public static int keyNum5 = 53;
   public static int keyNum6 = 54;
   public static int keyNum8 = 56;
   /**
    * Diameter of each wipe circle; renderTransition grows it by 4 per call while transitionState
    * is 1 and shrinks it by 4 while it is 2.
    */
   private static byte transitionTimer = 0;
   public static byte transitionState = 0;
   public static int softLeftKey = -11;
   public static int softRightKey = -12;
   public static int keyFire = -13;
   public static int keyBack = -14;
   public static int keyMenu = -15;

   static {
      // Tables built at class load but never stored anywhere.
      byte[] unusedBytes = new byte[] { 2, 74, 58, 64, 4, 0, 99, 24, -125, -116, 73, 22, 19, 73, 86, 19, 66, 14, 49, 36,
            88, 77, 37, 88, 77, -124, 24, -125, -116, 73, 22, 19, 73, 102, 21, 65, 52, 18, 42, 12, 48, -45, 14, 37, 36,
            88, -125, -116, 32, -61, 76, 56, -60, -111, 65, 6, 19, 97, 22, 16, 97, 86, 22, 97, -124, -107, 97, 52, -111,
            97, 18, 0, 0 };
      int[][] unusedTable = new int[][] { { 1, 2, 3, 4 }, { 5, 6, 1, 2 }, { 8, 0, 0, 9 }, { 12, 13, 14, 0 },
            { 7, 0, 0, 17 }, { 10, 0, 0, 11 }, { 15, 0, 0, 16 }, { 18, 19, 3, 4 }, { 5, 6, 0, 7 } };
   }

   public JumpGame() {
      getClass().getResourceAsStream("/jump.mid");
   }

   /**
    * The end check runs before the timer step. Starting from 0 with state 1, the circles grow to
    * 28 over seven calls. The next call sees more than 24, resets timer and state, sets up the
    * player, sets gameState 2 and then draws with diameter 0. At diameter 28 the circles on a
    * 16-pixel grid leave no gaps between them, so the player moves while the screen is covered.
    */
   public static void renderTransition(Graphics graphics) {
      int width = screenWidth;
      int height = screenHeight;
      if (transitionTimer == 1) {
         transitionState = 1;
      } else if (transitionTimer > 24) {
         transitionState = 0;
         transitionTimer = 0;
         // Both branches put the player at half the screen width and two thirds down the screen,
         // pick a sprite setup from the stageCode tens digit (isVariantA chooses between two for
         // digit 5), and set the next phase: 3 here, 4 below.
         if (RacingGame.playerAhead) {
            // The view starts at 320 - screenHeight, so the player's y adds that view offset; tens
            // digit 3 instead resets the view to 0 and recomputes the position.
            TileMap.setView(0, 320 - screenHeight);
            RacingGame.player.setPosition(0, screenWidth / 2, (screenHeight << 1) / 3 + TileMap.getViewY());
            if (stageCode / 10 == 1) {
               RacingGame.player.initSprite(0, 4, 0);
            } else if (stageCode / 10 == 3) {
               RacingGame.player.initSprite(0, 3, 0);
               TileMap.setView(0, 0);
               RacingGame.player.setPosition(0, screenWidth / 2, (screenHeight << 1) / 3 + TileMap.getViewY());
            } else if (stageCode / 10 == 5) {
               if (RacingGame.isVariantA) {
                  RacingGame.player.initSprite(0, 1, 0);
               } else {
                  RacingGame.player.initSprite(0, 8, 0);
               }
            } else {
               RacingGame.player.initSprite(0, 8, 0);
            }

            RacingGame.phase = 3;
         } else {
            TileMap.setView(0, 0);
            RacingGame.player.setPosition(0, screenWidth / 2, (screenHeight << 1) / 3);
            if (stageCode / 10 == 1) {
               RacingGame.player.initSprite(0, 5, 0);
            } else if (stageCode / 10 == 3) {
               RacingGame.player.initSprite(0, 4, 0);
            } else if (stageCode / 10 == 5) {
               if (RacingGame.isVariantA) {
                  RacingGame.player.initSprite(0, 2, 0);
               } else {
                  RacingGame.player.initSprite(0, 9, 0);
               }
            } else {
               RacingGame.player.initSprite(0, 9, 0);
            }

            RacingGame.phase = 4;
         }

         RacingGame.gameState = 2;
      }

      if (transitionState == 1) {
         transitionTimer += 4;
      } else if (transitionState == 2) {
         transitionTimer -= 4;
      }

      graphics.setColor(0);

      // Covers the screen with a grid of circles 16 pixels apart starting at 8,8; for 176 by 205
      // that is 12 columns and 14 rows, with the extra row and column reaching past the edges.
      for (int row = 0; row < (height / 16 + 2); row++) {
         for (int col = 0; col < (width / 16 + 1); col++) {
            graphics.fillArc(8 + (col << 4) - (transitionTimer / 2), 8 + (row << 4) - (transitionTimer / 2), transitionTimer,
                  transitionTimer, 0, 360);
         }
      }
   }

   /**
    * Overlap test between the player's box and the box of unit slot index. It returns false for a
    * free slot. Each box spans from x + frame x offset to that + frame width, and from y + frame y
    * to that + frame height.
    */
   public static boolean isHeroHitting(Unit unit, int index) {
      if (unit.isFree(index)) {
         return false;
      } else if (RacingGame.player.getX(0) + RacingGame.player.getBoxX(0) + RacingGame.player.getBoxWidth(0) >= unit.getX(index) + unit.getBoxX(index)
            && RacingGame.player.getX(0) + RacingGame.player.getBoxX(0) <= unit.getX(index) + unit.getBoxX(index) + unit.getBoxWidth(index)
            && RacingGame.player.getY(0) + RacingGame.player.getBoxY(0) + RacingGame.player.getBoxHeight(0) >= unit.getY(index) + unit.getBoxY(index)
            && RacingGame.player.getY(0) + RacingGame.player.getBoxY(0) <= unit.getY(index) + unit.getBoxY(index) + unit.getBoxHeight(index)) {
         return true;
      }
      return false;
   }

   /**
    * Same box test as isHeroHitting, but using slot 0 of RacingGame.enemySprites. Edges that only
    * touch count as a hit.
    */
   public static boolean isPartnerHitting(Unit unit, int index) {
      if (unit.isFree(index)) {
         return false;
      } else if (RacingGame.enemySprites.getX(0) + RacingGame.enemySprites.getBoxX(0) + RacingGame.enemySprites.getBoxWidth(0) >= unit.getX(index)
            + unit.getBoxX(index) && RacingGame.enemySprites.getX(0) + RacingGame.enemySprites.getBoxX(0) <= unit.getX(index) + unit.getBoxX(index)
            + unit.getBoxWidth(index)
            && RacingGame.enemySprites.getY(0) + RacingGame.enemySprites.getBoxY(0) + RacingGame.enemySprites.getBoxHeight(0) >= unit.getY(index) + unit.getBoxY(index)
            && RacingGame.enemySprites.getY(0) + RacingGame.enemySprites.getBoxY(0) <= unit.getY(index) + unit.getBoxY(index)
            + unit.getBoxHeight(index)) {
         return true;
      }
      return false;
   }

   /**
    * Like isHeroHitting, except the player's right edge is x + 40 rather than its box edge: a
    * player at x 100 reaches 140, so a unit box starting at 140 still counts.
    */
   public static boolean isHeroStomping(Unit unit, int index) {
      if (unit.isFree(index)) {
         return false;
      } else if (RacingGame.player.getX(0) + 40 >= unit.getX(index) + unit.getBoxX(index) && RacingGame.player.getX(0) + RacingGame.player.getBoxX(0) <= unit.getX(index)
            + unit.getBoxX(index) + unit.getBoxWidth(index)
            && RacingGame.player.getY(0) + RacingGame.player.getBoxY(0) + RacingGame.player.getBoxHeight(0) >= unit.getY(index) + unit.getBoxY(index)
            && RacingGame.player.getY(0) + RacingGame.player.getBoxY(0) <= unit.getY(index) + unit.getBoxY(index) + unit.getBoxHeight(index)) {
         return true;
      }
      return false;
   }

   /**
    * The stomp test of isHeroStomping, applied to slot 0 of RacingGame.enemySprites.
    */
   public static boolean isPartnerStomping(Unit unit, int index) {
      if (unit.isFree(index)) {
         return false;
      } else if (RacingGame.enemySprites.getX(0) + 40 >= unit.getX(index) + unit.getBoxX(index)
            && RacingGame.enemySprites.getX(0) + RacingGame.enemySprites.getBoxX(0) <= unit.getX(index) + unit.getBoxX(index) + unit.getBoxWidth(index)
            && RacingGame.enemySprites.getY(0) + RacingGame.enemySprites.getBoxY(0) + RacingGame.enemySprites.getBoxHeight(0) >= unit.getY(index)
            + unit.getBoxY(index) && RacingGame.enemySprites.getY(0) + RacingGame.enemySprites.getBoxY(0) <= unit.getY(index) + unit.getBoxY(index)
            + unit.getBoxHeight(index)) {
         return true;
      }
      return false;
   }
}
