/*
 * Keeps a fixed-size pool of animated sprites as parallel arrays indexed by slot, with each slot
 * marked free or in use. allocate sizes every array and must run before addSprite, spawn or paint;
 * dispose drops them. Sprites enter through addSprite or spawn, which fill a slot and call
 * initSprite to load an action header and first frame record from CharacterSpriteData. For each
 * used slot, paint then advances the animation, runs the subclass update hook, recomputes
 * visibility against TileMap's view and draws the sprite if visible. animate and checkLoop move a
 * sprite through its frame records and may switch it to another action.
 */
import javax.microedition.lcdui.Graphics;

public class SpritePool {
    /**
     * Number of animate calls the current frame record lasts; frameIndex counts from 1 up to this
     * value.
     */
    private byte[] frameLimit;
    /**
     * Per-record movement; animate copies it into stepX, negated when the sprite is flipped.
     */
    private byte[] speedX;
    private byte[] speedY;
    private byte[] frameIndex;
    /**
     * Value loopsDone is set to when an action runs out and loopOnEnd is set.
     */
    private byte[] loopStart;
    /**
     * Action that checkLoop starts through initSprite when the current one ends with restartOnEnd
     * set.
     */
    private byte[] nextAction;
    private byte[] frameDelay;
    private byte[] frameFlags;
    private byte[] frameRate;
    private byte[] frameCount;
    /**
     * The box fields form a collision box relative to the sprite's position, reloaded with each
     * frame record.
     */
    private byte[] boxX;
    private byte[] boxY;
    private byte[] boxWidth;
    private byte[] boxHeight;
    /**
     * Byte 0 of the frame record, passed to drawSpriteParts to choose what is drawn.
     */
    private byte[] group;
    /**
     * Displacement that advance adds to the position; recomputed by animate after each frame
     * change.
     */
    private byte[] stepX;
    private byte[] stepY;
    private byte[] action;
    private byte[] spriteIndex;
    private byte[] layer;
    private byte[] paramA;
    private byte[] paramB;
    /**
     * Half extents used by checkOnScreen to test overlap with the view.
     */
    private byte[] halfWidth;
    private byte[] halfHeight;
    /**
     * Number of frame records in the current action; checkLoop ends the action once loopsDone
     * reaches it.
     */
    private short[] loopCount;
    /**
     * Index of the current frame record: incremented each time frameIndex passes frameLimit, and
     * passed to getFrameData.
     */
    private short[] loopsDone;
    private short[] paramC;
    private short[] paramD;
    private short[] paramE;
    /**
     * Reference to the action's frame records, passed to getFrameData with loopsDone.
     */
    private short[] frameRef;
    private short[] spriteType;
    /**
     * Scratch holder that initSprite replaces with the header array from CharacterSpriteData.
     * Since index 7 is read, returned headers need at least 8 bytes despite this 6-byte start.
     */
    private byte[] actionHeader;
    private byte[] frameData;
    /**
     * Slot addSprite fills next, and where spawn begins searching.
     */
    private int nextFree;
    /**
     * First slot paint scans in a non-persistent pool; kept from the previous paint.
     */
    private int firstVisible;
    private int[] posX;
    private int[] posY;
    private short[][] extraData;
    private boolean[] flipped;
    private boolean[] restartOnEnd;
    private boolean[] loopOnEnd;
    private boolean[] onScreen;
    private boolean[] free;
    /**
     * When true, paint scans and draws every used slot; when false, it starts at firstVisible and
     * stops after the visible run.
     */
    private boolean persistent;

    public SpritePool(boolean persistent) {
        this.actionHeader = new byte[6];
        this.frameData = new byte[12];
        this.persistent = persistent;
        this.firstVisible = 0;
    }

    public SpritePool() {
        this.actionHeader = new byte[6];
        this.frameData = new byte[12];
        this.persistent = false;
        this.firstVisible = 0;
    }

    /**
     * Replaces every array, so any existing sprites are lost. All slots start free with nextFree
     * at 0, and size() reports the new length.
     */
    public final void allocate(int size) {
        this.frameLimit = new byte[size];
        this.speedX = new byte[size];
        this.speedY = new byte[size];
        this.frameIndex = new byte[size];
        this.loopStart = new byte[size];
        this.nextAction = new byte[size];
        this.frameDelay = new byte[size];
        this.frameFlags = new byte[size];
        this.frameRate = new byte[size];
        this.frameCount = new byte[size];
        this.boxX = new byte[size];
        this.boxY = new byte[size];
        this.boxWidth = new byte[size];
        this.boxHeight = new byte[size];
        this.group = new byte[size];
        this.stepX = new byte[size];
        this.stepY = new byte[size];
        this.action = new byte[size];
        this.halfWidth = new byte[size];
        this.halfHeight = new byte[size];
        this.layer = new byte[size];
        this.spriteIndex = new byte[size];
        this.paramA = new byte[size];
        this.paramB = new byte[size];
        this.loopCount = new short[size];
        this.loopsDone = new short[size];
        this.paramC = new short[size];
        this.paramD = new short[size];
        this.paramE = new short[size];
        this.frameRef = new short[size];
        this.spriteType = new short[size];
        this.extraData = new short[size][];
        this.posX = new int[size];
        this.posY = new int[size];
        this.flipped = new boolean[size];
        this.restartOnEnd = new boolean[size];
        this.loopOnEnd = new boolean[size];
        this.onScreen = new boolean[size];
        this.free = new boolean[size];
        this.nextFree = 0;

        for (int idx = 0; idx < this.spriteType.length; idx++) {
            this.free[idx] = true;
        }
    }

    /**
     * Writes into slot nextFree without checking whether it is free or in range, so callers must
     * keep nextFree below size(). Half sizes come from the caller rather than the sprite table,
     * and onScreen is left for the next paint's checkOnScreen to set.
     */
    protected final void addSprite(byte spriteIndex, int x, int y, short typeId,
            byte layerValue, short c, short d, short e, byte halfW,
            byte halfH, byte actionId, short[] frames, byte pa, byte pb) {
        this.posX[this.nextFree] = x;
        this.posY[this.nextFree] = y;
        this.layer[this.nextFree] = layerValue;
        this.paramC[this.nextFree] = c;
        this.paramD[this.nextFree] = d;
        this.paramE[this.nextFree] = e;
        this.halfWidth[this.nextFree] = halfW;
        this.halfHeight[this.nextFree] = halfH;
        this.spriteIndex[this.nextFree] = spriteIndex;
        this.spriteType[this.nextFree] = typeId;
        this.free[this.nextFree] = false;
        // Sprites added this way always start mirrored.
        this.flipped[this.nextFree] = true;
        this.extraData[this.nextFree] = frames;
        this.paramA[this.nextFree] = pa;
        this.paramB[this.nextFree] = pb;
        // Runs before nextFree is incremented, so it initialises the slot just filled.
        this.initSprite(this.nextFree, actionId, 0);
        ++this.nextFree;
    }

    public final void setPosition(int index, int x, int y) {
        this.posX[index] = x;
        this.posY[index] = y;
    }

    public final void setFlipped(int index, boolean flip) {
        this.flipped[index] = flip;
    }

    /**
     * Only sets the slot visible; the next paint's checkOnScreen may clear it again.
     */
    public final void activate(int index, boolean flag) {
        this.onScreen[index] = true;
    }

    /**
     * Only marks the slot free; its data stays until reused. spawn searches from nextFree first,
     * so a freed slot below it is found only after the search wraps.
     */
    public final void release(int index, boolean flag) {
        this.free[index] = true;
    }

    /**
     * Makes the current action hand over to action 2 when it ends.
     */
    public final void setNextAction(int index, byte value) {
        this.restartOnEnd[index] = true;
        this.nextAction[index] = 2;
    }

    /**
     * When mirrored, the box's x offset is reflected about the sprite origin. For example, box x
     * 3 and width 10 give -13, so the box spans -13..-3. The result is cast back to byte.
     */
    public final byte getBoxX(int index) {
        return this.flipped[index]
                ? (byte) (-this.boxX[index] - this.boxWidth[index])
                : this.boxX[index];
    }

    public final byte getBoxY(int index) {
        return this.boxY[index];
    }

    public final byte getBoxWidth(int index) {
        return this.boxWidth[index];
    }

    public final byte getBoxHeight(int index) {
        return this.boxHeight[index];
    }

    public final int getAction(int index) {
        return this.action[index];
    }

    public final int getGroup(int index) {
        return this.group[index];
    }

    public final int getX(int index) {
        return this.posX[index];
    }

    public final int getY(int index) {
        return this.posY[index];
    }

    public final int getStepX0(int index) {
        return this.stepX[0];
    }

    public final boolean isFlipped(int index) {
        return this.flipped[index];
    }

    public final byte getLayer(int index) {
        return this.layer[index];
    }

    public final short getType(int index) {
        return this.spriteType[index];
    }

    public final boolean isFree(int index) {
        return this.free[index];
    }

    public final byte getParamA(int index) {
        return this.paramA[index];
    }

    public final byte getParamB(int index) {
        return this.paramB[index];
    }

    /**
     * Pool capacity set by allocate, not the number of used slots.
     */
    public final int size() {
        return this.spriteType.length;
    }

    /**
     * Not called by paint directly; subclasses call it from update, once per paint per used slot.
     */
    public final void advance(int index) {
        int newX = this.posX[index] + this.stepX[index];
        int newY = this.posY[index] + this.stepY[index];
        this.posX[index] = newX;
        this.posY[index] = newY;
    }

    /**
     * Resets the loop counter and loads the action header selected by spriteIndex and actionId.
     */
    public final void initSprite(int index, int actionId, int unused) {
        this.loopsDone[index] = 0;
        this.action[index] = (byte) actionId;
        this.actionHeader = CharacterSpriteData.getActionHeader(this.spriteIndex[index], this.action[index]);
        // Little-endian 16-bit value: & 255 keeps the low byte unsigned, and the high byte keeps
        // its sign. For example, bytes 0x2C and 0x01 give 300.
        this.frameRef[index] = (short) (this.actionHeader[1] << 8 | this.actionHeader[0] & 255);
        this.loopOnEnd[index] = this.actionHeader[2] != 0;
        this.loopStart[index] = this.actionHeader[3];
        this.nextAction[index] = this.actionHeader[4];
        this.restartOnEnd[index] = this.actionHeader[5] != 0;
        this.loopCount[index] = (short) this.actionHeader[7];
        // Starts at 1 so that animate counts 1..frameLimit.
        this.frameIndex[index] = 1;
        // Loads record 0, since loopsDone was just reset.
        this.loadFrame(index);
    }

    /**
     * Copies the 12-byte record for the current loopsDone into the slot's fields; the returned
     * array must have at least 12 bytes.
     */
    private final void loadFrame(int index) {
        this.frameData = CharacterSpriteData.getFrameData(this.spriteIndex[index],
                this.loopsDone[index], this.frameRef[index]);
        this.group[index] = this.frameData[0];
        this.frameLimit[index] = this.frameData[1];
        this.speedX[index] = this.frameData[2];
        this.speedY[index] = this.frameData[3];
        this.frameDelay[index] = this.frameData[4];
        this.frameFlags[index] = this.frameData[5];
        this.frameRate[index] = this.frameData[6];
        this.frameCount[index] = this.frameData[7];
        this.boxX[index] = this.frameData[8];
        this.boxY[index] = this.frameData[9];
        this.boxWidth[index] = this.frameData[10];
        this.boxHeight[index] = this.frameData[11];
    }

    /**
     * For example, with frameLimit 3, frameIndex goes from 1 to 2 to 3; the next call bumps
     * loopsDone, resets frameIndex to 1 and loads the next record, so each record lasts 3 calls.
     */
    public final void animate(int index) {
        if (this.frameIndex[index] < this.frameLimit[index]) {
            ++this.frameIndex[index];
            this.checkLoop(index);
        } else {
            ++this.loopsDone[index];
            this.frameIndex[index] = 1;
            this.checkLoop(index);
            // Runs after checkLoop so that the record loaded matches loopsDone after any wrap or
            // clamp.
            this.loadFrame(index);
        }

        // Computed after the frame change, so the step reflects the new record's speed and the
        // current facing.
        this.stepX[index] = (byte) (this.flipped[index]
                ? -this.speedX[index]
                : this.speedX[index]);
        this.stepY[index] = this.speedY[index];
    }

    /**
     * Once loopsDone reaches loopCount, it either jumps back to loopStart or holds the last loop.
     * With restartOnEnd set, the action is reinitialised with nextAction as its argument, and
     * initSprite then resets loopsDone to 0.
     */
    private final void checkLoop(int index) {
        if (this.restartOnEnd[index]) {
            if (this.loopsDone[index] >= this.loopCount[index]) {
                // Without loopOnEnd, loopsDone steps back to the last valid record. For example,
                // with loopCount 5, loopsDone 5 becomes 4, so the final record repeats.
                this.loopsDone[index] = this.loopOnEnd[index]
                        ? (short) this.loopStart[index]
                        : (short) (this.loopsDone[index] - 1);
                this.initSprite(index, this.nextAction[index], 0);
            }
        } else if (this.loopsDone[index] >= this.loopCount[index]) {
            this.loopsDone[index] = this.loopOnEnd[index]
                    ? (short) this.loopStart[index]
                    : (short) (this.loopsDone[index] - 1);
            // Restarts the tick count for the record checkLoop just chose.
            this.frameIndex[index] = 1;
        }

    }

    /**
     * Passes the stored position, not TileMap's local coordinates, together with the group byte.
     */
    public final void drawSprite(Graphics graphics, int index) {
        CharacterSpriteData.drawSpriteParts(graphics, this.posX[index], this.posY[index],
                this.spriteIndex[index], this.group[index], this.flipped[index]);
    }

    /**
     * Hook run by paint after animate and before the visibility check; the base version does
     * nothing.
     */
    public void update(int index) {
    }

    /**
     * A sprite is visible while the box of half extents around its position overlaps the view by
     * at least one pixel; touching an edge counts as off. Both branches test the same rectangle,
     * so the result does not depend on the previous state. For example, with halfWidth 8, screenX
     * -8 is off and -7 is on.
     */
    public final void checkOnScreen(int index) {
        short screenX = TileMap.toLocalX(this.posX[index]);
        short screenY = TileMap.toLocalY(this.posY[index]);
        if (this.onScreen[index]) {
            if (screenX + this.halfWidth[index] <= 0
                    || screenY + this.halfHeight[index] <= 0
                    || screenX - this.halfWidth[index] >= TileMap.getViewWidth()
                    || screenY - this.halfHeight[index] >= TileMap.getViewHeight()) {
                this.onScreen[index] = false;
            }
        } else if (screenX + this.halfWidth[index] > 0
                && screenY + this.halfHeight[index] > 0
                && screenX - this.halfWidth[index] < TileMap.getViewWidth()
                && screenY - this.halfHeight[index] < TileMap.getViewHeight()) {
            this.onScreen[index] = true;
        } else {
            this.onScreen[index] = false;
        }

    }

    /**
     * Searches for a free slot from nextFree onward. If none is found there, the search restarts
     * once from slot 0; a pool with no free slot drops the spawn.
     */
    public final void spawn(int x, int y, short typeId, byte layerValue, byte c,
            boolean flip, byte d, byte e, byte pa, byte pb) {
        try {
            boolean found = false;
            int freeIndex = 0;

            // Only slots from nextFree up to the end are checked here.
            for (int searchIdx = this.nextFree; searchIdx < this.spriteType.length; searchIdx++) {
                if (this.free[searchIdx]) {
                    freeIndex = searchIdx;
                    found = true;
                    break;
                }
            }

            // Size, sprite and first action come from the sprite info table, not from the
            // arguments.
            if (found) {
                byte[] entry = CharacterSpriteData.findEntryData(typeId, layerValue);
                // nextFree is set to the chosen slot and then incremented, so the next spawn
                // searches after it.
                this.nextFree = freeIndex;
                this.posX[freeIndex] = x;
                this.posY[freeIndex] = y;
                this.layer[freeIndex] = layerValue;
                this.paramC[freeIndex] = c;
                this.paramD[freeIndex] = d;
                this.paramE[freeIndex] = e;
                this.halfWidth[freeIndex] = entry[0];
                this.halfHeight[freeIndex] = entry[1];
                this.spriteIndex[freeIndex] = entry[2];
                this.spriteType[freeIndex] = typeId;
                this.free[freeIndex] = false;
                this.flipped[freeIndex] = flip;
                this.onScreen[freeIndex] = true;
                this.paramA[freeIndex] = pa;
                this.paramB[freeIndex] = pb;
                this.initSprite(freeIndex, entry[3], 0);
                // Stores the array returned by getSelectedFrames after this spawn's table lookups.
                this.extraData[freeIndex] = CharacterSpriteData.getSelectedFrames();
                ++this.nextFree;
            } else if (this.nextFree != 0) {
                // no free slot after nextFree: search again from the start
                this.nextFree = 0;
                // Recurses at most once: nextFree is now 0, so a second miss cannot reach this
                // branch.
                this.spawn(x, y, typeId, layerValue, c, flip, d, e, pa, pb);
            }
        } catch (Exception ex) {
            // A failure is only printed. Fields already written stay, and the slot stays free if
            // the failure comes before it is marked used.
            System.out.println("ActiveSprite Err: " + ex.toString()
                    + " ,SpriteTypeId: " + typeId);
        }

    }

    /**
     * Also drives the simulation: each scanned used slot is animated and updated once per paint,
     * even when it is not drawn.
     */
    public final void paint(Graphics graphics) {
        try {
            // Persistent pools rescan from slot 0; others resume from the firstVisible saved by
            // the last paint.
            this.firstVisible = this.persistent ? 0 : this.firstVisible;
            boolean fullFound = false;

            for (int idx = this.firstVisible; idx < this.spriteType.length; idx++) {
                if (!this.free[idx]) {
                    this.animate(idx);
                    this.update(idx);
                    this.checkOnScreen(idx);
                    if (!fullFound && this.onScreen[idx]) {
                        // Keeps a margin of four slots before the first visible sprite, so if slot
                        // 10 is the first visible one, the next paint starts at 6. Slots before
                        // that are not animated.
                        this.firstVisible = (idx - 4 < 0) ? 0 : (idx - 4);
                        fullFound = true;
                    }

                    // non-persistent pools stop at the first off-screen sprite after a visible one
                    if (this.persistent || this.onScreen[idx] || !fullFound) {
                        if (this.onScreen[idx]) {
                            this.drawSprite(graphics, idx);
                        }
                    } else {
                        // Slots after this point are neither animated nor updated during this
                        // paint.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the pass, so the remaining slots skip this paint.
            System.out.println("Paint Expection " + e);
        }

    }

    /**
     * Nulls the per-slot arrays, so the pool is unusable until allocate runs again.
     */
    public final void dispose() {
        try {
            this.frameLimit = null;
            this.speedX = null;
            this.speedY = null;
            this.frameIndex = null;
            this.loopStart = null;
            this.nextAction = null;
            this.frameDelay = null;
            this.frameFlags = null;
            this.frameRate = null;
            this.frameCount = null;
            this.boxX = null;
            this.boxY = null;
            this.boxWidth = null;
            this.boxHeight = null;
            this.group = null;
            this.stepX = null;
            this.stepY = null;
            this.action = null;
            this.spriteIndex = null;
            this.layer = null;
            this.paramA = null;
            this.paramB = null;
            this.halfWidth = null;
            this.halfHeight = null;
            this.loopCount = null;
            this.loopsDone = null;
            this.paramC = null;
            this.paramD = null;
            this.paramE = null;
            this.frameRef = null;
            this.spriteType = null;
            this.nextFree = 0;
            this.firstVisible = 0;
            this.posX = null;
            this.posY = null;
            this.flipped = null;
            this.restartOnEnd = null;
            this.loopOnEnd = null;
            this.onScreen = null;
            this.free = null;
            // Requests a collection, then blocks the calling thread for 500 ms; any exception,
            // including an interrupted sleep, is swallowed.
            System.gc();
            Thread.sleep(500L);
        } catch (Exception e) {
        }

    }
}
