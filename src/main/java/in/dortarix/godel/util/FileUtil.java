package in.dortarix.godel.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * Reads a file from the app-private "dortarix" folder, where downloads are stored. Returns
     * null when there is no such file.
     */
    public static byte[] readInternalFile(String name, Context context) throws IOException {
        File file = new File(context.getDir("dortarix", Context.MODE_PRIVATE), name);
        if (!file.isFile())
            return null;
        return readStream(new FileInputStream(file));
    }

    public static byte[] readAssetFile(String name, Context context) throws IOException {
        return readStream(context.getAssets().open(name));
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
