/*
 * Reads entries of a .pak archive. Our format: each x.pak is a folder of plain files on the class
 * path, so entry "/map.png" of "/mo.pak" is the resource "/mo.pak/map.png".
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class PakFile
{
    private String path;

    // Nothing to set up: entries are read straight from the class path.
    public static void init()
    {
    }

    public PakFile(String path, boolean flag)
    {
        this.path = path;
    }

    // Null when the entry is missing or is not an image
    public Image getImage(String name)
    {
        InputStream in = getClass().getResourceAsStream(path + name);
        if (in == null)
        {
            return null;
        }
        try
        {
            return Image.createImage(in);
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            close(in);
        }
    }

    // 0 when the entry exists, -1 when it is missing
    public int findEntry(String name)
    {
        InputStream in = getClass().getResourceAsStream(path + name);
        if (in == null)
        {
            return -1;
        }
        close(in);
        return 0;
    }

    // The whole entry as UTF-8 text; "" when it is missing
    public String readText(String name)
    {
        InputStream in = getClass().getResourceAsStream(path + name);
        if (in == null)
        {
            return "";
        }
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) > 0)
            {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        }
        catch (IOException e)
        {
            return "";
        }
        finally
        {
            close(in);
        }
    }

    private static void close(InputStream in)
    {
        try
        {
            in.close();
        }
        catch (IOException e)
        {
        }
    }
}
