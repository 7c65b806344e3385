/*
 * Test helper: starts GameMidlet in MicroEmulator's headless host, in this JVM, and drives it
 * with the keys a player presses.
 */
import java.awt.image.BufferedImage;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

public class GameHost
{
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static GameCanvas canvas;

    // The one game of this JVM, started on the first call and waited for until it shows the title
    public static synchronized GameCanvas start()
    {
        if (canvas == null)
        {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
            long end = System.currentTimeMillis() + 10000;
            while (canvas == null && System.currentTimeMillis() < end)
            {
                Object current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
                if (current instanceof GameCanvas)
                {
                    canvas = (GameCanvas) current;
                }
                sleep(50);
            }
            waitForState(101);
        }
        return canvas;
    }

    public static void press(int keyCode)
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        // Both calls only queue events for the emulator's event thread; a marker queued behind
        // them runs once keyPressed and keyReleased have returned
        CountDownLatch handled = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(handled::countDown);
        try
        {
            if (!handled.await(10, TimeUnit.SECONDS))
            {
                throw new AssertionError("key " + keyCode + " not handled within 10 s");
            }
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
        sleep(150);
    }

    public static void press(int keyCode, int times)
    {
        for (int i = 0; i < times; i++)
        {
            press(keyCode);
        }
    }

    // Waits until the screen state is the one given; fails the test when it does not come within a
    // minute, so a loaded machine's slow ticks and loads fail no test
    public static void waitForState(int state)
    {
        waitForState(state, 60000);
    }

    public static void waitForState(int state, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (GameCanvas.state != state)
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("state " + GameCanvas.state + ", expected " + state);
            }
            sleep(20);
        }
    }

    // Waits until the condition holds; fails the test, naming what, when it does not come
    public static void waitFor(String what, long millis, BooleanSupplier done)
    {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError(what);
            }
            sleep(2);
        }
    }

    // The last frame the emulator painted, or null before the first paint
    public static BufferedImage frame()
    {
        J2SEMutableImage image = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        return image == null ? null : (BufferedImage) image.getImage();
    }

    public static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }
}
