package in.dortarix.godel.core;

import in.dortarix.godel.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RestClient {

    /**
     * Returns the body of an HTTP GET. An I/O failure, an error status among them, comes out as a
     * RuntimeException.
     */
    public static byte[] get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            InputStream in = connection.getInputStream();
            try {
                return FileUtil.readStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("GET " + url + " failed", e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
