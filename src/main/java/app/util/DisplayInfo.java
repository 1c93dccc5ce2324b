package app.util;

import android.text.TextUtils;

import com.qualara.sglottery.ui.MainActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/** The screen's size and the text, network and file helpers that the result tasks share. */
public final class DisplayInfo {
    public static int smallestWidthDp;

    /** The body of an HTTP GET of url, or a text that starts with "ERROR" on any failure. */
    public static String fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "ERROR: HTTP " + connection.getResponseCode() + " from " + url;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return new String(body.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return "ERROR: " + e;
        }
    }

    /** The parts of text between each separator, taken literally. */
    public static Vector<String> split(String text, String separator) {
        return new Vector<String>(Arrays.asList(text.split(Pattern.quote(separator))));
    }

    public static String join(List<String> list, String separator) {
        return TextUtils.join(separator, list);
    }

    /** A line of a data file, URL-encoded so that it stays one line. */
    public static String encode(String line) {
        try {
            return URLEncoder.encode(line, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decode(String line) {
        try {
            return URLDecoder.decode(line, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The decoded lines of a data file in MainActivity.externalFilesDir; none when it was never written. */
    public static List<String> readLines(String fileName) {
        List<String> lines = new ArrayList<String>();
        if (MainActivity.externalFilesDir != null) {
            try (BufferedReader in = new BufferedReader(new FileReader(new File(MainActivity.externalFilesDir, fileName)))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(decode(line));
                }
            } catch (IOException e) {
                // Nothing saved yet
            }
        }
        return lines;
    }

    /** A date key, yyyyMMdd, as the result lists show it. */
    public static String displayDate(String dateKey) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy EEE").format(new SimpleDateFormat("yyyyMMdd").parse(dateKey));
        } catch (ParseException e) {
            return dateKey;
        }
    }
}
