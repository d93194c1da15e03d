package com.rennetor.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParserM3UToURL {

    public static String parse(String url, String playlistType) {
        try {
            final URL urlPlaylist = new URL(url);
            final HttpURLConnection urlConnection = (HttpURLConnection)
                    urlPlaylist.openConnection();
            final InputStream in = urlConnection.getInputStream();
            final BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(in));

            final StringBuffer page = new StringBuffer();

            // playlistType picks the mode: "m3u" returns the whole line, "m3u8" reads entries, and
            // any other value cuts the URL out of the line.
            if (playlistType.equals("m3u")) {
                // first line holding a URL is returned as it is
                String line;
                // Lines before the first one containing "http" only go into page. Only the first
                // match is ever returned.
                while ((line = bufferedReader.readLine()) != null)
                    if (line.contains("http")) {
                        urlConnection.disconnect();
                        bufferedReader.close();
                        in.close();

                        return line;
                    } else {
                        page.append(line);
                    }
            } else if (!playlistType.equals("m3u8")) {
                // URL is cut out of the first line that contains one
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.contains("http")) {
                        urlConnection.disconnect();
                        bufferedReader.close();
                        line = line.substring(line.indexOf("http"));
                        Log.e("line", line);
                        return line;
                    } else {
                        page.append(line);
                    }
                }
            } else {
                // m3u8: entries are read with their durations, no URL is returned
                try {
                    // This reader wraps the same stream, decoded as UTF-8. The first reader is
                    // never read in this branch.
                    final BufferedReader reader = new BufferedReader(
                            new InputStreamReader(in, "UTF-8"));

                    String line = "";
                    // The first run of digits, with its minus sign, on an #EXTINF line is taken as
                    // the duration. For example, "#EXTINF:120,Name" gives 120 and "#EXTINF:-1,Name"
                    // gives -1.
                    Pattern pattern = Pattern.compile("-?\\d+");
                    HashMap<String, Integer> hashMap = null;
                    while ((line = reader.readLine()) != null) {
                        if (line.contains("#EXTM3U")) {
                            hashMap = new HashMap<>();
                        }
                        else if (line.contains("#EXTINF")) {

                            Matcher matcher = pattern.matcher(line);
                            matcher.find();
                            // The line after #EXTINF is read here as the key, so that line is not
                            // seen by the loop.
                            hashMap.put(reader.readLine(), Integer.parseInt(matcher.group(0)));
                        }
                    }
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            urlConnection.disconnect();
            bufferedReader.close();
            in.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached on errors, when no line contains "http", and always in m3u8 mode.
        return null;
    }
}
