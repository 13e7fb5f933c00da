package game.engine.core.midp;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Engine core: a canvas that runs the game loop on its own thread. Each frame updates the game
 * and repaints it, then waits the game's frame time.
 */
public abstract class GameCore extends Canvas implements Runnable
{
    // Thread running the game loop, made on the first start.
    private Thread loop;

    // Whether frames run; false while paused.
    private boolean running = false;

    // Set once the game is destroyed; the loop then ends for good.
    private boolean destroyed = false;

    /** Create the engine core on the given MIDlet. */
    public GameCore(MIDlet midlet)
    {
    }

    /** Update the game by one frame. */
    protected abstract void updateFrame();

    /** The number of milliseconds between frames. */
    protected abstract int getFrameTime();

    /**
     * Start the game loop, or resume it after pause.
     */
    public synchronized void start()
    {
        if (destroyed)
        {
            return;
        }
        running = true;
        if (loop == null)
        {
            loop = new Thread(this, "GameCore");
            loop.start();
        }
        notify();
    }

    /**
     * Stop the frames; a frame being updated finishes and asks for its repaint first.
     */
    public synchronized void pause()
    {
        running = false;
    }

    /**
     * End the game loop for good.
     */
    public synchronized void destroy()
    {
        destroyed = true;
        notify();
    }

    public void run()
    {
        try
        {
            while (true)
            {
                synchronized (this)
                {
                    while (!running && !destroyed)
                    {
                        wait();
                    }
                    if (destroyed)
                    {
                        return;
                    }
                    updateFrame();
                    repaint();
                }
                serviceRepaints();
                Thread.sleep(getFrameTime());
            }
        } catch (InterruptedException e)
        {
            // Interrupted: the loop ends.
        }
    }
}
