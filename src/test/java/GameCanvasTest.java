import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Scrolling the level with the direction keys; the test drives the frames of the paused game. */
public class GameCanvasTest
{
    GameCanvas game;

    /** Holds the key of the game action for the given frames, checking the offset after each. */
    void hold(int action, int frames, int axis, int change)
    {
        game.keyPressed(game.getKeyCode(action));
        for (int frame = 0; frame < frames; frame++)
        {
            int before = game.map.pixelOffset[axis];
            game.updateFrame();
            assertEquals(before + change, game.map.pixelOffset[axis]);
        }
        game.keyReleased(game.getKeyCode(action));
    }

    @Test
    public void heldDirectionKeysScrollByStepsAndStopAtTheEdges() throws Exception
    {
        GameMidlet midlet = Emulator.start();
        midlet.pauseApp();
        game = midlet.root;
        int step = GameCanvas.SCROLL_STEP;

        hold(Canvas.LEFT, 1, TileMap.AXIS_X, 0);
        // The map is 640 pixels each way: 464 to the right edge, 420 to the bottom.
        hold(Canvas.RIGHT, 464 / step, TileMap.AXIS_X, step);
        hold(Canvas.RIGHT, 1, TileMap.AXIS_X, 0);
        hold(Canvas.DOWN, 420 / step, TileMap.AXIS_Y, step);
        hold(Canvas.DOWN, 1, TileMap.AXIS_Y, 420 % step);
        hold(Canvas.DOWN, 1, TileMap.AXIS_Y, 0);
        hold(Canvas.UP, 1, TileMap.AXIS_Y, -step);
        hold(Canvas.LEFT, 1, TileMap.AXIS_X, -step);

        // A released key scrolls no more.
        game.updateFrame();
        assertEquals(464 - step, game.map.pixelOffset[TileMap.AXIS_X]);
    }
}
