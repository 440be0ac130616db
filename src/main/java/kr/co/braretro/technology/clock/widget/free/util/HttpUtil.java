package kr.co.braretro.technology.clock.widget.free.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads a web answer whole, past the connection cache.
 */
public class HttpUtil {

    /**
     * The answer's lines joined without their line breaks. The reader is closed also on a failed
     * read.
     */
    public static String get(String endpoint) throws IOException {
        URLConnection connection = new URL(endpoint).openConnection();
        connection.setUseCaches(false);
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        StringBuilder result = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } finally {
            reader.close();
        }
        return result.toString();
    }
}
