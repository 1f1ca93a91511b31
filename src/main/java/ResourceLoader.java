import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads game assets from a packed .res file at runtime.
 *
 * Responsibilities:
 *  - Parse the index (name + offset + size for each embedded file)
 *  - Provide typed loaders for every asset kind the engine needs:
 *      map     → tile layers + attribute grid
 *      tiles   → sprite-sheet image + offset table
 *      objects → entity type descriptors
 *      images  → plain Image objects
 *      modules → table of 4 shorts per module
 *      sprites → frame / action geometry tables
 *
 * The entire .res is read into one byte[] on load and kept in memory;
 * seekEntry() positions a read cursor inside that array so every loader
 * operates without additional I/O.
 */
public final class ResourceLoader {

    /** Root folder prefix injected into every resource path. */
    private static final String RESOURCE_ROOT = "/";

    // ------------------------------------------------------------------
    //  Index & data state (populated by loadResourceData / loadIndex)
    // ------------------------------------------------------------------

    private static String[] resourceNames;   // index: names of embedded files
    private static int[]    resourceOffsets; // index: start offset per file
    private static int[]    resourceSizes;   // index: byte length per file
    private static byte[]   data;            // entire .res payload in RAM

    // Auto-derived sub-file names (set when loadMap / loadTiles parse their header)
    private static String tilesImageFile;
    private static String tilesDataFile;
    private static String mapDataFile;

    // Cursor bookkeeping
    private static int readCursor   = 0;                        // next read position inside data[]
    private static int activeLength = 0;                        // byte length of the entry at readCursor
    private static int resourcePackLength;                     // total byte length of the .res file

    private static Object classAnchor = new Object();           // used to locate classloader context
    private static InputStream stream;

    // =================================================================
    //  Initialisation
    // =================================================================

    /**
     * Load the entire .res archive into memory.
     * Must be called once before any other method in this class.
     *
     * @param resFileName  path relative to RESOURCE_ROOT
     */
    public static void loadResourceData(String resFileName) {
        // Any failure here is only logged, so later loaders can run against a null index or a null
        // data array and fail in their own catch blocks.
        try {
            // The index is read from the same resource as the data, so the offsets it lists are
            // positions counted from the start of that file.
            loadIndex(RESOURCE_ROOT + resFileName);

            // Determine total size from the last index entry
            resourcePackLength = resourceOffsets[resourceNames.length - 1]
                               + resourceSizes[resourceNames.length - 1];

            // Slurp the whole file into the byte array
            stream = classAnchor.getClass().getResourceAsStream(RESOURCE_ROOT + resFileName);
            data   = new byte[resourcePackLength];
            // readFully repeats the read until the array is filled, as one read call may return
            // fewer bytes than asked for.
            new DataInputStream(stream).readFully(data, 0, resourcePackLength);
            stream.close();
            stream = null;

        } catch (Exception e) {
            System.out.println("res init err: " + e.toString());
            try {
                stream.close();
            } catch (Exception ignored) {
            }
            stream = null;
        }
    }

    // =================================================================
    //  Map loading
    // =================================================================

    /**
     * Parse a map file and populate TileMap's static arrays:
     *   TileMap.layers, TileMap.attributes,
     *   TileMap.startRow, TileMap.startCol
     *
     * Map file layout:
     *   [3 bytes]  skip
     *   [20 bytes] tilesDataFile   ← read here
     *   [20 bytes] mapDataFile     ← read here
     *   [1 byte]  layerCount
     *   [2 bytes] rowCount
     *   [2 bytes] colCount
     *   [1 byte]  startRow
     *   [1 byte]  startCol
     *   [layerCount × rowCount × colCount] tile indices
     *   [rowCount  × colCount]             attributes
     */
    protected static void loadMap(String mapFileName) {
        byte[] strBuf = new byte[20];
        int layerCount = 0;
        int rowCount   = 0;
        int colCount   = 0;

        try {
            // If the map entry is missing, the TileMap arrays keep their old contents, or stay
            // null on the first load.
            if (seekEntry(mapFileName)) {
                // Skip 2-byte header + 1-byte pad
                readCursor += 2;
                readCursor += 1;

                // Read the two file-name strings embedded in the map file itself
                System.arraycopy(data, readCursor, strBuf, 0, 20);
                tilesDataFile = bytesToString(strBuf);
                readCursor   += 20;

                System.arraycopy(data, readCursor, strBuf, 0, 20);
                mapDataFile = bytesToString(strBuf);
                readCursor += 20;

                // Map dimensions (little-endian)
                layerCount  = data[readCursor]; readCursor++;
                // Multi-byte values are little-endian: the high byte is shifted left by 8 and the
                // low byte is masked. For example, bytes 0x10 0x00 give 16.
                rowCount    = (short)(data[readCursor + 1] << 8 | (data[readCursor] & 0xFF)); readCursor += 2;
                colCount    = (short)(data[readCursor + 1] << 8 | (data[readCursor] & 0xFF)); readCursor += 2;
                TileMap.startRow = data[readCursor]; readCursor += 1;
                TileMap.startCol = data[readCursor]; readCursor += 1;

                // Allocate grids
                TileMap.layers     = new byte[layerCount][rowCount][colCount];
                TileMap.attributes = new byte[rowCount][colCount];

                // Tile layers
                for (int l = 0; l < TileMap.layers.length; l++) {
                    for (int r = 0; r < TileMap.layers[0].length; r++) {
                        for (int c = 0; c < TileMap.layers[0][0].length; c++) {
                            TileMap.layers[l][r][c] = data[readCursor]; readCursor++;
                        }
                    }
                }

                // Attribute grid
                for (int r = 0; r < TileMap.layers[0].length; r++) {
                    for (int c = 0; c < TileMap.layers[0][0].length; c++) {
                        TileMap.attributes[r][c] = data[readCursor]; readCursor++;
                    }
                }
            }

            System.gc();

        } catch (Exception e) {
            System.out.println("Load map err: " + e.toString() + " MapName:" + mapFileName);
        }
    }

    // =================================================================
    //  Tile sheet loading
    // =================================================================

    /**
     * Read the tile-sheet data file and populate TileMap.tileOffsetX/Y.
     *
     * Tiles data file layout:
     *   [20 bytes] image file name (its extension is replaced with .png)
     *   [2 bytes]  tileCount
     *   per tile:  [1 byte skip] [2 bytes offsetX] [2 bytes offsetY] [4 bytes skip]
     */
    protected static void loadTiles() {
        byte[] strBuf = new byte[20];

        try {
            if (!seekEntry(tilesDataFile)) {
                return;
            }

            // Derive PNG file name from the embedded name (replace whatever extension it had)
            System.arraycopy(data, readCursor, strBuf, 0, 20);
            tilesImageFile  = bytesToString(strBuf);
            // The last four characters are dropped before .png is added. For example, "tiles.bmp"
            // becomes "tiles.png". A name shorter than 4 characters makes substring throw.
            tilesImageFile  = tilesImageFile.substring(0, tilesImageFile.length() - 4) + ".png";
            readCursor     += 20;

            // The tile count is a signed short; a negative value makes the allocation below throw,
            // and the error is only logged.
            short tileCount = (short)(data[readCursor + 1] << 8 | (data[readCursor] & 0xFF));
            readCursor += 2;

            // Allocate offset arrays (index 0 is the empty tile)
            TileMap.tileOffsetX = new short[tileCount + 1];
            TileMap.tileOffsetY = new short[tileCount + 1];

            for (int i = 1; i < tileCount + 1; i++) {
                // Each tile record is 9 bytes: 1 skipped, 2 for X, 2 for Y, and 4 skipped. Keep
                // the skips matched to the record size or every later tile is read from the wrong
                // place.
                readCursor += 1; // unused byte per tile

                TileMap.tileOffsetX[i] = (short)(data[readCursor + 1] << 8 | (data[readCursor] & 0xFF));
                readCursor += 2;

                TileMap.tileOffsetY[i] = (short)(data[readCursor + 1] << 8 | (data[readCursor] & 0xFF));
                readCursor += 2;

                readCursor += 4; // 4 unused bytes per tile
            }

        } catch (Exception e) {
            System.out.println("Load Tile Err:" + e.toString());
        }
    }

    /** Load and return the sprite-sheet image (name determined by loadTiles). */
    protected static Image getTileImage() {
        // tilesImageFile is set only by loadTiles, so calling this first passes null to loadImage
        // and the lookup fails.
        Image img = null;
        img = loadImage(tilesImageFile);
        return img;
    }

    // =================================================================
    //  Entity / object loading
    // =================================================================

    /**
     * Parse an entity definition file and populate CharacterSpriteData.
     *
     * Entity file layout:
     *   [1 byte]   entityTypeCount
     *   per entity:
     *     [2 bytes] animDefIndex0
     *     [2 bytes] animDefIndex1
     *     [1 byte]  direction
     *     [1 byte]  subType
     *     [20 bytes] name
     *     [1 byte]  animDefIndex2
     */
    protected static final void loadObjects(String entityFileName) {
        byte[] strBuf = new byte[20];

        try {
            if (!seekEntry(entityFileName)) {
                return;
            }

            // The entity count is a signed byte, so the loop runs no times for stored values of
            // 128 or more.
            byte entityCount = data[readCursor]; readCursor += 1;
            CharacterSpriteData.allocateEntries(entityCount);

            for (int i = 0; i < entityCount; i++) {
                short idx0    = (short)(data[readCursor + 1] << 8 | (data[readCursor] & 0xFF)); readCursor += 2;
                short idx1    = (short)(data[readCursor + 1] << 8 | (data[readCursor] & 0xFF)); readCursor += 2;
                byte  dir     = data[readCursor]; readCursor += 1;
                byte  subType = data[readCursor]; readCursor += 1;

                System.arraycopy(data, readCursor, strBuf, 0, 20);
                String name = bytesToString(strBuf);
                readCursor += 20;

                byte idx2 = data[readCursor]; readCursor += 1;
                // idx1 is narrowed to a byte here, so only its low 8 bits are kept.
                CharacterSpriteData.addEntry(i, idx0, (byte)idx1, dir, subType, idx2, name);
            }

        } catch (Exception e) {
            System.out.println("load LoadOblFile error" + e.toString());
        }
    }

    /**
     * Read the map metadata header that precedes the per-instance sprite list.
     * Layout: [2 bytes skip] [3 shorts = sprite counts of the three pools]
     */
    protected static final byte[] loadMapSprite() {
        byte[] buf = new byte[6];

        try {
            // If the entry is missing, six zero bytes are returned, so all three pool counts come
            // out as 0.
            if (!seekEntry(mapDataFile)) {
                return buf;
            }
            // This leaves the cursor on the first 44-byte sprite record, which readNextSprite then
            // reads in sequence. No other seek may happen in between.
            readCursor += 2; // skip 2-byte sub-header
            System.arraycopy(data, readCursor, buf, 0, 6);
            readCursor += 6;

        } catch (Exception e) {
            System.out.println("LoadSpriteInMap error" + e.toString());
        }

        return buf;
    }

    /**
     * Read one sprite instance record (44 bytes) starting at the current cursor.
     * Called in a loop by TileMap.loadEntities().
     */
    protected static final byte[] readNextSprite() {
        byte[] buf = new byte[44];

        try {
            // This reads from wherever the cursor is, so loadMapSprite must run first and no other
            // loader may move the cursor before all records are read.
            System.arraycopy(data, readCursor, buf, 0, 44);
            readCursor += 44;
        } catch (Exception e) {
            System.out.println("Get_NextSprite error" + e.toString());
        }

        return buf;
    }

    // =================================================================
    //  Generic image loader
    // =================================================================

    /**
     * Load an image (any format Image.createImage supports) from the pack.
     *
     * @param name  resource file name
     */
    public static Image loadImage(String name) {
        Image img = null;
        if (seekEntry(name)) {
            // Only the entry's own byte range is decoded; activeLength comes from the size stored
            // in the index.
            img = Image.createImage(data, readCursor, activeLength);
        }
        return img;
    }

    // =================================================================
    //  Module / animation table loaders
    // =================================================================

    /**
     * Read a module table.
     * Layout: [20 bytes skip] [2 bytes count] [count × 4 shorts]
     */
    protected static short[] loadModule(String moduleFileName) {
        short[] trackIndex = null;

        try {
            if (!seekEntry(moduleFileName)) {
                return trackIndex;
            }

            readCursor += 20; // skip name field

            short trackCount = (short)(data[readCursor + 1] << 8
                                     | (data[readCursor] & 0xFF));
            readCursor += 2;

            // 4 shorts per entry → allocate count*4 slots
            trackIndex = new short[trackCount << 2];
            for (int i = 0; i < trackCount << 2; i++) {
                trackIndex[i] = (short)(data[readCursor + 1] << 8
                                      | (data[readCursor] & 0xFF));
                readCursor += 2;
            }

        } catch (Exception e) {
            System.out.println("LoadModule Err: " + e.toString() + moduleFileName);
        }

        return trackIndex;
    }

    /**
     * Read a sprite frame table.
     *
     * Sprite-frame file layout:
     *   [20 bytes skip] [2 bytes entryCount]
     *   per entry: [1 byte frameCount] [frameCount × 6 bytes] (box data)
     * The file is read twice: once to compute the result size, once to copy.
     *
     * The returned byte[] is a compact two-section blob:
     *   [0..1]  entryCount (short)
     *   [2..N*3] per-entry: [2-byte offset (short)] [1 byte count]
     *   [N*3..]  box geometry (6 bytes per frame)
     */
    protected static byte[] loadFrames(String frameFileName) {
        byte[] result = null;

        try {
            // Pass 1 — accumulate geometry size
            if (seekEntry(frameFileName)) {
                readCursor += 20; // skip name
                short entryCount = (short)(data[readCursor + 1] << 8 | (data[readCursor] & 0xFF));
                readCursor += 2;

                // The output size is a short, so totals above 32767 bytes wrap and the array
                // allocation fails or the result ends up too small.
                short totalGeomBytes = (short)(entryCount * 3 + 2);
                for (int i = 0; i < entryCount; i++) {
                    // The frame count is a signed byte, so stored values of 128 or more become
                    // negative.
                    short frames = (short) data[readCursor];
                    readCursor++;
                    totalGeomBytes = (short)(totalGeomBytes + frames * 6);
                    readCursor    += frames * 6;
                }

                // Pass 2 — build compact result
                seekEntry(frameFileName);
                result = new byte[totalGeomBytes];

                readCursor += 20; // skip name
                short entries    = (short)(data[readCursor + 1] << 8 | (data[readCursor] & 0xFF));
                result[0] = data[readCursor];       readCursor++;  // low byte
                result[1] = data[readCursor];       readCursor++;  // high byte

                // The index is 2 bytes of count plus 3 bytes per entry. For example, 4 entries put
                // the geometry at byte 14.
                short geomOffset = (short)(entries * 3 + 2); // geometry starts after index

                for (int i = 0; i < entries; i++) {
                    short frames = (short) data[readCursor];
                    readCursor   += 1;

                    // [i*3+2 .. i*3+4] = offset(2 bytes) + count(1 byte)
                    result[i * 3 + 2] = (byte)(geomOffset << 8 >> 8);
                    result[i * 3 + 3] = (byte)(geomOffset >> 8);
                    result[i * 3 + 4] = (byte) frames;

                    // Copy box geometry
                    System.arraycopy(data, readCursor, result, geomOffset, frames * 6);
                    readCursor += frames * 6;
                    geomOffset += frames * 6;
                }
            }
        } catch (Exception e) {
            System.out.println("LoadFrames Err: " + e.toString() + frameFileName);
        }

        return result;
    }

    /**
     * Read an action/animation table.
     *
     * Action file layout:
     *   [20 bytes skip] [2 bytes actionCount]
     *   per action: [20 bytes name skip] [1 byte frameCount] [5 bytes]
     *               [frameCount × 22 bytes] (frame data)
     * The file is read twice: once to compute the result size, once to copy.
     *
     * Result layout:
     *   [0..1]  actionCount (short)
     *   [2..N*8] per-action index: [2-byte offset (short)] [5 bytes] [1 byte frameCount]
     *   [N*8..]  frame data (12 bytes per frame)
     */
    protected static byte[] loadActions(String actionFileName) {
        byte[] result = null;

        try {
            // Pass 1 — accumulate size
            if (seekEntry(actionFileName)) {
                readCursor += 20; // skip name
                short actionCount = (short)(data[readCursor + 1] << 8 | (data[readCursor] & 0xFF));
                readCursor += 2;

                // Each action takes 8 bytes of index, so the frame data starts at 8 × count + 2.
                // For example, 2 actions put it at byte 18.
                short totalBytes = (short)((actionCount << 3) + 2);
                for (int i = 0; i < actionCount; i++) {
                    readCursor += 20; // action name
                    short frames = (short) data[readCursor];
                    readCursor   += 1;
                    totalBytes   += frames * 12;
                    // The source frame is 22 bytes and the result frame keeps 12 of them; the size
                    // pass and the copy pass must agree on these numbers.
                    readCursor   += frames * 22 + 5; // 5 header bytes + 22 bytes per frame
                }

                // Pass 2 — build compact result
                seekEntry(actionFileName);
                result = new byte[totalBytes];

                readCursor += 20; // skip name
                short count = (short)(data[readCursor + 1] << 8 | (data[readCursor] & 0xFF));
                result[0] = data[readCursor]; readCursor++; // low byte
                result[1] = data[readCursor]; readCursor++; // high byte

                short frameOffset = (short)((count << 3) + 2); // frame data starts here

                for (int i = 0; i < count; i++) {
                    readCursor += 20; // skip name
                    short frames = (short) data[readCursor];
                    readCursor++;

                    result[(i << 3) + 2] = (byte)(frameOffset << 8 >> 8);
                    result[(i << 3) + 3] = (byte)(frameOffset >> 8);

                    // 5 header bytes copied as-is
                    System.arraycopy(data, readCursor, result, (i << 3) + 4, 5);
                    readCursor += 5;

                    // Index byte 9 holds the frame count, after the 2 offset bytes and the 5
                    // copied header bytes. The entry ends at i*8+9, so each entry fits in its 8
                    // bytes.
                    result[(i << 3) + 4 + 5] = (byte)frames;

                    // Keep the low byte of each of the 12 frame fields (first two are single bytes)
                    for (int f = 0; f < frames; f++) {
                        // Two single bytes are followed by ten 2-byte fields, of which only the
                        // low byte is kept: 1 + 1 + 10 × 2 = 22 bytes read per frame.
                        result[frameOffset + f * 12] = data[readCursor]; readCursor++;
                        result[frameOffset + f * 12 + 1] = data[readCursor]; readCursor++;
                        result[frameOffset + f * 12 + 2] = data[readCursor]; readCursor += 2;
                        result[frameOffset + f * 12 + 3] = data[readCursor]; readCursor += 2;
                        result[frameOffset + f * 12 + 4] = data[readCursor]; readCursor += 2;
                        result[frameOffset + f * 12 + 5] = data[readCursor]; readCursor += 2;
                        result[frameOffset + f * 12 + 6] = data[readCursor]; readCursor += 2;
                        result[frameOffset + f * 12 + 7] = data[readCursor]; readCursor += 2;
                        result[frameOffset + f * 12 + 8] = data[readCursor]; readCursor += 2;
                        result[frameOffset + f * 12 + 9] = data[readCursor]; readCursor += 2;
                        result[frameOffset + f * 12 + 10] = data[readCursor]; readCursor += 2;
                        result[frameOffset + f * 12 + 11] = data[readCursor]; readCursor += 2;
                    }
                    frameOffset += frames * 12;
                }
            }
        } catch (Exception e) {
            System.out.println("LoadAction Err: " + e.toString() + actionFileName);
        }

        return result;
    }

    /**
     * Load the sprite extension property table into CharacterSpriteData.frameTable.
     *
     * File layout:
     *   [20 bytes skip] [2 bytes rowCount] [2 bytes colCount]
     *   rows × cols shorts
     */
    public static final void loadSpriteProperties(String spriteFileName) {
        short rowCount = 0;
        short colCount = 0;

        if (seekEntry(spriteFileName)) {
            try {
                readCursor += 20; // skip name
                // A missing entry leaves frameTable unchanged; here it is first dropped and then
                // rebuilt at the new size.
                rowCount    = (short)(data[readCursor + 1] << 8 | (data[readCursor] & 0xFF));
                readCursor += 2;
                colCount    = (short)(data[readCursor + 1] << 8 | (data[readCursor] & 0xFF));
                readCursor += 2;

                CharacterSpriteData.frameTable = null;
                CharacterSpriteData.frameTable = new short[rowCount][colCount];

                for (int r = 0; r < rowCount; r++) {
                    for (int c = 0; c < colCount; c++) {
                        CharacterSpriteData.frameTable[r][c] = (short)(data[readCursor + 1] << 8
                                                                      | (data[readCursor] & 0xFF));
                        readCursor += 2;
                    }
                }

            } catch (Exception e) {
                System.out.println("LoadSpriteExtentionProperties: " + e.toString());
            }
        }
    }

    // =================================================================
    //  Internal: entry seek & index parse
    // =================================================================

    /**
     * Find a named entry in the loaded index and position the cursor at its start.
     *
     * @param name  the resource file name to locate
     * @return      true if found, false otherwise
     */
    private static final boolean seekEntry(String name) {
        boolean found = false;

        // The lookup is a linear search that takes the first entry with an exactly matching name.
        // It throws if the index was never loaded.
        for (int i = 0; i < resourceNames.length; i++) {
            if (resourceNames[i].equals(name)) {
                readCursor   = resourceOffsets[i];
                activeLength = resourceSizes[i];
                found        = true;
                break;
            }
        }

        if (!found) {
            System.out.println("Get File Error: " + name + " Not Found.");
        }
        return found;
    }

    /**
     * Read the .res index from a separate stream (does NOT touch the data array).
     * Called once inside loadResourceData before the main read.
     *
     * Index format:
     *   [1 byte]  entryCount
     *   per entry: [20 bytes] name  [4 bytes] offset  [4 bytes] size
     */
    private static final void loadIndex(String indexFileName) {
        InputStream indexStream = null;

        try {
            Object anchor = new Object();
            indexStream   = anchor.getClass().getResourceAsStream(indexFileName);

            // The entry count is a signed byte, so an index with 128 or more entries produces a
            // negative array size and throws.
            byte entryCount      = (byte) indexStream.read();
            resourceNames        = new String[entryCount];
            resourceOffsets      = new int[entryCount];
            resourceSizes        = new int[entryCount];

            for (int i = 0; i < entryCount; i++) {
                // The names are read as fixed 20-byte fields; the maxLen argument is ignored.
                resourceNames[i]   = readName(indexStream, (byte)20);
                resourceOffsets[i] = readInt(indexStream);
                resourceSizes[i]   = readInt(indexStream);
            }

            indexStream.close();
            System.gc();

        } catch (Exception e) {
            System.out.println("LoadResFile: " + e.toString() + indexFileName);
            try {
                indexStream.close();
            } catch (Exception ignored) {
            }
        }
    }

    // =================================================================
    //  Private byte helpers
    // =================================================================

    /** Read a 20-byte ASCII name, trimming whitespace. */
    private static String readName(InputStream stream, byte maxLen) throws IOException {
        byte[] buf = new byte[20];
        StringBuffer sb = new StringBuffer();

        new DataInputStream(stream).readFully(buf);
        for (int i = 0; i < 20; i++) {
            // Each byte becomes one char, so this only reads single-byte names correctly. Trimming
            // removes padding such as spaces and NULs, since trim drops all characters up to
            // U+0020.
            sb.append((char) buf[i]);
        }
        return sb.toString().trim();
    }

    /** Read a 4-byte little-endian signed int. */
    private static int readInt(InputStream stream) throws IOException {
        byte[] buf = new byte[4];
        new DataInputStream(stream).readFully(buf);

        // The value is little-endian, built from four masked bytes. For example, bytes 0x10 0x27 0
        // 0 give 10000.
        return (buf[3] & 0xff) << 24
             | (buf[2] & 0xff) << 16
             | (buf[1] & 0xff) << 8
             |  buf[0] & 0xff;
    }

    /** Convert a byte array to a trimmed ASCII String. */
    private static String bytesToString(byte[] arr) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < arr.length; i++) {
            sb.append((char) arr[i]);
        }
        return sb.toString().trim();
    }

    // =================================================================
    //  Memory cleanup
    // =================================================================

    /**
     * Drop all cached data references and request GC.
     */
    public static void freeResources() {
        // After this call, every loader fails until loadResourceData runs again.
        resourceNames   = null;
        resourceOffsets = null;
        resourceSizes   = null;
        tilesImageFile  = null;
        tilesDataFile   = null;
        mapDataFile     = null;
        data            = null;

        try {
            System.gc();
            Thread.yield();
            Thread.sleep(500);
        } catch (Exception ex) {
            System.out.println("FreeRes Err: " + ex.toString());
        }
    }
}
