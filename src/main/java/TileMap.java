import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile-based tiled-layer renderer.
 *
 * Responsibilities:
 *  - Load tile data and entity placements from ResourceLoader
 *  - Maintain a small off-screen buffer (bufferW × bufferH) that acts as a
 *    wrap-around window; only re-draw the edge strips when the viewport moves
 *  - Blit the buffer to the screen with pixel-level sub-tile scrolling
 *  - Provide coordinate conversion (world → screen) for the renderer
 *  - Fill three SpritePools passed in by the caller with the map's entities
 *
 * The "wrap-tile" trick:
 *   The off-screen buffer is larger than the visible screen by one or two
 *   tiles in each direction.  When the camera scrolls one tile, only one
 *   column or one row needs redrawing in the buffer.
 */
public final class TileMap {

    // ------------------------------------------------------------------
    //  Viewport / camera state
    // ------------------------------------------------------------------
    private static int viewX;            // camera top-left X (pixels)
    private static int viewY;            // camera top-left Y (pixels)
    private static int scrollStep;       // pixels to advance each frame (horizontal)
    private static int cursorX;          // reset in the constructor, otherwise unused

    // ------------------------------------------------------------------
    //  Tile / buffer dimensions
    // ------------------------------------------------------------------
    private static int   tileSize;
    private static int   prevTileRow;    // buffer origin tile row    in last paint
    private static int   prevTileCol;    // buffer origin tile column in last paint
    private static int   mapRows;
    private static int   mapCols;
    private static int   tileX;          // computed per-frame: camera tile column
    private static int   tileY;          // computed per-frame: camera tile row
    private static int   offsetX;        // sub-tile pixel offset X inside buffer
    private static int   offsetY;        // sub-tile pixel offset Y inside buffer
    private static int   layerCount;
    private static short tileIndex;      // cached tile lookup during bufferMap loop

    // ------------------------------------------------------------------
    //  Resources
    // ------------------------------------------------------------------
    private static Image    tileset;         // sprite-sheet image
    private static Image    buffer;          // off-screen back buffer
    private static Graphics bufferGraphics;  // cached Graphics for the buffer

    // ------------------------------------------------------------------
    //  Map data (populated by ResourceLoader)
    // ------------------------------------------------------------------
    /** layers[layerIndex][row][col] = tileId (1-based; 0 = empty). */
    protected static byte[][][] layers;
    /** attributes[row][col] = attribute byte. */
    protected static byte[][]   attributes;
    /** Pixel offset of each tile in the tileset image. */
    protected static short[]    tileOffsetX;
    protected static short[]    tileOffsetY;
    /** Start position (tile indices) read with the map. */
    protected static int        startRow;
    protected static int        startCol;

    // ------------------------------------------------------------------
    //  Geometry
    // ------------------------------------------------------------------
    private static short bufferW;       // buffer pixel width  = visibleCols * tileSize
    private static short bufferH;       // buffer pixel height = visibleRows * tileSize
    private static byte  visRows;       // how many tile rows fit on screen (+1 for wrap)
    private static byte  visCols;

    // =================================================================
    //  Constructor
    // =================================================================

    /**
     * @param viewW      screen viewport width  in pixels
     * @param viewH      screen viewport height in pixels
     * @param tileSizePx ignored; tiles are always 16 pixels
     */
    public TileMap(int viewW, int viewH, int tileSizePx) {
        // All camera state is static, so creating a second TileMap resets the camera shared by
        // every user.
        viewX = viewY = scrollStep = cursorX = 0;

        viewWidth  = (short) viewW;
        viewHeight = (short) viewH;

        // The tile size is fixed at 16 because the shifts, the & 15 mask and the << 4 below all
        // assume it.
        TileMap.tileSize = 16;

        // Visible tile counts — the +1 row/col accounts for the "wrap" strip
        visRows = (byte) ((viewH % 16 == 0) ? viewH / 16 + 1 : viewH / 16 + 2);
        visCols = (byte) ((viewW % 16 == 0) ? viewW / 16 + 1 : viewW / 16 + 2);

        bufferW = (short)(visCols << 4);   // visCols * 16 (tileSize is 16)
        bufferH = (short)(visRows << 4);

        buffer         = Image.createImage(bufferW, bufferH);
        bufferGraphics = buffer.getGraphics();
    }

    // =================================================================
    //  View / camera
    // =================================================================

    /**
     * Move the camera to the left edge of the map at the given vertical position.
     * Immediately re-renders the entire off-screen buffer.
     *
     * @param worldX  ignored; the horizontal position is reset to 0
     * @param worldY  vertical pixel position of the viewport's top edge
     */
    public static final void setView(int worldX, int worldY) {
        viewX = 0;
        viewY = worldY;

        prevTileRow = viewY / tileSize;
        prevTileCol = viewX / tileSize;
        // Force full rebuild of the entire buffer
        drawTiles(prevTileRow, prevTileCol, 0, visRows, 0, visCols);
    }

    /**
     * Position the buffer window at (row, col) tiles and force a full redraw.
     * Called by the map loader when the camera teleports.
     */
    private static void redrawAt(short row, short col) {
        prevTileRow = row;
        prevTileCol = col;
        viewX     = col * tileSize;
        viewY     = row * tileSize;
        drawTiles(prevTileRow, prevTileCol, 0, visRows, 0, visCols);
    }

    // =================================================================
    //  Map / resource loading
    // =================================================================

    /**
     * Load a complete map from the resource pack: tile layout, tileset image,
     * and initial off-screen buffer render.
     *
     * @param mapFileName  resource name of the .map file
     */
    public static final void loadMapAndTileset(String mapFileName) {
        startCol = startRow = 0;

        ResourceLoader.loadMap(mapFileName);
        ResourceLoader.loadTiles();          // populates TileMap.tileOffsetX/Y
        tileset = ResourceLoader.getTileImage();
        System.gc();

        // These read layers[0], so a failed or empty map load throws here instead of being logged.
        layerCount = layers.length;
        mapRows    = layers[0].length;
        mapCols    = layers[0][0].length;

        int renderCol = startCol;
        // The render position is clamped so that the buffer origin, found by subtracting 2 columns
        // and visRows - 2 rows, stays inside the map.
        if (startCol - 2 < 0)                                      renderCol = 2;
        if (startCol + visCols - 2 > layers[0][0].length)          renderCol = layers[0][0].length - visCols + 3;

        int renderRow = startRow;
        if (startRow - visRows + 2 < 0) renderRow = visRows - 2;
        if (startRow + 1 > layers[0].length) renderRow = layers[0].length - 1;

        // The rows and columns passed in are the top-left of the buffer, not the start tile.
        redrawAt((short)(renderRow - (visRows - 2)), (short)(renderCol - 2));
    }

    /**
     * Load a map's tile layout WITHOUT re-loading the tileset image.
     * Use when switching maps that share the same sprite sheet.
     *
     * @param mapFileName  resource name of the .map file
     */
    public static final void loadMapData(String mapFileName) {
        startCol = startRow = 0;

        ResourceLoader.loadMap(mapFileName);
        ResourceLoader.loadTiles();
        // tileset is kept from the previous load

        layerCount = layers.length;
        mapRows    = layers[0].length;
        mapCols    = layers[0][0].length;

        int renderCol = startCol;
        if (startCol - 2 < 0)                             renderCol = 2;
        if (startCol + visCols - 2 > layers[0][0].length) renderCol = layers[0][0].length - visCols + 3;

        int renderRow = startRow;
        if (startRow - visRows + 2 < 0) renderRow = visRows - 2;
        if (startRow + 1 > layers[0].length) renderRow = layers[0].length - 1;

        redrawAt((short)(renderRow - (visRows - 2)), (short)(renderCol - 2));
    }

    /**
     * Load only the tileset image (used when map and tileset are stored separately).
     *
     * @param tilesetFileName  resource name of the tileset PNG
     */
    public static final void loadTileset(String tilesetFileName) {
        tileset = ResourceLoader.loadImage(tilesetFileName);
        System.gc();
    }

    /**
     * Load per-instance entity placements and their animation/frame definitions
     * into the three given pools.
     *
     * @param entityFileName  resource name of the .obl file
     */
    public static final void loadEntities(String entityFileName,
                                          SpritePool pool1, SpritePool pool2, SpritePool pool3) {
        ResourceLoader.loadObjects(entityFileName);

        byte[] header = ResourceLoader.loadMapSprite();

        short npcCount   = (short)(header[1] << 8 | (header[0] & 0xFF));
        short enemyCount = (short)(header[3] << 8 | (header[2] & 0xFF));
        short itemCount  = (short)(header[5] << 8 | (header[4] & 0xFF));

        pool1.allocate(npcCount);
        pool2.allocate(enemyCount);
        pool3.allocate(itemCount);

        // Records are read in file order and each goes to the pool chosen by its byte 4, not by
        // the pool counts in the header.
        for (int i = 0; i < npcCount + enemyCount + itemCount; i++) {
            byte[] spr = ResourceLoader.readNextSprite();

            short x     = (short)(spr[1] << 8 | (spr[0] & 0xFF));
            short y     = (short)(spr[3] << 8 | (spr[2] & 0xFF));
            byte  pool  = spr[4];
            short type  = (short)(spr[6] << 8 | (spr[5] & 0xFF));
            short c     = (short)(spr[8] << 8 | (spr[7] & 0xFF));
            short d     = (short)(spr[10] << 8 | (spr[9] & 0xFF));
            short e     = (short)(spr[12] << 8 | (spr[11] & 0xFF));

            short id    = (short)(spr[34] << 8 | (spr[33] & 0xFF));
            byte  pa    = spr[42];
            byte  pb    = spr[43];

            // Look up the entity definition and its selected frames
            byte[]  entityDef   = CharacterSpriteData.findEntryData(id, type);
            short[] actionFrames = CharacterSpriteData.getSelectedFrames();

            // Place the entity in the pool chosen by the record's type byte
            switch (pool) {
                case 0:
                    pool1.addSprite(entityDef[2], x, y, id, (byte)type,
                                    c, d, e,
                                    entityDef[0], entityDef[1], entityDef[3],
                                    actionFrames, pa, pb);
                    break;
                case 1:
                    pool2.addSprite(entityDef[2], x, y, id, (byte)type,
                                    c, d, e,
                                    entityDef[0], entityDef[1], entityDef[3],
                                    actionFrames, pa, pb);
                    break;
                case 2:
                    pool3.addSprite(entityDef[2], x, y, id, (byte)type,
                                    c, d, e,
                                    entityDef[0], entityDef[1], entityDef[3],
                                    actionFrames, pa, pb);
                    break;
                default:
                    break; // unknown type — skip
            }
        }
    }

    // =================================================================
    //  Per-frame update
    // =================================================================

    /**
     * Advance the camera by the current scrollStep (called once per game frame).
     * If the camera would go off the left or right edge, clamp it.
     * The actual tile redraw happens inside paint() when viewX changes the tile index.
     */
    public static final void advanceScroll() {
        if (scrollStep == 0) return;

        viewX += scrollStep;

        // The left clamp comes last, so a map narrower than the view stays at viewX 0.
        if (viewX + viewWidth > mapCols * tileSize) {
            viewX = mapCols * tileSize - viewWidth; // clamp right
        }
        if (viewX <= 0) {
            viewX = 0; // clamp left
        }
    }

    // =================================================================
    //  Paint (draw current frame to screen)
    // =================================================================

    /**
     * Blit the off-screen buffer to the screen at the correct sub-tile offset.
     * Only re-draws the newly-exposed edge strip when the camera crosses a tile boundary.
     */
    public static final void paint(Graphics gc) {
        try {
            tileX   = viewX / tileSize;
            tileY   = viewY / tileSize;

            if (tileY < 0) tileY = 0;
            if (tileX < 0) tileX = 0;

            // This mask is the remainder by 16 because tileSize is a power of two.
            offsetX = viewX & tileSize - 1;
            offsetY = viewY & tileSize - 1;

            // Only re-render edge strips when the tile origin has advanced
            if (tileY != prevTileRow || tileX != prevTileCol) {
                // This is the negated difference, so case 1 means the tile index went down by one.
                switch (-(tileY - prevTileRow)) {
                    case  1:  // camera moved up → new strip at top
                        drawTiles(tileY, tileX, 0, 1, 0, visCols);
                        break;
                    case -1:  // camera moved down → new strip at bottom
                        drawTiles(tileY, tileX, visRows - 1, visRows, 0, visCols);
                        break;
                }
                prevTileRow = tileY;

                switch (-(tileX - prevTileCol)) {
                    case  1:  // camera moved left → new strip at left
                        drawTiles(tileY, tileX, 0, visRows, 0, 1);
                        break;
                    case -1:  // camera moved right → new strip at right
                        drawTiles(tileY, tileX, 0, visRows, visCols - 1, visCols);
                        break;
                }
                prevTileCol = tileX;
            }

            // Main blit — draw the buffer with the sub-tile pixel offset applied
            gc.drawImage(buffer,
                    -offsetX - (tileX % visCols) * tileSize,
                    -offsetY - (tileY % visRows) * tileSize,
                    Graphics.TOP | Graphics.LEFT);

            // Wrap-around strips (handle modular indexing near the edges)
            if (tileX % visCols != 0) {
                gc.drawImage(buffer,
                        -offsetX + (bufferW - (tileX % visCols) * tileSize),
                        -offsetY - (tileY % visRows) * tileSize,
                        Graphics.TOP | Graphics.LEFT);
            }
            if (tileY % visRows != 0) {
                gc.drawImage(buffer,
                        -offsetX - (tileX % visCols) * tileSize,
                        -offsetY + (bufferH - (tileY % visRows) * tileSize),
                        Graphics.TOP | Graphics.LEFT);
            }
            if (tileY % visRows != 0 && tileX % visCols != 0) {
                gc.drawImage(buffer,
                        -offsetX + (bufferW - (tileX % visCols) * tileSize),
                        -offsetY + (bufferH - (tileY % visRows) * tileSize),
                        Graphics.TOP | Graphics.LEFT);
            }

        } catch (Exception e) {
            System.out.println("PaintMap Error: " + e.toString());
        }
    }

    /**
     * Redraw all tile layers for a rectangular block of tiles into the buffer.
     * Called both for full-screen initial draws and for edge-strip updates.
     *
     * @param mapRow0   top row in map space to start from
     * @param mapCol0   left col in map space to start from
     * @param bufRow0   top row in buffer space to start from
     * @param bufRow1   bottom row in buffer space
     * @param bufCol0   left col in buffer space
     * @param bufCol1   right col in buffer space
     */
    private static final void drawTiles(int mapRow0, int mapCol0,
                                        int bufRow0, int bufRow1,
                                        int bufCol0, int bufCol1) {
        try {
            for (int layer = 0; layer < layerCount; layer++) {
                for (int bRow = bufRow0; bRow < bufRow1; bRow++) {
                    for (int bCol = bufCol0; bCol < bufCol1; bCol++) {

                        // Cells past the map edge are skipped, leaving whatever was drawn in them
                        // before.
                        if (mapRow0 + bRow >= mapRows || mapCol0 + bCol >= mapCols) continue;

                        // Cache the tile index for tileOffsetX/Y lookup
                        tileIndex = layers[layer][mapRow0 + bRow][mapCol0 + bCol];

                        if (tileIndex == 0) continue; // empty tile — skip

                        // Wrap negative indices into the tileset offset table
                        if (tileIndex < 0) {
                            // Adding 256 turns signed bytes into ids from 128 to 255, so the
                            // offset tables must be at least that long when such ids are used.
                            tileIndex = (short)(tileIndex + 256); // maps -128..-1 → 128..255
                        }

                        // Fix clip region for this tile cell, then blit from the sprite sheet
                        bufferGraphics.setClip(
                                (mapCol0 + bCol) % visCols * tileSize,
                                (mapRow0 + bRow) % visRows * tileSize,
                                tileSize, tileSize);

                        bufferGraphics.drawImage(tileset,
                                (mapCol0 + bCol) % visCols * tileSize - tileOffsetX[tileIndex],
                                (mapRow0 + bRow) % visRows * tileSize - tileOffsetY[tileIndex],
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("BufferMap Error: " + e.toString());
        }
    }

    // =================================================================
    //  Accessors / coordinate helpers
    // =================================================================

    public static final void setScrollStep(int step) { scrollStep = step; }

    public static final int getViewWidth()  { return viewWidth; }
    public static final int getViewHeight() { return viewHeight; }
    public static final int getViewX()      { return viewX; }
    public static final int getViewY()      { return viewY; }

    /** Convert world X coordinate to screen X (subtract camera offset). */
    public static final short toLocalX(long worldX) { return (short)(worldX - viewX); }

    /** Convert world Y coordinate to screen Y (subtract camera offset). */
    public static final short toLocalY(long worldY) { return (short)(worldY - viewY); }

    /** Viewport size in pixels, set by the constructor. */
    private static short viewWidth;
    private static short viewHeight;

    // =================================================================
    //  Cleanup
    // =================================================================

    /**
     * Release all heap resources held by this class.
     * Call only when fully leaving the play state.
     */
    public static final void release() {
        tileset        = null;
        buffer         = null;
        bufferGraphics = null;
        layers         = null;
        attributes     = null;
        tileOffsetX    = null;
        tileOffsetY    = null;
        // These repeat the assignments above and have no further effect.
        attributes     = null;
        tileOffsetX    = null;
        tileOffsetY    = null;

        // After this call, paint and drawTiles throw until a new TileMap is constructed and a map
        // is loaded.
        try {
            System.gc();
            Thread.yield();
            Thread.sleep(500);
        } catch (Exception ignored) {}
    }
}
