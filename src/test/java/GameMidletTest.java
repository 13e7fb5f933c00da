/*
 * Drives the game through the runtime's lifecycle calls and checks the results by canvas size, map
 * fields, screen pixels and the loop thread. Each screen check first paints the screen white and
 * then waits for the art colour to come back. A colour seen after that must come from a paint made
 * after the clear. The pause test holds the down key, pauses, shows that neither the offset nor
 * the screen changes, then resumes. The destroy test finds the loop thread by its name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Set;
import java.util.stream.Collectors;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The game as the phone's runtime starts, pauses, resumes and quits it. */
public class GameMidletTest
{
    // The shipped placeholder art: a blank grey sheet.
    static final int ART = 0xc0c0c0;
    /**
     * WHITE differs from ART, so a pixel that turns back to ART shows that a repaint happened.
     */
    static final int WHITE = 0xffffff;

    static void clear(Image screen)
    {
        Graphics g = screen.getGraphics();
        g.setColor(WHITE);
        g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
    }

    @Test
    public void startShowsTheLevelFullScreenAndRunsFrames() throws Exception
    {
        GameMidlet midlet = Emulator.start();
        GameCanvas game = midlet.root;
        assertEquals(BaseGame.SCREEN_WIDTH, game.getWidth());
        assertEquals(BaseGame.SCREEN_HEIGHT, game.getHeight());
        // 40 cells of 16 pixels give the 640-pixel map size checked two lines below.
        assertEquals(40, game.map.mapWidth);
        assertEquals(40, game.map.mapHeight);
        assertEquals(16, TileMap.tileSize[TileMap.AXIS_X]);
        assertEquals(640, game.map.mapSizePixels[TileMap.AXIS_Y]);
        assertEquals(0, game.map.pixelOffset[TileMap.AXIS_X]);
        // Each frame paints the map over the whole screen.
        Image screen = Emulator.screen();
        clear(screen);
        // (0, 0) and (175, 219) are opposite corners of the 176x220 screen, so the paint covers
        // the whole screen.
        Emulator.await(() -> Emulator.pixel(screen, 0, 0) == ART
                && Emulator.pixel(screen, 175, 219) == ART);
    }

    @Test
    public void pauseStopsTheFramesAndStartAppResumesThem() throws Exception
    {
        GameMidlet midlet = Emulator.start();
        GameCanvas game = midlet.root;
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // The key goes through the emulator's display as a device key would, and it stays held for
        // the rest of the test.
        display.keyPressed(game.getKeyCode(Canvas.DOWN));
        Emulator.await(() -> game.map.pixelOffset[TileMap.AXIS_Y] > 0);

        midlet.pauseApp();
        // Flushes the repaint that the last frame asked for before the pause, so that repaint
        // cannot overwrite the white clear below.
        game.serviceRepaints();
        int offset = game.map.pixelOffset[TileMap.AXIS_Y];
        Image screen = Emulator.screen();
        clear(screen);
        // Ten frame times without frames: the offset must not change and the screen must stay
        // white.
        Thread.sleep(10 * BaseGame.frameTime);
        assertEquals(offset, game.map.pixelOffset[TileMap.AXIS_Y]);
        assertEquals(WHITE, Emulator.pixel(screen, 0, 0));

        // The down key is still held, so resumed frames scroll further and repaint the art.
        midlet.startApp();
        Emulator.await(() -> game.map.pixelOffset[TileMap.AXIS_Y] > offset
                && Emulator.pixel(screen, 0, 0) == ART);
    }

    /**
     * GameCore names its loop thread "GameCore".
     */
    static Set<Thread> loops()
    {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("GameCore")).collect(Collectors.toSet());
    }

    @Test
    public void destroyAppEndsTheLoopThread() throws Exception
    {
        // Earlier tests in the same JVM may leave their loop threads running, so those are removed
        // and only the thread from this start is counted.
        Set<Thread> others = loops();
        GameMidlet midlet = Emulator.start();
        Set<Thread> loop = loops();
        loop.removeAll(others);
        assertEquals(1, loop.size());
        midlet.destroyApp(true);
        Thread thread = loop.iterator().next();
        // destroy's notify wakes a loop that is waiting, and the join waits at most LIMIT_MS for
        // the loop to end.
        thread.join(Emulator.LIMIT_MS);
        assertFalse(thread.isAlive());
    }
}
