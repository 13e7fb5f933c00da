/*
 * Tests TileMap's public calls on a fresh map for each test. One emulated game is started for the
 * whole class, and its layerImages supply the tile art. assertShowsMap is the check for painting.
 * It paints into an image larger than the view and reads back every pixel. It expects the colour
 * of the tile under each pixel inside the view, and white outside it. Other tests cover failed
 * loads, scroll limits, buffer rebuilds, cell reads and writes, updateTile's slot arithmetic and
 * point layers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TileMap's public calls on the running game, with the test's own level: 30x20 cells whose tile
 * layer (on LAYER_FG) has a colour of its own in each tile, and a point layer (type 4).
 */
public class TileMapTest
{
    static final String LEVEL = "/res/test.jAni";
    static final int VIEW_W = BaseGame.SCREEN_WIDTH;
    static final int VIEW_H = BaseGame.SCREEN_HEIGHT;
    static GameCanvas game;
    TileMap map;

    @BeforeClass
    public static void startGame() throws Exception
    {
        game = Emulator.start().root;
    }

    @Before
    public void loadLevel()
    {
        // Scroll steps of 4 on both axes, a view the size of the screen, and a map at the level's
        // origin.
        map = new TileMap(game, 0, 0, 4, 4, VIEW_W, VIEW_H, GameCanvas.TILE_COUNTS,
                GameCanvas.TILE_COLUMNS, 0);
        // loadLevelAt reports success as true.
        assertTrue(map.loadLevelAt(LEVEL, 0, 0, 0));
    }

    /** Paints the map at (5, 7): the view shows the map from its pixel offset, nothing outside. */
    void assertShowsMap()
    {
        // A mutable MIDP image starts out white, so any pixel the map does not paint stays
        // 0xffffff.
        Image screen = Image.createImage(VIEW_W + 10, VIEW_H + 10);
        map.paint(screen.getGraphics(), 5, 7);
        int[] shown = new int[screen.getWidth() * screen.getHeight()];
        screen.getRGB(shown, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        int[] colours = new int[16];
        for (int tile = 0; tile < 16; tile++)
        {
            // Tile t's cell in the 4-column sheet starts at (t % 4 * 16, t / 4 * 16); tile 6, for
            // example, starts at (32, 16). Its top-left pixel gives the tile's colour.
            colours[tile] = Emulator.pixel(game.layerImages[BaseGame.LAYER_FG], tile % 4 * 16,
                    tile / 4 * 16);
        }
        for (int y = 0; y < screen.getHeight(); y++)
        {
            for (int x = 0; x < screen.getWidth(); x++)
            {
                int expected = 0xffffff;
                if (x >= 5 && y >= 7 && x < 5 + VIEW_W && y < 7 + VIEW_H)
                {
                    // Removing the paint origin and adding the pixel offset gives the map pixel,
                    // and dividing by 16 gives the cell; at offset 4 and x = 20, (4 + 20 - 5) / 16
                    // = 1. Tiles are numbered from 1, hence the -1.
                    expected = colours[map.getTileAt(0, (map.pixelOffset[0] + x - 5) / 16,
                            (map.pixelOffset[1] + y - 7) / 16) - 1];
                }
                int pixel = shown[y * screen.getWidth() + x] & 0xffffff;
                // The assert is called only on a mismatch, so a pass skips building the message
                // for every pixel.
                if (pixel != expected)
                {
                    assertEquals("pixel " + x + "," + y + " at offset " + map.pixelOffset[0] + ","
                            + map.pixelOffset[1], expected, pixel);
                }
            }
        }
    }

    @Test
    public void loadFailsForAMissingResourceAndAStagePastTheCount()
    {
        assertFalse(map.loadLevel("/res/missing.jAni", 0));
        assertFalse(map.loadLevelAt("/res/missing.jAni", 0, 0, 0));
        // The level has one stage, so stage 1 fails. The failed loads above still leave stage 0
        // loadable.
        assertFalse(map.loadLevel(LEVEL, 1));
        assertEquals(1, map.stageCount);
        assertTrue(map.loadLevel(LEVEL, 0));
        assertEquals(30, map.mapWidth);
    }

    @Test
    public void paintShowsTheMapAfterScrollsInEachDirection()
    {
        assertShowsMap();
        // direction, step, scrolls: back and forth across tiles, then to each edge.
        int[][] moves = { { 3, 4, 5 }, { 1, 4, 5 }, { 2, 4, 3 }, { 0, 4, 2 }, { 3, 12, 6 },
                { 1, 12, 4 }, { 2, 4, 9 }, { 0, 4, 7 }, { 3, 16, 30 }, { 1, 16, 30 },
                { 2, 12, 30 }, { 0, 12, 30 } };
        // Directions are 0 up, 1 down, 2 left, 3 right. Net x: 20 - 12 + 72 - 36 = 44. Then 480 to
        // the right clamps at 304, and 360 to the left clamps at 0. Net y: 20 - 8 + 48 - 28 = 32.
        // Then 480 down clamps at 100, and 360 up clamps at 0.
        for (int[] move : moves)
        {
            for (int i = 0; i < move[2]; i++)
            {
                map.scroll(move[1], move[0]);
                assertShowsMap();
            }
        }
        assertEquals(0, map.pixelOffset[0]);
        assertEquals(0, map.pixelOffset[1]);
    }

    @Test
    public void buffersRedrawAtTheCurrentView()
    {
        // 20 pixels right, then 36 pixels down.
        map.scroll(20, 3);
        map.scroll(36, 1);
        map.releaseBuffer();
        assertShowsMap();
        map.redrawBuffer();
        assertShowsMap();
        map.rebuildBuffer();
        assertShowsMap();
        // Five tiles of 16 pixels give an x offset of 80.
        map.setViewOffset(5, 3);
        assertEquals(80, map.pixelOffset[0]);
        assertShowsMap();
    }

    @Test
    public void scrollStepsStopAtTheMapEdges()
    {
        // 480x320 pixels in a 176x220 view: 304 across, 100 down.
        map.setScrollStepX(12);
        map.setScrollStepY(15);
        // 25 steps of 12 give 300, so the next step can move only 4, to 304. After that it moves
        // 0.
        for (int i = 0; i < 25; i++)
        {
            assertEquals(12, map.scrollByStep(3));
        }
        assertEquals(4, map.scrollByStep(3));
        assertEquals(0, map.scrollByStep(3));
        for (int i = 0; i < 6; i++)
        {
            // Six steps of 15 give 90, so the next step moves 10, to 100. Scrolling up 7 then
            // leaves 93. Direction 4 is none of the four and moves nothing.
            assertEquals(15, map.scrollByStep(1));
        }
        assertEquals(10, map.scrollByStep(1));
        assertEquals(0, map.scrollByStep(1));
        assertEquals(7, map.scroll(7, 0));
        assertEquals(0, map.scrollByStep(4));
        assertEquals(304, map.pixelOffset[0]);
        assertEquals(93, map.pixelOffset[1]);
    }

    @Test
    public void tilesOnAndOffTheMap()
    {
        assertEquals(1, map.getTileAt(0, 0, 0));
        // Cells off the 30x20 map, and any cell of layer 1, the point layer, read as EMPTY_TILE.
        // (29, 19) is the last cell.
        assertEquals(TileMap.EMPTY_TILE, map.getTileAt(0, -1, 0));
        assertEquals(TileMap.EMPTY_TILE, map.getTileAt(0, 30, 0));
        assertEquals(TileMap.EMPTY_TILE, map.getTileAt(0, 0, 20));
        assertEquals(TileMap.EMPTY_TILE, map.getTileAt(1, 0, 0));
        map.setTileAt(0, 29, 19, (byte) 7);
        assertEquals(7, map.getTileAt(0, 29, 19));
    }

    @Test
    public void updateTileReplacesTheGivenCellAfterAScroll()
    {
        // 64 pixels right and 48 down: the buffer's slots start at 3 and 2 of 12 and 15.
        for (int i = 0; i < 16; i++)
        {
            map.scroll(4, 3);
        }
        map.scroll(8, 1);
        map.scroll(8, 1);
        map.scroll(16, 1);
        map.scroll(16, 1);
        assertEquals(3, map.cellOrigin[0]);
        assertEquals(2, map.cellOrigin[1]);
        // The first two arguments are counted from cellOrigin: 3 + 2 and 2 + 3 give cell (5, 5).
        // Element 0 of the result holds the tile that was there before. Likewise 3 + 9 and 2 + 1
        // give cell (12, 3) below.
        assertEquals(map.getTileAt(0, 5, 5), map.updateTile(2, 3, 0, 1)[0]);
        assertEquals(1, map.getTileAt(0, 5, 5));
        // The slot past the buffer's last column wraps to its first.
        assertEquals(map.getTileAt(0, 12, 3), map.updateTile(9, 1, 0, 1)[0]);
        assertEquals(1, map.getTileAt(0, 12, 3));
        // The repaint after both updates must show the new tiles.
        assertShowsMap();
    }

    @Test
    public void pointLayersGiveTheirImageAndPoints()
    {
        // Layer 1, the point layer, draws on LAYER_FX and gives its points as rows of three. Tile
        // layer 0 has no such image and no points.
        assertEquals(BaseGame.LAYER_FX, map.getLayerImageIndex(1));
        assertArrayEquals(new int[][] { { 10, 200, 255 }, { 0, 128, 7 } }, map.getLayerPoints(1));
        assertEquals(-1, map.getLayerImageIndex(0));
        assertNull(map.getLayerPoints(0));
    }
}
