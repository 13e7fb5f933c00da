/*
 * Starts the game inside MicroEmulator's headless runner, in the test's own process, and gives the
 * tests ways to read the emulated screen and to wait. start returns only after the display shows
 * the MIDlet's root canvas. await polls every 5 ms and fails the test once LIMIT_MS has passed.
 */
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/** Starts GameMidlet in MicroEmulator, headless and in-process, as the phone's runtime does. */
final class Emulator
{
    /**
     * 30 seconds bounds each await, and the tests also use it to bound thread joins.
     */
    static final long LIMIT_MS = 30000;

    /** Launches the game and waits until its canvas is current. */
    static GameMidlet start() throws InterruptedException
    {
        // Loading the MIDlet through the system class loader lets the next line cast it to the
        // test's own GameMidlet class.
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMidlet" });
        GameMidlet midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        await(() -> Display.getDisplay(midlet).getCurrent() == midlet.root);
        return midlet;
    }

    /** The phone's screen. */
    static Image screen()
    {
        return DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
    }

    static int pixel(Image img, int x, int y)
    {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking off alpha lets results compare with 0xRRGGBB constants such as ART and WHITE.
        return rgb[0] & 0xffffff;
    }

    static void await(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + LIMIT_MS;
        while (!condition.getAsBoolean())
        {
            // The condition is checked before each sleep, so one that already holds returns at
            // once.
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }
}
