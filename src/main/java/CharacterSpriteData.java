/*
 * Keeps character sprite sheets in parallel static arrays indexed by slot, each slot holding an
 * image plus module, frame and action data loaded from files sharing one base name.
 * createSpriteTypeList sizes the slots, loadCharacterData fills one, and destroyCharacterData
 * clears them, optionally parking slot 0 so the next createSpriteTypeList puts it back. A second
 * table, filled by allocateEntries then addEntry, maps an id and type to four bytes and a
 * frameTable row, which findEntryData selects and getSelectedFrames reads. drawSpriteParts renders
 * one frame part by part.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CharacterSpriteData {
   /**
    * Per slot, the x, y, width and height of each module on the image; module m starts at index m
    * * 4.
    */
   private static short[][] spriteRegions = null;
   /**
    * These fields hold slot 0 between destroyCharacterData(true) and the next
    * createSpriteTypeList.
    */
   private static short[] activeRegions = null;
   private static short[] spriteWidths = null;
   private static short activeWidth;
   private static byte[][] spriteFrames = null;
   private static byte[][] spriteActions = null;
   private static byte[] activeFrames = null;
   private static byte[] activeActions = null;
   /**
    * getActionHeader and getFrameData return these same buffers, so each call overwrites what the
    * previous caller got.
    */
   private static byte[] actionHeaderBuffer = new byte[8];
   private static byte[] frameBuffer = new byte[12];
   private static boolean keepLoaded = false;
   private static Image[] spriteImages = null;
   private static Image activeImage = null;
   private static String[] spriteNames = null;
   private static short[] entryIds;
   private static byte[] entryTypes;
   private static byte[] entryFlags;
   private static byte[] entrySubtypes;
   private static byte[] entryNameIndex;
   private static byte[] entryExtras;
   private static byte[] entryIndexes;
   /**
    * Index of the last entry findEntryData matched, or 999 after a call with id 0; a search with
    * no match leaves it unchanged.
    */
   private static int selectedEntry;
   /**
    * Each row holds an id in element 0 followed by that id's frame values.
    */
   protected static short[][] frameTable;

   protected static void allocateEntries(int count) {
      entryIds = new short[count];
      entryTypes = new byte[count];
      entryFlags = new byte[count];
      entrySubtypes = new byte[count];
      entryNameIndex = new byte[count];
      entryExtras = new byte[count];
      entryIndexes = new byte[count];
   }

   /**
    * Needs allocateEntries, createSpriteTypeList and frameTable to be set up first. Names are
    * compared slot by slot up to the match, so those slots must be filled; an unknown name gives
    * index 0.
    */
   protected static void addEntry(int slot, short id, byte type, byte flag, byte subtype, byte extra, String spriteName) {
      entryIds[slot] = id;
      entryTypes[slot] = type;
      entryFlags[slot] = flag;
      entrySubtypes[slot] = subtype;
      byte nameIndex = 0;

      for (int i = 0; i < spriteNames.length; i++) {
         if (spriteNames[i].equals(spriteName)) {
            nameIndex = (byte)i;
            break;
         }
      }

      entryNameIndex[slot] = nameIndex;
      entryExtras[slot] = extra;
      entryIndexes[slot] = findFrameIndex(id);
   }

   /**
    * Returns a new array of flag, subtype, name index and extra for the first entry matching both
    * id and type; it stays all zero when id is 0 or nothing matches.
    */
   protected static byte[] findEntryData(int id, int type) {
      byte[] result = new byte[4];
      if (id != 0) {
         for (int i = 0; i < entryExtras.length; i++) {
            if (entryIds[i] == id && entryTypes[i] == type) {
               result[0] = entryFlags[i];
               result[1] = entrySubtypes[i];
               result[2] = entryNameIndex[i];
               result[3] = entryExtras[i];
               selectedEntry = i;
               break;
            }
         }
      } else {
         selectedEntry = 999;
      }

      return result;
   }

   protected static final short[] getSelectedFrames() {
      short[] frames;
      if (selectedEntry == 999) {
         // Id 0 falls back to the row whose id is 0. Both branches copy the row minus its leading
         // id, so {7, 3, 4, 5} yields {3, 4, 5}.
         frames = new short[frameTable[findFrameIndex(0)].length - 1];
         System.arraycopy(frameTable[findFrameIndex(0)], 1, frames, 0, frames.length);
      } else {
         frames = new short[frameTable[entryIndexes[selectedEntry]].length - 1];
         System.arraycopy(frameTable[entryIndexes[selectedEntry]], 1, frames, 0, frames.length);
      }

      return frames;
   }

   /**
    * Returns the first row whose element 0 equals id, else row 0; the byte cast keeps results
    * valid only for the first 128 rows.
    */
   private static final byte findFrameIndex(int id) {
      byte index = 0;

      for (int i = 0; i < frameTable.length; i++) {
         if (id == frameTable[i][0]) {
            index = (byte)i;
            break;
         }
      }

      return index;
   }

   /**
    * When keepLoaded is set, the parked data moves into slot 0 under the name "Hero" and the
    * active fields are cleared so only the slot refers to it.
    */
   public static void createSpriteTypeList(int count) {
      try {
         spriteImages = new Image[count];
         spriteRegions = new short[count][];
         spriteFrames = new byte[count][];
         spriteActions = new byte[count][];
         spriteWidths = new short[count];
         spriteNames = new String[count];
         if (keepLoaded) {
            spriteImages[0] = activeImage;
            spriteRegions[0] = activeRegions;
            spriteFrames[0] = activeFrames;
            spriteActions[0] = activeActions;
            spriteWidths[0] = activeWidth;
            spriteNames[0] = "Hero";
            activeImage = null;
            activeRegions = null;
            activeFrames = null;
            activeActions = null;
            activeWidth = 0;
            System.gc();
            Thread.sleep(500L);
         }
      } catch (Exception e) {
         System.out.println("NewSpriteTypeList Err: " + e.toString());
      }
   }

   /**
    * keepHero true copies slot 0 to the active fields; false drops any parked data. spriteImages
    * must exist, since its length drives the clearing loop.
    */
   public static void destroyCharacterData(boolean keepHero) {
      try {
         keepLoaded = keepHero;
         if (keepHero) {
            activeImage = spriteImages[0];
            activeRegions = spriteRegions[0];
            activeFrames = spriteFrames[0];
            activeActions = spriteActions[0];
            activeWidth = spriteWidths[0];
         } else if (activeImage != null) {
            activeImage = null;
            activeRegions = null;
            activeFrames = null;
            activeActions = null;
            activeWidth = 0;
         }

         for (int i = 0; i < spriteImages.length; i++) {
            spriteImages[i] = null;
            spriteRegions[i] = null;
            spriteFrames[i] = null;
            spriteActions[i] = null;
         }

         spriteImages = null;
         spriteRegions = null;
         spriteFrames = null;
         spriteActions = null;
         spriteWidths = null;
         spriteNames = null;

         try {
            entryIds = null;
            entryTypes = null;
            entryFlags = null;
            entrySubtypes = null;
            entryNameIndex = null;
            entryExtras = null;
            entryIndexes = null;
            System.gc();
            Thread.sleep(500L);
         } catch (Exception ignored) {
         }

         System.gc();
         Thread.sleep(500L);
      } catch (Exception e) {
         System.out.println("DestoryCharacterData Err: " + e.toString());
      }
   }

   public static void loadCharacterData(String fileName, int slot) {
      try {
         if (spriteImages[slot] != null) {
            System.out.println("LoadCharacterData Err: SpriteImg[" + slot + "] is not empty");
            return;
         }

         spriteImages[slot] = ResourceLoader.loadImage(fileName + ".png");
         spriteWidths[slot] = (short)spriteImages[slot].getWidth();
         spriteRegions[slot] = ResourceLoader.loadModule(fileName + ".cmu");
         spriteFrames[slot] = ResourceLoader.loadFrames(fileName + ".frm");
         spriteActions[slot] = ResourceLoader.loadActions(fileName + ".act");
         spriteNames[slot] = fileName;
      } catch (Exception e) {
         System.out.println("LoadCharacterData Err" + e.toString() + "FileName: " + fileName);
         // Clearing just the image marks the slot as empty again, so a later call can load it.
         spriteImages[slot] = null;
      }
   }

   /**
    * Records are 8 bytes apart; bytes 2 and 3 form a little-endian short that is split back into
    * its low and high bytes, then six bytes from offset 4 follow. Action 2 reads bytes 18 and 19
    * and copies 20 to 25.
    */
   protected static byte[] getActionHeader(int spriteIndex, int actionIndex) {
      short value = (short)((spriteActions[spriteIndex][(actionIndex << 3) + 2] & 255) | (spriteActions[spriteIndex][(actionIndex << 3) + 3] << 8));
      actionHeaderBuffer[0] = (byte)((value << 8) >> 8);
      actionHeaderBuffer[1] = (byte)(value >> 8);
      System.arraycopy(spriteActions[spriteIndex], (actionIndex << 3) + 4, actionHeaderBuffer, 2, 6);
      return actionHeaderBuffer;
   }

   /**
    * Copies from byte baseOffset + frameIndex * 12 onward; baseOffset 40 and frame 2 give bytes 64
    * to 75. The short cast needs the offset below 32768.
    */
   protected static byte[] getFrameData(int spriteIndex, int frameIndex, short baseOffset) {
      System.arraycopy(spriteActions[spriteIndex], (short)(baseOffset + frameIndex * 12), frameBuffer, 0, 12);
      return frameBuffer;
   }

   /**
    * Frame headers are 3 bytes apart starting at byte 2: a little-endian part offset, then a part
    * count. Each part is 6 bytes: module index, x offset and y offset as little-endian signed
    * shorts. The clip stays set to the last part drawn.
    */
   protected static void drawSpriteParts(Graphics graphics, int x, int y, int spriteIndex, int frameIndex, boolean flipped) {
      short screenX = TileMap.toLocalX(x);
      short screenY = TileMap.toLocalY(y);
      short partOffset = (short)((spriteFrames[spriteIndex][frameIndex * 3 + 2] & 255) | (spriteFrames[spriteIndex][frameIndex * 3 + 3] << 8));
      short partCount = (short)spriteFrames[spriteIndex][frameIndex * 3 + 4];

      for (int part = 0; part < partCount; part++) {
         short moduleIndex = (short)(
            (spriteFrames[spriteIndex][partOffset + part * 6] & 255) | (spriteFrames[spriteIndex][partOffset + part * 6 + 1] << 8)
         );
         short offsetX = (short)(
            (spriteFrames[spriteIndex][partOffset + part * 6 + 2] & 255) | (spriteFrames[spriteIndex][partOffset + part * 6 + 3] << 8)
         );
         short offsetY = (short)(
            (spriteFrames[spriteIndex][partOffset + part * 6 + 4] & 255) | (spriteFrames[spriteIndex][partOffset + part * 6 + 5] << 8)
         );
         short srcX = spriteRegions[spriteIndex][moduleIndex << 2];
         short srcY = spriteRegions[spriteIndex][(moduleIndex << 2) + 1];
         short srcWidth = spriteRegions[spriteIndex][(moduleIndex << 2) + 2];
         short srcHeight = spriteRegions[spriteIndex][(moduleIndex << 2) + 3];
         if (flipped) {
            // Mirror the part horizontally around the sprite origin.
            short flippedX = (short)(screenX - offsetX - srcWidth);
            // Mirrored placement: screenX 100, offsetX 10 and width 20 put the part at 70 to 90
            // instead of 110 to 130.
            graphics.setClip(flippedX, screenY + offsetY, srcWidth, srcHeight);
            graphics.drawRegion(spriteImages[spriteIndex], srcX, srcY, srcWidth, srcHeight, Sprite.TRANS_MIRROR, flippedX, screenY + offsetY, Graphics.TOP | Graphics.LEFT);
         } else {
            // Clipping to the destination and shifting the whole sheet by the module's corner
            // shows only that module: screenX 100, offsetX -10 and srcX 32 clip at 90 and draw the
            // sheet at 58.
            graphics.setClip(screenX + offsetX, screenY + offsetY, srcWidth, srcHeight);
            graphics.drawImage(spriteImages[spriteIndex], screenX + offsetX - srcX, screenY + offsetY - srcY, Graphics.TOP | Graphics.LEFT);
         }
      }
   }
}
