import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile map read from a binary level resource and drawn through a wrap-around off-screen buffer a
 * little larger than the view, so scrolling only redraws the row or column coming into view.
 */
public class TileMap
{
    private SpriteAnimator game;
    // Constants for indexing into two-dimensional arrays.
    static final int AXIS_X                         = 0;
    static final int AXIS_Y                         = 1;

    // The size in pixels of the tiles in this map.
    public static int[]  tileSize                   = new int[2];

    // Zero value used for resets and the base layer index.
    private static final int FLAG_NONE              = 0;

    // Index containing the correct image to use for each map layer.
    private int[]        layerImageIndex;

    // Number of tiles in each layer image.
    private int[]        tileCounts;

    // Size of the display.
    public int[]         viewSize                   = new int[2];

    // Size of the whole map in pixels.
    public int[]          mapSizePixels              = new int[2];

    // Off-screen image holding the visible part of the map.
    private Image        buffer;

    // Scroll step in pixels on each axis.
    public int[]         scrollStep                = new int[2];

    // The number of tiles held in the view buffer.
    public int[]         bufferTiles               = new int[2];

    // The first tile on each axis in the view buffer.
    private int[]        bufferStart                = new int[2];

    // The index of the cell at the top-left for the in-memory section of the
    // map.
    public int[]          cellOrigin                 = new int[2];

    // Pixel position of the view within the map.
    public int[]          pixelOffset                = new int[2];

    // Offset between the top-left pixel in the buffer section of memory and the
    // simulated view offset.
    private int[]          subTileOffset              = new int[2];

    // State of the tile buffer in each direction.
    private int[]         moveState                  = new int[2];
    // Position of each tile within the layer images.
    private int[][][]    tileCoords;
    private static final int LAYER_ANIM = 3;

    private static final int LAYER_MAX              = 7;

    // Number of tile columns in each layer image.
    private static int[] tileColumns;
    // Tile images cut out of the background layer image.
    private Image[] tileImages;
    // Tile motion types.
    static final int DIR_NONE = 0;
    static final int DIR_RIGHT = 1;
    static final int DIR_UP = 2;
    static final int DIR_DOWN = 3;
    /**
     * Indexed [layer][row][column], with layerCount + extraLayers slots; the extra slots stay null.
     * Tile values from 1 up are 1-based tile numbers, while 0 and EMPTY_TILE draw nothing.
     */
    private byte[][][] tileData;
    private byte[] layerType;
    public int layerCount;
    public int mapWidth;
    public int mapHeight;
    public int extraLayers;
    public  int stageCount;
    private boolean loaded = false;
    private int stage = -1;
    /**
     * getTileAt returns this for cells outside the map and for layers whose type is not 0 or 1.
     */
    public static final byte EMPTY_TILE = -127;

    // Motion states for the tile scroller.
    static final int MOVE_NONE = 0;
    static final int MOVE_LEFT = 1;
    static final int MOVE_UP = 2;
    static final int MOVE_DOWN = 3;
    static final int MOVE_STOP = 4;
    /**
     * Per instance, while headerTable is static, so each new instance reads the header table again
     * on its first load.
     */
    boolean resourcesRead = false;
    public static short headerTable[][];
    public static short spriteTable[][];
    public static short layoutTable[][];
    public static int[] layerValues;

    /**
     * Tile map drawn through a scrolling view buffer.
     * 
     * @param game reference to main game object
     * @param cellX first cell column shown in the view
     * @param cellY first cell row shown in the view
     * @param stepX scroll step in pixels on the x axis
     * @param stepY scroll step in pixels on the y axis
     * @param viewWidth width of the window in pixels
     * @param viewHeight height of the window in pixels
     * @param counts number of tiles in each layer image
     * @param columns number of tile columns in each layer image
     * @param extraLayers extra layer slots reserved in the tile data
     */
    public TileMap(SpriteAnimator game, int cellX, int cellY, int stepX, int stepY,
            int viewWidth, int viewHeight, int[] counts, int[] columns, int extraLayers) {
        this.game = game;

        cellOrigin[AXIS_X] = cellX;
        cellOrigin[AXIS_Y] = cellY;

        scrollStep[AXIS_X] = stepX;
        scrollStep[AXIS_Y] = stepY;

        viewSize[AXIS_X] = viewWidth;
        viewSize[AXIS_Y] = viewHeight;

        tileCounts = counts;

        // Static, so constructing another TileMap changes the columns used by existing ones.
        tileColumns = columns;
        // readLevelFile adds this to layerCount when sizing tileData.
        this.extraLayers = extraLayers;
    }

    /**
     * Position of each tile in its layer image, row-major with tileColumns tiles per row: with
     * 16x16 tiles and 8 columns, tile 10 sits at (32, 16). A zero layerCount throws inside the
     * try, so false is returned.
     */
    private boolean initTileCoords()
    {
        // Initialise the tile coordinate map for the tiles of each layer image.
        try
        {
            tileCoords = new int[layerCount][][];
            tileCoords[FLAG_NONE] = new int[tileCounts[FLAG_NONE]][2];
            for (int idx = 0; idx < tileCounts[FLAG_NONE]; idx++)
            {
                tileCoords[FLAG_NONE][idx][AXIS_X] = tileSize[AXIS_X]
                        * (idx % tileColumns[FLAG_NONE]);
                tileCoords[FLAG_NONE][idx][AXIS_Y] = tileSize[AXIS_Y]
                        * (idx / tileColumns[FLAG_NONE]);
            }

            // Initialise the tile coordinates of the other layers. Anything
            // that is not a layer of type 1 will have the entry left as null.
            for (int layer = FLAG_NONE + 1; layer < layerCount; layer++)
            {
                // Only layers of type 1 are drawn from their layer image.
                if (layerType[layer] == 1)
                {
                    // Make sure the correct image is loaded, and then set the
                    // data for the memory structure.
                    game.loadLayer(layerImageIndex[layer]);
                    tileCoords[layer] = new int[tileCounts[layer]][2];
                    for (int idx = 0; idx < tileCounts[layer]; idx++)
                    {
                        tileCoords[layer][idx][AXIS_X] = tileSize[AXIS_X]
                                * (idx % tileColumns[layer]);
                        tileCoords[layer][idx][AXIS_Y] = tileSize[AXIS_Y]
                                * (idx / tileColumns[layer]);
                    }
                }
            }
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Cuts each background tile into its own image so drawCell needs no clip for it. Drawing at
     * (-col, -row) puts the wanted tile at the origin.
     */
    private boolean loadTileImages()
    {
        // Cut every tile of the background layer image into its own image.
        try
        {
            game.loadLayer(layerImageIndex[FLAG_NONE]);
            tileImages = new Image[tileCounts[FLAG_NONE]];
            for (int idx = 0; idx < tileCounts[FLAG_NONE] ; idx++)
            {
                // Calculate the coordinates within the tilemap to get the image
                // from.
                int row = (idx / tileColumns[FLAG_NONE]) * tileSize[AXIS_Y];
                int col = (idx % tileColumns[FLAG_NONE]) * tileSize[AXIS_X];
                tileImages[idx] = Image.createImage(tileSize[AXIS_X],
                        tileSize[AXIS_Y]);
                tileImages[idx].getGraphics().drawImage(
                        game.layerImages[layerImageIndex[FLAG_NONE]], -col, -row,
                        Graphics.TOP | Graphics.LEFT);
            }
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    private boolean initTiles()
    {
        // Initialise the initial state of the tile motion.
        moveState[AXIS_X] = MOVE_NONE;
        moveState[AXIS_Y] = MOVE_NONE;
        // The && skips building coordinates when cutting the tile images fails.
        return loadTileImages() && initTileCoords();
    }

    /**
     * Instantly destroy the buffer used when rendering this scrolling tile map.
     * This will free some memory up for other uses.
     */
    public void releaseBuffer()
    {
        buffer = null;
    }

    /**
     * Create a new off-screen image that represents part of the map.
     */
    public void createBuffer()
    {
        // While an axis is at rest its last buffer column or row is left undrawn, and shiftBuffer
        // fills it once motion away from the origin starts. subTileOffset is kept.
        bufferStart[AXIS_X] = FLAG_NONE;
        bufferStart[AXIS_Y] = FLAG_NONE;
        buffer = Image.createImage(bufferTiles[AXIS_X] * tileSize[AXIS_X],
                bufferTiles[AXIS_Y] * tileSize[AXIS_Y]);
        drawTiles(buffer, 0, 0, cellOrigin[AXIS_X], cellOrigin[AXIS_Y],
                (moveState[AXIS_X] == MOVE_NONE) ? bufferTiles[AXIS_X] - 1
                        : bufferTiles[AXIS_X],
                (moveState[AXIS_Y] == MOVE_NONE) ? bufferTiles[AXIS_Y] - 1
                        : bufferTiles[AXIS_Y]);
    }

    /**
     * Redraw the original buffer image that represents part of the map.
     */
    public void redrawBuffer()
    {
        // Reuses the existing image, so buffer must already exist.
        bufferStart[AXIS_X] = FLAG_NONE;
        bufferStart[AXIS_Y] = FLAG_NONE;
        drawTiles(buffer, 0, 0, cellOrigin[AXIS_X], cellOrigin[AXIS_Y],
                (moveState[AXIS_X] == MOVE_NONE) ? bufferTiles[AXIS_X] - 1
                        : bufferTiles[AXIS_X],
                (moveState[AXIS_Y] == MOVE_NONE) ? bufferTiles[AXIS_Y] - 1
                        : bufferTiles[AXIS_Y]);
    }

    /**
     * Initialise the tile map using a binary file.
     * 
     * @param mapFile - the name of the file containing binary tile map data
     * @param stage - the index of the stage to read from the file
     */
    public boolean loadLevel(String mapFile, int stage)
    {
        // Check both the file data and the tiles are ok.
        return (readLevelFile(mapFile, stage) && initTiles());
    }

    /**
     * The first cell shown, cellX and cellY, is stored in cellOrigin. The view is reset even if
     * loading fails; the result reports only the load.
     */
    public boolean loadLevelAt(String currentFile, int stage,int cellX, int cellY)
    {
        boolean res = (readLevelFile(currentFile, stage) && initTiles());
        setViewOffset(cellX, cellY);
        return res;
    }

    /**
     * Draw tiles at a specified coordinate.
     */
    public void drawTiles(Image img, int startX, int startY,
            int cellX, int cellY, int sectionColumns, int sectionRows)
    {
        // A zero or negative count draws nothing. Cell (cellX + x, cellY + y) lands at startX + x
        // * tile width.
        if ((sectionColumns == FLAG_NONE) || (sectionRows == FLAG_NONE))
        {
            return;
        }
        for (int y = 0; y < sectionRows; y++)
        {
            for (int x = 0; x < sectionColumns; x++)
            {
                drawCell(img, cellX + x, cellY + y, startX + (x * tileSize[AXIS_X]),
                        startY + (y * tileSize[AXIS_Y]));
            }
        }
    }

    /**
     * Draw the contents of one map cell.
     * 
     * @param screenBuffer - image to draw the cell into
     * @param cellX - the column of the cell in the map
     * @param cellY - the row of the cell in the map
     * @param startX - the x coordinate to draw the cell at
     * @param startY - the y coordinate to draw the cell at
     */
    public void drawCell(Image screenBuffer, int cellX,
            int cellY, int startX, int startY)
    {
        // Value n uses entry n - 1 of tileImages or tileCoords. Foreground layers are skipped only
        // when every one reads 0 here; a layer not of type 0 or 1 reads EMPTY_TILE, not 0, so it
        // always sends the cell down the first branch.
        int layer = FLAG_NONE;
        boolean emptyTile = true;
        Graphics g = screenBuffer.getGraphics();
        
        for (int lc = 1; lc < layerCount; lc++)
        {
            emptyTile &= getTileAt(lc, cellX, cellY) == 0;
        }
        if (!emptyTile)
        {

            if (getTileAt(FLAG_NONE, cellX, cellY) != EMPTY_TILE && getTileAt(FLAG_NONE, cellX, cellY)!= 0
                    && layerType[FLAG_NONE] == 1) {
                g.drawImage(tileImages[getTileAt(FLAG_NONE, cellX, cellY) - 1], startX,
                        startY, Graphics.TOP | Graphics.LEFT);
            }
            // Level has foreground tiles to draw too
            for (layer = 1; layer < layerCount; layer++) {
                if (getTileAt(layer, cellX, cellY) != EMPTY_TILE && getTileAt(layer, cellX, cellY)!= 0
                        && layerType[layer] == 1) {
                    // Limits the whole layer image to this cell. getGraphics returns a new
                    // Graphics on each call, so the clip ends with this call.
                    g.setClip(startX, startY, tileSize[AXIS_X], tileSize[AXIS_Y]);
                    g.drawImage(game.layerImages[layerImageIndex[layer]], startX
                            - tileCoords[layer][getTileAt(layer, cellX, cellY) - 1][AXIS_X], startY
                            - tileCoords[layer][getTileAt(layer, cellX, cellY) - 1][AXIS_Y],
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        else
        {
            if (getTileAt(FLAG_NONE, cellX, cellY) != EMPTY_TILE && getTileAt(FLAG_NONE, cellX, cellY)!= 0
                    && layerType[FLAG_NONE] == 1)
            {
                // Only draw static background tiles when foreground layers have
                // nothing to draw in this position
                g.drawImage(tileImages[getTileAt(FLAG_NONE, cellX, cellY) - 1], startX,
                        startY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Set the position of the tile map to display when drawing it.
     * 
     * @param cellX - the column of the first cell shown
     * @param cellY - the row of the first cell shown
     */
    public void setViewOffset(int cellX, int cellY)
    {
        // Motion is cleared so the rebuilt buffer starts at rest.
        cellOrigin[AXIS_X] = cellX;
        cellOrigin[AXIS_Y] = cellY;
        moveState[AXIS_X] = MOVE_NONE;
        moveState[AXIS_Y] = MOVE_NONE;
        rebuildBuffer();
    }

    /**
     * Sizes the buffer to the whole tiles covering the view plus one, or plus two when a partial
     * tile remains: with 16-pixel tiles, 176 wide gives 11 + 1 = 12 and 220 high gives 13 + 2 =
     * 15. A new image is made on every call.
     */
    public void rebuildBuffer()
    {
        bufferTiles[AXIS_X] = (viewSize[AXIS_X] / tileSize[AXIS_X]);
        bufferTiles[AXIS_Y] = (viewSize[AXIS_Y] / tileSize[AXIS_Y]);
        // Include partial tiles into the buffer if a perfect fit was
        // not obtained.
        if (tileSize[AXIS_X] * bufferTiles[AXIS_X] < viewSize[AXIS_X])
        {
            bufferTiles[AXIS_X] = bufferTiles[AXIS_X] + 2;
        } else
        {
            bufferTiles[AXIS_X] = bufferTiles[AXIS_X] + 1;
        }
        if (tileSize[AXIS_Y] * bufferTiles[AXIS_Y] < viewSize[AXIS_Y])
        {
            bufferTiles[AXIS_Y] = bufferTiles[AXIS_Y] + 2;
        } else
        {
            bufferTiles[AXIS_Y] = bufferTiles[AXIS_Y] + 1;
        }
        bufferStart[AXIS_X] = FLAG_NONE;
        bufferStart[AXIS_Y] = FLAG_NONE;
        subTileOffset[AXIS_X] = FLAG_NONE;
        subTileOffset[AXIS_Y] = FLAG_NONE;

        // Assume the initial position of the screen.
        pixelOffset[AXIS_X] = cellOrigin[AXIS_X] * tileSize[AXIS_X];
        pixelOffset[AXIS_Y] = cellOrigin[AXIS_Y] * tileSize[AXIS_Y];
        buffer = Image.createImage(bufferTiles[AXIS_X] * tileSize[AXIS_X],
                bufferTiles[AXIS_Y] * tileSize[AXIS_Y]);
        drawTiles(buffer, 0, 0, cellOrigin[AXIS_X], cellOrigin[AXIS_Y],
                bufferTiles[AXIS_X] - 1, bufferTiles[AXIS_Y] - 1);
    }

    /**
     * Directions: 0 up and 1 down on the y axis, 2 left and 3 right on the x axis; 0 and 2 go
     * towards the map origin. The buffer is a ring whose slot bufferStart holds cell cellOrigin.
     * moveState is 0 at rest, 1 after a crossing towards the origin, 2 after moving away.
     */
    private void shiftBuffer(Image bufferImg, int delta,
            int direction)
    {
        boolean updateBuffer = false;

        // Directions 0 and 1 move along the y axis, 2 and 3 along the x axis.
        int axis = (direction == 0 || direction == 1) ? AXIS_Y
                : AXIS_X;

        // Directions 0 and 2 move towards the map origin.
        int directionFlag = (direction == 0 || direction == 2) ? -1
                : 1;

        // Update the simulated sub-tile offset for the display.
        subTileOffset[axis] += (delta * directionFlag);

        // Detect cases where the sub-tile offset has passed a tile boundary
        // and the buffer needs to move on by a tile.
        boolean crossed = (directionFlag == 1)
                ? (subTileOffset[axis] >= 0 && moveState[axis] == 1)
                        || subTileOffset[axis] > tileSize[axis]
                : (subTileOffset[axis] < 0 && moveState[axis] != 1)
                        || subTileOffset[axis] < -tileSize[axis];
        // With 16-pixel tiles and 4-pixel steps right from rest, the offset runs 4, 8, 12, 16, 20;
        // at 20 the tile is crossed, cellOrigin and bufferStart advance and the offset drops to 4.
        if (crossed)
        {
            moveState[axis] = (directionFlag == 1) ? 2 : 1;
            updateBuffer = true;
            bufferStart[axis] += directionFlag;
            cellOrigin[axis] += directionFlag;
            if (bufferStart[axis] < 0)
            {
                bufferStart[axis] = bufferTiles[axis] - 1;
            } else if (bufferStart[axis] == bufferTiles[axis])
            {
                bufferStart[axis] = 0;
            }

            // Keep the sub-tile offset within one tile.
            if (subTileOffset[axis] < -tileSize[axis])
            {
                subTileOffset[axis] += tileSize[axis];
            } else if (subTileOffset[axis] > tileSize[axis])
            {
                subTileOffset[axis] -= tileSize[axis];
            }
        }
        // The first move away from the origin at rest fills the undrawn last row or column without
        // advancing cellOrigin.
        if ((direction == 1 || direction == 3)
                && subTileOffset[axis] > 0
                && moveState[axis] == 0)
        {
            moveState[axis] = 2;
            updateBuffer = true;
        }

        if (updateBuffer)
        {
            int bufferCoord, mapY, bufferX, mapX, bufferY;
            // Moving away redraws the slot before bufferStart, wrapping to the last (bufferStart 0
            // with 12 slots gives 11); moving towards the origin redraws slot bufferStart.
            int axisFlag = ((direction == 1 || direction == 3) ? -1 : 0);
            bufferCoord = bufferStart[axis] + axisFlag;
            if (bufferCoord < 0)
            {
                bufferCoord = bufferTiles[axis] - 1;
            }
            // Redraw the new row or column in two sections, either side of
            // the wrap point in the buffer.
            bufferX = (direction < 2) ? 0 : bufferCoord * tileSize[AXIS_X];
            bufferY = (direction < 2) ? bufferCoord * tileSize[AXIS_Y] : 0;
            mapX = (direction < 2)
                    ? cellOrigin[AXIS_X] + bufferTiles[AXIS_X] - bufferStart[AXIS_X]
                    : cellOrigin[AXIS_X] + ((direction < 3) ? 0 : bufferTiles[AXIS_X] - 1);
            mapY = (direction < 2)
                    ? cellOrigin[AXIS_Y] + ((direction < 1) ? 0 : bufferTiles[AXIS_Y] - 1)
                    : cellOrigin[AXIS_Y] + bufferTiles[AXIS_Y] - bufferStart[AXIS_Y];
            int gapWidth = (direction < 2) ? bufferStart[AXIS_X] : 1;
            int gapHeight = (direction < 2) ? 1 : bufferStart[AXIS_Y];
            drawTiles(bufferImg, bufferX, bufferY, mapX, mapY,
                    gapWidth, gapHeight);
            bufferX = (direction < 2) ? 
                    bufferStart[AXIS_X] * tileSize[AXIS_X] : 
                        bufferCoord * tileSize[AXIS_X];
            bufferY = (direction < 2) ? 
                    bufferCoord * tileSize[AXIS_Y] : 
                        bufferStart[AXIS_Y] * tileSize[AXIS_Y];
            // Find the coordinate in the map to get the new tiles at.
            mapX = (direction < 3) ? 
                    cellOrigin[AXIS_X] : cellOrigin[AXIS_X] + bufferTiles[AXIS_X] - 1;
            mapY = (direction < 1) ? 
                    cellOrigin[AXIS_Y] : (direction < 2) ? 
                        cellOrigin[AXIS_Y] + bufferTiles[AXIS_Y] - 1 : cellOrigin[AXIS_Y];
            gapWidth = (direction < 2) ? 
                            (bufferTiles[AXIS_X] - bufferStart[AXIS_X]) : 1;
            gapHeight = (direction < 2) ? 
                            1 : (bufferTiles[AXIS_Y] - bufferStart[AXIS_Y]);
            drawTiles(bufferImg, bufferX, bufferY, mapX, mapY,
                    gapWidth, gapHeight);
        }
    }

    /**
     * Paint the background tile map based on its current state.
     */
    public void paint(Graphics g, int startX, int startY)
    {
        // Check if a buffer has been set up or not.
        if (buffer == null)
        {
            createBuffer();
        }
        // The buffer is drawn four times, a whole buffer width or height apart, so the wrapped
        // pieces join. With 12 tiles of 16 pixels, bufferStart 3 and offset 4, columns land at
        // startX - 52 and startX + 140. The clip stays on the caller's Graphics.
        g.setClip(startX, startY, viewSize[AXIS_X], viewSize[AXIS_Y]);

        // Tile plotting offset.
        int pX = (subTileOffset[AXIS_X] >= FLAG_NONE) ? FLAG_NONE : 1;
        // A negative sub-tile offset shifts the copies by one more tile.
        int pY = (subTileOffset[AXIS_Y] >= FLAG_NONE) ? FLAG_NONE : 1;
        /* Draw the tile map. */
        // Top left corner.
        g.drawImage(buffer,
                startX - ((bufferStart[AXIS_X] + pX) * tileSize[AXIS_X])
                        - subTileOffset[AXIS_X],
                startY - ((bufferStart[AXIS_Y] + pY) * tileSize[AXIS_Y])
                        - subTileOffset[AXIS_Y], Graphics.TOP | Graphics.LEFT);
        // Top right corner.
        g.drawImage(buffer, startX
                + (((bufferTiles[AXIS_X] - bufferStart[AXIS_X]) - pX) * tileSize[AXIS_X])
                - subTileOffset[AXIS_X], startY
                - ((bufferStart[AXIS_Y] + pY) * tileSize[AXIS_Y]) - subTileOffset[AXIS_Y],
                Graphics.TOP | Graphics.LEFT);
        // Bottom left corner.
        g.drawImage(buffer, startX - ((bufferStart[AXIS_X] + pX) * tileSize[AXIS_X])
                - subTileOffset[AXIS_X], startY
                + (((bufferTiles[AXIS_Y] - bufferStart[AXIS_Y]) - pY) * tileSize[AXIS_Y])
                - subTileOffset[AXIS_Y], Graphics.TOP | Graphics.LEFT);
        // Bottom right corner.
        g.drawImage(buffer, startX
                + (((bufferTiles[AXIS_X] - bufferStart[AXIS_X]) - pX) * tileSize[AXIS_X])
                - subTileOffset[AXIS_X], startY
                + (((bufferTiles[AXIS_Y] - bufferStart[AXIS_Y]) - pY) * tileSize[AXIS_Y])
                - subTileOffset[AXIS_Y], Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Scroll the tile map by the step set for the axis of the given direction.
     * 
     * @param scrollDirection - the direction of where to scroll the map in
     * @return the number of pixels that was scrolled
     */
    public int scrollByStep(int scrollDirection)
    {
        // Directions 0 and 1 scroll vertically, 2 and 3 horizontally.
        if ((scrollDirection == 0) || (scrollDirection == 1))
        {
            return scroll(scrollStep[AXIS_Y], scrollDirection);
        } else if ((scrollDirection == 2) || (scrollDirection == 3))
        {
            return scroll(scrollStep[AXIS_X], scrollDirection);
        }
        // Any other direction code returns 0 without moving.
        return 0;
    }

    /**
     * Scroll the tile map within its own defined boundary.
     * 
     * @param max - the number of pixels to scroll
     * @param direction - the direction of where to scroll the map in
     * @return the number of pixels that was scrolled
     */
    public int scroll(int max, int direction)
    {
        // Axis that is going to be scrolled in the buffer.
        int axis = (direction == 0 || direction == 1) ? AXIS_Y
                : AXIS_X;
        // Modifying factor for pixel value.
        int adj = ((direction == 0) || (direction == 2)) ? -1 : 1;
        // Boolean to indicate we can still scroll within the boundary.
        boolean bValid = (direction == 1 || direction == 3) ? (pixelOffset[axis]
                + viewSize[axis] < mapSizePixels[axis] - max)
                : (pixelOffset[axis] > max);
        boolean bClosed = (direction == 1 || direction == 3) ? (pixelOffset[axis]
                + viewSize[axis] == mapSizePixels[axis])
                : (pixelOffset[axis] == 0);
        // A full step is taken only if the view stays inside the map; otherwise it stops at the
        // edge. With a 640-pixel map, 176-pixel view, offset 460 and step 8, it moves 4 to 464.
        if (bValid)
        {
            // We can still scroll within the boundary yet.
            shiftBuffer(buffer, max, direction);
            pixelOffset[axis] += (adj * max);
            return max;
        } else if (bClosed)
        {
            // We have reached the boundary of the map which is not allowed to
            // be scrolled.
            return 0;
        } else
        {
            // We need to adjust the scroll to fit within the boundary.
            if (adj == 1)
            {
                // Scroll away from the map origin.
                int step = (mapSizePixels[axis] - pixelOffset[axis]) - (viewSize[axis]);
                shiftBuffer(buffer, step, direction);
                pixelOffset[axis] = mapSizePixels[axis] - viewSize[axis];
                return step;
            } else if (adj == -1)
            {
                // Scroll towards the map origin.
                int step = pixelOffset[axis];
                shiftBuffer(buffer, step, direction);
                pixelOffset[axis] = 0;
                return step;
            }
        }
        return 0;
    }

    /**
     * Set X-axis scroll step.
     */
    public void setScrollStepX(int stepX)
    {
        scrollStep[AXIS_X] = stepX;
    }

    /**
     * Set Y-axis scroll step.
     */
    public void setScrollStepY(int stepY)
    {
        scrollStep[AXIS_Y] = stepY;
    }

    public void setStage(int stage)
    {
        this.stage = stage;
    }

    /**
     * The view-relative cell is offset by bufferStart to find its slot, wrapping at bufferTiles;
     * that slot is repainted and layer 0 at cellOrigin plus the cell is overwritten. The last
     * buffer column and row give null. tileNo 0 or less leaves the slot white, as a new mutable
     * image starts. Index 0 of the result holds the replaced tile; the rest stay 0.
     */
    public byte[] updateTile(int cellX, int cellY, int layerNo, int tileNo)
    {
        byte[] returnVal = null;
        if (cellX < (bufferTiles[AXIS_X] - 1) && cellY < (bufferTiles[AXIS_Y] - 1))
        {
            int slotX = cellX + bufferStart[AXIS_X];
            if (slotX >= bufferTiles[AXIS_X])
            {
                slotX -= bufferTiles[AXIS_X];
            }
            int slotY = cellY + bufferStart[AXIS_Y];
            if (slotY >= bufferTiles[AXIS_Y])
            {
                slotY -= bufferTiles[AXIS_Y];
            }
            Image img = Image.createImage(tileSize[AXIS_X],
                    tileSize[AXIS_Y]);
            if (tileNo > 0)
            {
                img.getGraphics().drawImage(
                        game.layerImages[layerImageIndex[layerNo]],
                        -tileCoords[layerNo][tileNo - 1][AXIS_X],
                        -tileCoords[layerNo][tileNo - 1][AXIS_Y], Graphics.TOP | Graphics.LEFT);
            }
            buffer.getGraphics().drawImage(img, slotX * tileSize[AXIS_X],
                    slotY * tileSize[AXIS_Y], Graphics.TOP | Graphics.LEFT);
            returnVal = new byte[layerCount];
            // Return the previous background layer tile.
            returnVal[FLAG_NONE] = getTileAt(FLAG_NONE, this.cellOrigin[AXIS_X]
                    + cellX, this.cellOrigin[AXIS_Y] + cellY);
            setTileAt(FLAG_NONE, this.cellOrigin[AXIS_X] + cellX, this.cellOrigin[AXIS_Y]
                    + cellY, (byte) tileNo);
        }
        return returnVal;
    }

    /**
     * Format: a count byte, then per row a length byte and that many big-endian shorts. Both bytes
     * are signed, so a value above 127 throws NegativeArraySizeException.
     */
    short[][] readShortTable(DataInputStream is) throws Exception
    {
        byte count =  is.readByte();
        short [][] shortTable = new short[count][];
        for(int i=0; i < count ; i++)
        {
            byte size =  is.readByte();
            short innerTable[] = new short[size];
            shortTable[i] =innerTable;
            for(int j=0; j < size ; j++)
            {
                innerTable[j]= is.readShort();
            }
        }
        return shortTable;
    }



    /**
     * Get the image index of the given layer.
     * 
     * @param layer - the index of the layer to get the image index of
     * @return image index of the layer or -1 if the layer specified is not a
     *         layer of type 4
     */
    public int getLayerImageIndex(int layer)
    {
        if (layerType[layer] != 4)
            return -1;

        return layerImageIndex[layer];
    }

    /**
     * Get the points for the given layer.
     * 
     * @param layer - the index of the layer to get the points data of
     * @return a two-dimensional array of points (and offsets) or null if the
     *         layer is not a layer of type 4
     */
    public int[][] getLayerPoints(int layer)
    {
        if (layerType[layer] != 4)
            return null;
        // Each row is one point of three bytes read unsigned, 0 to 255; a shorter row throws.
        int[][] points = new int[tileData[layer].length][3];
        for (int i = 0; i < tileData[layer].length; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                // Make sure to cast into unsigned byte value before returning.
                points[i][j] = tileData[layer][i][j] & 0xff;
            }
        }
        return points;
    }

    public byte getTileAt(int layer, int cellX, int cellY)
    {
        byte value = EMPTY_TILE;
        // Check boundary
        if (layer < layerCount && cellX < mapWidth && cellY < mapHeight
                && cellX > -1 && cellY > -1
                && (layerType[layer] == FLAG_NONE || layerType[layer] == 1))
        {
            value = tileData[layer][cellY][cellX];
        }
        return value;
    }

    /**
     * No range check; an out-of-range cell or layer throws ArrayIndexOutOfBoundsException.
     */
    public void setTileAt(int layer, int cellX, int cellY, byte tileNo)
    {
        tileData[layer][cellY][cellX] = tileNo;
    }


    /**
     * Layout: an int length, the header table (skipped after this instance's first load), a
     * stage-count byte, tile width and height, per-stage ints, then the stage. A missing resource
     * makes the first read throw, which returns false.
     */
    private boolean readLevelFile(String levelFile, int stage)
    {
        loaded = false;
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(levelFile));
        try
        {
            int recLen = dis.readInt();
            if(!resourcesRead)
            {
                headerTable = readShortTable(dis);
                resourcesRead = true;
            }
            else
            {
                dis.skip(recLen);
            }
            stageCount = dis.readByte();
            
            // A stage at or above stageCount reads nothing more and leaves loaded false.
            if (stage < stageCount)
            {
                // tileSize is static, so this changes it for every TileMap.
                tileSize[AXIS_X] = dis.readShort();
                tileSize[AXIS_Y] = dis.readShort();
                // Reads stage + 1 ints and skips as many bytes as the last gives; stage 2 uses the
                // third, and a negative stage still reads one.
                do
                {
                    recLen = dis.readInt();
                    stage--;
                }
                while (stage >= FLAG_NONE);
                if(recLen > 0)
                {
                    dis.skip(recLen);
                }
                layerCount = dis.readByte();
                mapWidth = dis.readShort();
                mapHeight = dis.readShort();
                // 40 cells of 16 pixels give a 640-pixel map.
                mapSizePixels[AXIS_X] = mapWidth * tileSize[AXIS_X];
                mapSizePixels[AXIS_Y] = mapHeight * tileSize[AXIS_Y];
                // Each layer of the game has its own two-dimensional array
                // representing the coordinates of all the tiles of that
                // particular tile map.
                tileData = new byte[layerCount + extraLayers][][];
                layerType = new byte[layerCount];
                layerImageIndex = new int[layerCount];
                for (int i=0; i < layerCount ; i++)
                {
                    // Per layer: type byte, image index byte, column and row shorts, then the tile
                    // bytes row by row.
                    layerType[i] = dis.readByte();
                    layerImageIndex[i] = dis.readByte();
                    short bCols = dis.readShort();
                    short bRows = dis.readShort();
                    tileData[i] = new byte[bRows][];
                    for (int j = 0; j < bRows; j++)
                    {
                        tileData[i][j] = new byte[bCols];
                        for (int k = 0; k < bCols; k++)
                        {
                            tileData[i][j][k] = dis.readByte();
                        }
                    }
                }
                // These static tables are replaced on every successful stage load.
                spriteTable = readShortTable(dis);
                layoutTable = readShortTable(dis);
                
                loaded = true;
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
                try
                {
                    dis.close();
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
        }
        return loaded;
    }
}
