package com.cylalio.takemything.libs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class PostQueryHanler {

    /**
     * Builds an x-www-form-urlencoded body, with each name and value UTF-8 encoded and joined by
     * "&". Example: [("name","Ann Lee"),("city","Rome")] becomes "name=Ann+Lee&city=Rome". A null
     * value throws NullPointerException.
     */
    public static String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder stringBuilder = new StringBuilder();
        for (NameValuePair pair : params) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("&");
            }
            stringBuilder.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            stringBuilder.append("=");
            stringBuilder.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return stringBuilder.toString();
    }

    /**
     * Sends a GET, or a POST of the given pairs when they are not null, and returns the reply
     * body. An error status makes getInputStream throw, so the caller sees the exception.
     */
    static String request(String url, List<NameValuePair> posts) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (posts != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(posts));
                writer.flush();
                writer.close();
                os.close();
            }
            StringBuffer buffer = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }
            return buffer.toString();
        } finally {
            connection.disconnect();
        }
    }
}
