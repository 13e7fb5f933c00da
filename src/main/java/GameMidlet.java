import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet
{
    // Specific game entry object.
    GameCanvas root;

    // Initialise the game object and assign it to the display.
    public GameMidlet()
    {
        // Made current here, so the canvas is already on screen before startApp first runs.
        root = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(root);
    }

    protected void startApp() throws MIDletStateChangeException
    {
        // Start or resume the game.
        root.start();
    }

    protected void pauseApp()
    {
        // Pause the running game.
        root.pause();
    }

    /**
     * The forced flag is not consulted; destroy runs either way.
     */
    protected void destroyApp(boolean forced) throws MIDletStateChangeException
    {
        // Shut the game down.
        root.destroy();
    }
}
