/*
 * Stand-in for the servers the app names (the app server www.appserver.example, the author data
 * hosts www.reader-home.example and www.reader.example): one small HTTP server on loopback. The
 * JVM's http(s).proxyHost/proxyPort settings (useAsProxy) send the app's fixed URLs to it
 * unchanged; an https:// URL comes as a CONNECT tunnel, in which it speaks TLS with a certificate
 * for those hosts that the JDK's keytool makes and useAsProxy has the JVM trust. It serves the
 * files of a folder by the last segment of the request's path, and answers the box sign-in
 * (boxLogin) itself: a new token when the signature matches Utils.getSignature(token, nonc), else
 * error 401.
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
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class LocalServer implements Runnable {
    private static final char[] PASSWORD = "localserver".toCharArray();
    private static SSLContext tls;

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
     * Points the JVM's HTTP and HTTPS proxies at this server and has it trust this server's
     * certificate, so every http:// and https:// URL reaches it.
     */
    public LocalServer useAsProxy() throws IOException {
        HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(serverSocket.getLocalPort()));
        }
        return this;
    }

    /** A self-signed certificate for the app's hosts, made once by the JDK's keytool. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            File store = File.createTempFile("localserver", ".p12");
            store.delete();
            store.deleteOnExit();
            try {
                Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                        "-alias", "server", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=www.appserver.example",
                        "-ext", "SAN=dns:www.appserver.example,dns:www.reader-home.example,dns:www.reader.example")
                        .inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, PASSWORD);
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, PASSWORD);
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(keys);
                tls = SSLContext.getInstance("TLS");
                tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            } catch (InterruptedException | GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    /** Stops serving and takes back the proxy settings that useAsProxy made. */
    public void close() throws IOException {
        serverSocket.close();
        for (String scheme : new String[] {"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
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
        if (requestLine.startsWith("CONNECT ")) {
            socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            try (SSLSocket tunnel = (SSLSocket) tls().getSocketFactory().createSocket(socket, null, socket.getPort(), false)) {
                tunnel.setUseClientMode(false);
                handle(tunnel);
            }
            return;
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
