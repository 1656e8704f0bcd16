/*
 * Stand-in for the servers the app names (the app server www.appserver.example, the author data
 * hosts www.reader-home.example and www.reader.example): one small HTTP server on loopback. The
 * JVM's http.proxyHost/http.proxyPort settings (useAsProxy) send the app's fixed URLs to it
 * unchanged. It serves the files of a folder by the last segment of the request's path, and
 * answers the box sign-in (boxLogin) itself: a new token when the signature matches
 * Utils.getSignature(token, nonc), else error 401.
 */
package com.selvafen.server;

import com.selvafen.service.UUIDGenerator;
import com.selvafen.service.Utils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LocalServer implements Runnable {
    private final File folder;
    private final ServerSocket serverSocket;

    public LocalServer(File folder) throws IOException {
        this.folder = folder;
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "local server");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Points the JVM's HTTP proxy at this server, so every http:// URL reaches it.
     */
    public LocalServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(serverSocket.getLocalPort()));
        return this;
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                handle(socket);
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String requestLine = reader.readLine();
        if (requestLine == null) {
            return;
        }
        String line;
        while ((line = reader.readLine()) != null && !line.isEmpty()) {
        }
        String target = requestLine.split(" ")[1];
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String name = path.substring(path.lastIndexOf('/') + 1);
        OutputStream out = socket.getOutputStream();
        if (name.equals("boxLogin")) {
            byte[] body = boxLogin(query(q < 0 ? "" : target.substring(q + 1))).getBytes(StandardCharsets.UTF_8);
            respond(out, "200 OK", "application/json", body.length);
            out.write(body);
            return;
        }
        File file = new File(folder, name);
        if (name.isEmpty() || !file.isFile()) {
            respond(out, "404 Not Found", "text/plain", 0);
            return;
        }
        respond(out, "200 OK", "application/octet-stream", file.length());
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[256 * 1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
    }

    private static void respond(OutputStream out, String status, String type, long length) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static Map<String, String> query(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String boxLogin(Map<String, String> params) {
        String token = params.get("token");
        String nonc = params.get("nonc");
        try {
            if (token == null || nonc == null || !Utils.getSignature(token, nonc).equals(params.get("signature"))) {
                return new JSONObject().put("errorCode", 401).put("errorMsg", "签名错误").toString();
            }
            JSONObject ret = new JSONObject().put("token", UUIDGenerator.generator());
            return new JSONObject().put("errorCode", 200).put("ret", ret).toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
