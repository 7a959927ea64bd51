package com.welleria.creator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for the remote latest-version service; not instantiable.
 */
public class RemoteVersionChecker {
    private static final Logger logger = LoggerFactory.getLogger(RemoteVersionChecker.class);
    private RemoteVersionChecker() {}

    /**
     * Fetches lines of text from a specified URL.
     * This method connects to the URL, reads the content line by line,
     * and returns the content as an array of strings.
     *
     * @param urlStr The URL of the webpage from which to fetch lines of text.
     * @return An array of strings, each string representing a line from the webpage.
     *         If an IOException occurs, an empty array is returned.
     */
    public static String[] fetchLines(String urlStr) {
        // Attempt to connect to the URL and read the content line by line
        try {
            // Create a new URL object with the specified URL string
            var url = new URL(urlStr);
            // Connect to the URL and open an input stream to read the content; an https
            // connection is an HttpURLConnection too
            InputStream inputStream = ((HttpURLConnection) url.openConnection()).getInputStream();
            // This uses the platform default charset, not one from the response headers.
            var inReader = new InputStreamReader(inputStream);
            // Create a buffered reader to efficiently read lines of text from the input stream
            var bufferedReader = new BufferedReader(inReader);

            // Initialize a list to store the lines of text read from the URL
            var lines = new ArrayList<String>();
            String line;
            // Read each line of text from the input stream and add it to the list of lines
            // Closing the bufferedReader releases any resources associated with it
            try (bufferedReader) {
                while ((line = bufferedReader.readLine()) != null) {
                    // readLine strips line terminators, so no stored line contains \n or \r.
                    lines.add(line);
                }
            }
            // Return the array of lines read from the URL
            return lines.toArray(new String[0]);

        } catch (IOException e) {
            // If an IOException occurs, log the error
            logger.error("Could not connect to {}", urlStr, e);
        }

        // If there was an error, return an empty array
        return new String[0];
    }

    /**
     * Checks whether the current version of the application needs an update.
     *
     * @param os The operating system under which the application is running.
     * @param version The current version of the application.
     * @return true if an update is needed, false otherwise.
     */
    public static boolean needsUpdate(String os, String version) {
        // Only JSONException is caught, because fetchLines already turns connection errors into an
        // empty array.
        try {
            // Define the URL to check the latest version for the specified OS and application version
            String latestVersionCheckUrl = System.getProperty("com.deepartcreator.version-check-url", "https://artmaker.example/service/checklatestversion") + "?"
                    + "app=APP_ID" + "&os=" + os + "&version=" + version;
            // Fetch the response from the URL
            String[] lines = fetchLines(latestVersionCheckUrl);
            // If the response is longer than 0
            if (lines.length > 0) {
                // Retrieve the first line of the response which is the JSON object
                String firstOutputLine = lines[0];
                // Only the first line is parsed. It must hold the whole object, e.g.
                // {"data":{"check":true}}. A missing "data" or "check" throws JSONException and
                // counts as needing an update.
                JSONObject jsonResponse = new JSONObject(firstOutputLine);
                // Access the "data" object within the JSON response
                JSONObject dataObject = jsonResponse.getJSONObject("data");
                // Retrieve the boolean value "check" from the "data" object
                boolean isLatestVersion = dataObject.getBoolean("check");
                // check true means the running version is the latest, so {"data":{"check":false}}
                // returns true.
                return !isLatestVersion;
            } else {
                // If the response is empty, assume an update is needed
                return true;
            }
        } catch (JSONException e) {
            // In case of a JSON exception, assume an update is needed
            return true;
        }
    }
}
