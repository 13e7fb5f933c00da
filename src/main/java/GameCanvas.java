import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game: shows stage 0 of the level full screen and scrolls it while a direction key is held.
 */
public class GameCanvas extends SpriteAnimator
{
    // Scroll step in pixels on each axis.
    static final int SCROLL_STEP = 8;

    // Number of tiles in each layer image, and their columns.
    static final int[] TILE_COUNTS = { 16 };
    static final int[] TILE_COLUMNS = { 4 };

    // The level shown.
    TileMap map;

    // Game action of the direction key held, or 0 when none is.
    private volatile int heldAction = 0;

    public GameCanvas(MIDlet midlet)
    {
        super(midlet);
        setFullScreenMode(true);
        map = new TileMap(this, 0, 0, SCROLL_STEP, SCROLL_STEP, SCREEN_WIDTH, SCREEN_HEIGHT,
                TILE_COUNTS, TILE_COLUMNS, 0);
        map.loadLevelAt(GAME_DATA_PATH, 0, 0, 0);
    }

    protected int getFrameTime()
    {
        return frameTime;
    }

    /**
     * Scroll the map one step in the direction of the key held: 0 up, 1 down, 2 left, 3 right.
     */
    protected void updateFrame()
    {
        switch (heldAction)
        {
        case UP:
            map.scrollByStep(0);
            break;
        case DOWN:
            map.scrollByStep(1);
            break;
        case LEFT:
            map.scrollByStep(2);
            break;
        case RIGHT:
            map.scrollByStep(3);
            break;
        }
    }

    protected void paint(Graphics g)
    {
        map.paint(g, 0, 0);
    }

    // Keys arrive on the runtime's event thread: only record them, the frame scrolls.
    protected void keyPressed(int keyCode)
    {
        heldAction = getGameAction(keyCode);
    }

    protected void keyReleased(int keyCode)
    {
        if (getGameAction(keyCode) == heldAction)
        {
            heldAction = 0;
        }
    }
}
