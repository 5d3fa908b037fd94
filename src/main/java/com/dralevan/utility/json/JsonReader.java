/*
 * Downloads the body at a URL with a blocking stream, decodes it as UTF-8 and parses it as a
 * single JSON object. main is the public entry point, and readAll turns any Reader into a String.
 */
package com.dralevan.utility.json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader {
    /**
     * Reads one char at a time until read() returns -1 at end of stream; the BufferedReader passed
     * in by readJsonFromUrl keeps these reads cheap.
     */
    public static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    /**
     * The stream is closed in the finally block, so it is released even when the body is not a
     * JSON object and JSONException is thrown.
     */
    private static JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
        InputStream is = new URL(url).openStream();
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            String jsonText = readAll(rd);
            JSONObject json = new JSONObject(jsonText);
            return json;
        } finally {
            is.close();
        }
    }

    public static JSONObject main(String url) throws IOException, JSONException {
        JSONObject json = readJsonFromUrl(url);
        return json;
    }
}
