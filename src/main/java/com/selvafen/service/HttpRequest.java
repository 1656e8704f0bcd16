/*
 * Sends requests to the app server and reads each whole response body as UTF-8 text. httpRequest
 * appends URL-encoded parameters as a query string and passes the URL to sendPost. It parses the
 * body as JSON and returns its "ret" object, or throws NetException when errorCode is not 200.
 * Both methods rethrow failures, and sendPost prints the stack trace first.
 */
package com.selvafen.service;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HttpRequest {

    public static final String SERVICEHOST = "https://www.appserver.example";

    public static final String DOWNLOADHOST = "https://www.appserver.example";

    public static JSONObject httpRequest(String urlStr, Map<String, String> parameters) throws Exception {
        // Logs only the base URL, at error level, because the query has not been appended yet.
        Log.e("syncdata","sendPost:"+urlStr);
        try {
            if (parameters != null && parameters.size() > 0) {
                // Each key and value is encoded and followed by "&", so {a:"1", b:"x y"} yields
                // "?a=1&b=x+y&" before the trailing "&" is cut; pair order follows the map's
                // key-set iteration.
                urlStr += "?";
                Set<String> keys = parameters.keySet();
                for (String k : keys) {
                    String item = URLEncoder.encode(k, "utf-8");
                    item += "=";
                    item += URLEncoder.encode(parameters.get(k), "utf-8");
                    item += "&";
                    urlStr += item;
                }
                urlStr = urlStr.substring(0, urlStr.length() - 1);
            }
            String postReturn = sendPost(urlStr);
            JSONObject json = new JSONObject(postReturn);
            int errorCode = json.getInt("errorCode");
            if (errorCode != 200) {
                String msg = json.getString("errorMsg");
                throw new NetException(errorCode, msg);
            }

            return json.getJSONObject("ret");
        } catch (Exception e) {
            throw e;
        }
    }

    public static String sendPost(String url) throws Exception {
        BufferedInputStream in = null;
        ByteArrayOutputStream out = null;

        try {
            URL realUrl = new URL(url);
            URLConnection conn = realUrl.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "hopefulBox");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            in = new BufferedInputStream(conn.getInputStream());

            // 1 MiB is only the starting capacity; the buffer grows for larger bodies, and data is
            // read in 10 KiB chunks until end of stream.
            int length = 1 * 1024 * 1024;
            out = new ByteArrayOutputStream(length);
            byte[] bytes = new byte[10 * 1024];
            int len;
            while ((len = in.read(bytes)) != -1) {
                out.write(bytes, 0, len);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // An IOException while closing is printed and not thrown, so it never replaces the
            // returned body or the exception being rethrown.
            try {
                if (out != null) {
                    out.close();
                }

                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
    }
}
