package in.dortarix.godel.core;

import in.dortarix.godel.util.FileUtil;

import java.io.IOException;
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
            return FileUtil.readStream(connection.getInputStream());
        } catch (IOException e) {
            throw new RuntimeException("GET " + url + " failed", e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
