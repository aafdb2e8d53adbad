package zenroto.org.campuslife;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class json {
    /* reads the body of the url and parses it as a JSON object */
    public static JSONObject getJsonUrl(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // The "\A" delimiter makes next() return the whole body as one token; an empty body
            // throws NoSuchElementException, which is not wrapped here.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
