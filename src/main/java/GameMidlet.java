/*
 * The MIDlet the phone starts. startApp makes the one GameCanvas and shows it; exit() lets the
 * canvas end the MIDlet from its menus.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
    // The running MIDlet, for exit()
    private static GameMidlet instance;
    private GameCanvas canvas;

    public GameMidlet()
    {
        instance = this;
    }

    // Called again after pauseApp; the canvas is made only the first time.
    protected void startApp()
    {
        if (canvas == null)
        {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    public static void exit()
    {
        if (instance != null)
        {
            instance.destroyApp(true);
            instance.notifyDestroyed();
        }
    }
}
