import javax.microedition.midlet.MIDlet;

import game.engine.core.midp.GameCore;

/**
 *  Defines the application states of the game.
 */
public abstract class BaseGame extends GameCore {   
    /**
     * The leading slash makes getResourceAsStream resolve from the root, not this class's package.
     */
    public static final String GAME_DATA_PATH = "/res/game.jAni";
    
    /** Is the app in debug mode. */
    public static boolean debugMode = false;

    /** The minimum number of milliseconds between frames. */
    public static int minFrameTime = 100;

    /** The number of milliseconds between frames. */
    public static int frameTime = 150;

    /**
     * The number of frames to display in a second. It is fixed when the class loads: 1000 / 150 =
     * 6 by integer division, and later changes to frameTime leave it at 6.
     */
    public static int targetFps = 1000 / frameTime;

    /** Maximum number of sprites. */
    static final int MAX_SPRITES = 5;

    /** Is the game paused. */
    public boolean isPaused = false;
    
    /** Splash logo display state. */
    static final byte STATE_LOGO = 17;
    
    /** Menu system running state. */
    static final byte STATE_MENU = 18;
    
    /** Running game state. */
    static final byte STATE_GAME = 19;
    
    /** Paused game state. */
    static final byte STATE_PAUSE = 20;
    
    /** End game state. */
    static final byte STATE_OVER = 21;

    /** Indicates whether to enable the debug engine code. */
    static final boolean DEBUG_LOG = false;

    /** Array of the sound effects in byte data format. */
    byte[][] soundData = null;

    /** Indicates whether to enable the sound code. */
    static final boolean USE_SOUND = false;

    /** Array of the background music in byte data format. */
    byte[] musicData = null;

    /** Controls the use of the timer in the game engine. */
    static final boolean USE_TIMER = true;

    /** Shows the framerate on the screen. */
    static final boolean SHOW_FPS = false;

    /** Width of the game screen. */
    static final int SCREEN_WIDTH = 176;

    /** Height of the game screen. */
    static final int SCREEN_HEIGHT = 220;

    /** Array of sound resources for the game. */
    public static final String SOUND_PATHS[] = { "/snd/copyright", "/snd/BG1", "/snd/BG2" };

    /* Game modes used by the game engine. */
    /** Display title screens game mode. */
    static final short MODE_TITLE = 0;

    /** Main game play. */
    static final short MODE_PLAY = 1;

    /** End of game. */
    static final short MODE_END = 2;

    /** Graphics information for the given platform. */
    static final String GFX_PATH = "/res/176x208.jMef";

    // Control variables for game objects and logic.
    /** Player health limit. */
    static final int HP_LIMIT = 5;

    /** Player ammo limit. */
    static final int AMMO_LIMIT = 5;

    /** Number of levels to complete until game end. */
    static final int LEVEL_LIMIT = 5;

    /** Number of items to collect on each level. */
    static final int ITEM_LIMIT = 10;

    /** Run the game with no pauses between levels etc. */
    static final boolean DEMO_MODE = false;

    /** Should music loop or only be played once. */
    static final boolean LOOP_MUSIC = true;

    /* Indexes to the corresponding layer images. */
    /** Background layer index. */
    static final int LAYER_BG = 0;

    /** Platform layer index. */
    static final int LAYER_FG = LAYER_BG + 1;

    /** User interface layer index. */
    static final int LAYER_UI = LAYER_FG + 1;

    /** Effects layer index. */
    static final int LAYER_FX = LAYER_UI + 1;

    /** Array of tile map layer graphics required in this game. */
    static final byte[][] EMPTY_LAYERS = { null};

    /** Create the game on the given MIDlet. */
    public BaseGame(MIDlet midlet) {
        super(midlet);
    }
}
