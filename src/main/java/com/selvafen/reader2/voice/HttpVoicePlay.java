/*
 * Plays a RandomAccessInputStream through MediaPlayer by serving it from a small HTTP server on
 * the loopback address. One static server socket and accept thread are shared by all instances;
 * play publishes its stream in the static currentInputStream and points a new MediaPlayer at the
 * server's port. Each accepted connection gets an HttpSession that answers one GET, honouring a
 * byte Range header, from the stream current at accept time. Completion, error and stop all
 * release the player, clear currentInputStream and close the stream, and the first two then notify
 * the listeners in the same order as AbsVoicePlay.complete.
 */
package com.selvafen.reader2.voice;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

public class HttpVoicePlay extends AbsVoicePlay implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String HTTP_416 = "416 Range not satisfiable";
    private static final String HTTP_BADREQUEST = "400 Bad Request";
    private static final String HTTP_INTERNALERROR = "500 Internal Server Error";
    private static final String TAG = "HttpVoicePlay";
    private MediaPlayer mediaPlayer;
    private SoundPool soundPool;
    private Context context;
    private RandomAccessInputStream inputStream;
    /**
     * Shared by every instance; set to null when accept fails so that the next constructor or play
     * rebinds.
     */
    private static ServerSocket serverSocket = null;
    /**
     * Read by the accept thread for each new connection, so only the most recently played stream
     * is served; null between clips.
     */
    private static RandomAccessInputStream currentInputStream = null;

    public HttpVoicePlay(Context context, RandomAccessInputStream inputStream) throws IOException {
        this.context = context;
        this.inputStream = inputStream;
        // Binding here can throw, which makes VoiceList.addReaderVoice report failure and queue
        // nothing.
        if (serverSocket == null) {
            createSocket();
        }
    }

    @Override
    public boolean play() {
        Log.e(TAG, "play");
        try {
            if (serverSocket == null) {
                createSocket();
            }
            // The stream is opened and published before the player exists, so the first request
            // MediaPlayer sends already finds it.
            inputStream.open();
            currentInputStream = inputStream;

            mediaPlayer = new MediaPlayer();
            // The URI carries only the port; the session checks that a request path is present but
            // never uses it.
            mediaPlayer.setDataSource(context, Uri.parse("http://127.0.0.1:" + serverSocket.getLocalPort()));
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.e(TAG, "start");
                    mp.start();
                }
            });

            // Preparation runs asynchronously and onPrepared starts playback, so true here only
            // means the request was queued; later failures arrive through onError.
            mediaPlayer.prepareAsync();

            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when opening the stream or setting up the player throws; VoiceList then skips to
        // the next clip.
        return false;
    }

    private static void createSocket() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        serverSocket.setSoTimeout(0);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Each connection is handed to its own daemon thread together with
                        // whatever stream is current at this moment, so the loop returns to accept
                        // at once.
                        Socket socket = serverSocket.accept();
                        new HttpSession(socket, currentInputStream);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clearing the field ends this thread and makes the next play create a fresh
                    // socket and thread.
                    serverSocket = null;
                }
            }
        });
        thread.setName("http voice play");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void stop() {
        Log.e(TAG, "stop");
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                Log.e(TAG, "reset");
                mediaPlayer.reset();
                Log.e(TAG, "release");
                mediaPlayer.release();
                mediaPlayer = null;
                // Cleared before the close so connections accepted afterwards receive null instead
                // of this stream.
                currentInputStream = null;
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getDuration() throws IOException {
        return 0;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e(TAG, "onCompletion");
        // The player is released and cleared before the listeners run, because onNextVoice starts
        // the next clip, possibly another HttpVoicePlay that replaces currentInputStream.
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
        try {
            currentInputStream = null;
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (completionListener != null) {
            completionListener.onCompletion(voiceId);
        }
        if (nextVoiceListener != null) {
            nextVoiceListener.onNextVoice(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError:what=" + what);
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
        try {
            currentInputStream = null;
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An error is reported like a normal completion, so the queue moves on rather than
        // stalling.
        if (completionListener != null) {
            completionListener.onCompletion(voiceId);
        }
        if (nextVoiceListener != null) {
            nextVoiceListener.onNextVoice(this);
        }

        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    /**
     * Answers one HTTP request on one accepted socket, on a daemon thread that its constructor
     * starts.
     */
    private static class HttpSession implements Runnable {

        /**
         * Sizes both the request read and each body copy chunk: 256 * 1024 = 262144 bytes.
         */
        private static final int BUFFER_LEN = 256 * 1024;

        private final Socket socket;
        private final RandomAccessInputStream inputStream;

        HttpSession(Socket s, RandomAccessInputStream inputStream) {
            this.socket = s;
            this.inputStream = inputStream;
            Thread t = new Thread(this, "Http response");
            t.setDaemon(true);
            t.start();
        }

        @Override
        public void run() {
            try {
                handleResponse(socket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void handleResponse(Socket socket) {
            try {
                InputStream input = socket.getInputStream();
                if (input == null) return;

                byte[] buf = new byte[BUFFER_LEN];
                // The request is parsed from this single read only; header bytes that arrive in a
                // later read are not seen.
                int rlen = input.read(buf, 0, buf.length);
                if (rlen <= 0) return;

// Create a BufferedReader for parsing the header.
                java.io.ByteArrayInputStream hbis = new java.io.ByteArrayInputStream(buf, 0, rlen);
                BufferedReader hin = new BufferedReader(new InputStreamReader(hbis));
                Properties pre = new Properties();

                // decodeHeader returns false for an empty request or a method other than GET, and
                // the finally block still closes the socket.
                if (!decodeHeader(socket, hin, pre)) return;

                Log.e(TAG, "handleResponse request header:" + pre.toString());

                String range = pre.getProperty("range");

                Properties headers = new Properties();
                if (inputStream.length() != -1) headers.put("Content-Length", String.valueOf(inputStream.length()));
                headers.put("Accept-Ranges", "bytes");

                int sendCount;
                String status;
                long startFrom = 0;
                if (range == null) {
                    status = "200 OK";
                    sendCount = inputStream.length();
                } else {
                    // Only the bytes= unit is accepted; any other value gets 416, and sendError
                    // throws InterruptedException, which the catch below ignores while the finally
                    // block closes the socket.
                    if (!range.startsWith("bytes=")) {
                        sendError(socket, HTTP_416, null);
                        return;
                    }
                    range = range.substring(6);
                    long endAt = -1;
                    int minus = range.indexOf('-');
                    // With a 1000-byte stream, "100-199" gives startFrom 100 and endAt 199; "500-"
                    // sets startFrom 500 and then fails on the empty end, leaving endAt -1; "-500"
                    // has the minus at index 0, so nothing is parsed and the whole stream is
                    // served.
                    try {
                        if (minus > 0) {
                            startFrom = Long.parseLong(range.substring(0, minus));
                            endAt = Long.parseLong(range.substring(minus + 1));
                        }
                    } catch (NumberFormatException ignored) {
                    }
                    if (startFrom < 0) startFrom = 0;
                    // A start at or past the end gets 416, as with "1000-" on a 1000-byte stream.
                    if (startFrom >= inputStream.length()) {
                        sendError(socket, HTTP_416, null);
                        input.close();
                        return;
                    }
                    // An open or too large end is clamped to the last byte, so "500-" on 1000
                    // bytes becomes 500-999 and sendCount 500.
                    if (endAt < 0 || endAt >= inputStream.length()) endAt = inputStream.length() - 1;
                    sendCount = (int) (endAt - startFrom + 1);
                    // An end before the start, as in "300-100", gives a negative count, which is
                    // clamped to an empty body.
                    if (sendCount < 0) sendCount = 0;
                    status = "206 Partial Content";
                    headers.put("Content-Length", "" + sendCount);
                    // For bytes=100-199 on a 1000-byte stream this is "bytes 100-199/1000".
                    String rangeSpec = "bytes " + startFrom + "-" + endAt + "/" + inputStream.length();
                    headers.put("Content-Range", rangeSpec);
                }

                Log.e(TAG, "handleResponse response header:" + headers.toString());
                sendResponse(socket, status, inputStream.getMimeType(), headers, inputStream, (int) startFrom, sendCount, buf, null);

                input.close();
            } catch (IOException ioe) {
                try {
                    sendError(socket, HTTP_INTERNALERROR, "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
                } catch (Throwable t) {
                }
            } catch (InterruptedException ie) {
// Thrown by sendError, ignore and exit the thread.
            } finally {
                try {
                    socket.close();
                } catch (Throwable ignored) {
                }
            }
        }

        /**
         * Reads the request line and header lines into pre with lowercase names. Returns false for
         * an empty request or a non-GET method; a request line with no tokens or no URI gets 400
         * through sendError, which throws.
         */
        private boolean decodeHeader(Socket socket, BufferedReader in, Properties pre) throws InterruptedException {
            try {
// Read the request line
                String inLine = in.readLine();
                if (inLine == null) return false;

                StringTokenizer st = new StringTokenizer(inLine);
                if (!st.hasMoreTokens())
                    sendError(socket, HTTP_BADREQUEST, "Syntax error");

                String method = st.nextToken();
                // Anything else, including a lowercase get, returns false without sending any
                // response.
                if (!method.equals("GET")) return false;

                if (!st.hasMoreTokens())
                    sendError(socket, HTTP_BADREQUEST, "Missing URI");

// Parse the remaining lines as headers; header names are stored lowercase
// since they are case insensitive and vary by client.
                String line = in.readLine();
                // Reads to the end of the buffered bytes, not just to the blank line; lines
                // without a colon, such as the blank separator, are skipped, and a repeated name
                // keeps its last value.
                while (line != null) {
                    int p = line.indexOf(':');
                    if (p >= 0)
                        pre.put(line.substring(0, p).trim().toLowerCase(), line.substring(p + 1).trim());
                    line = in.readLine();
                }

                return true;
            } catch (IOException ioe) {
                sendError(socket, HTTP_INTERNALERROR, "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
                return true;
            }
        }

        /**
         * Writes a text/plain response carrying msg, then always throws InterruptedException so
         * callers unwind straight to handleResponse, which ignores it and closes the socket.
         */
        private void sendError(Socket socket, String status, String msg) throws InterruptedException {
            sendResponse(socket, status, "text/plain", null, null, 0, 0,  null,msg);
            throw new InterruptedException();
        }

        /**
         * startFrom is a source position in the stream, while each chunk is written from
         * tmpBuf[0]; startFrom 100 and maxSize 300000 copy 262144 bytes from position 100, then
         * 37856 from 262244. A negative read count stops the copy.
         */
        private void copyStream(RandomAccessInputStream in, OutputStream out, byte[] tmpBuf, int startFrom, long maxSize) throws IOException {
            while (maxSize > 0) {
                int count = (int) Math.min(maxSize, tmpBuf.length);
                count = in.read(tmpBuf, startFrom, count);
                if (count < 0) {
                    break;
                }
                out.write(tmpBuf, 0, count);
                startFrom += count;
                maxSize -= count;
            }
        }

        private void sendResponse(Socket socket, String status, String mimeType, Properties header, RandomAccessInputStream isInput, int startFrom, int sendCount,  byte[] buf, String errMsg) {
            try {
                OutputStream out = socket.getOutputStream();
                PrintWriter pw = new PrintWriter(out);
                String retLine = "HTTP/1.1 " + status + " \r\n";
                pw.print(retLine);

                if (mimeType != null) {
                    String contentType = "Content-Type: " + mimeType + "\r\n";
                    pw.print(contentType);
                }

                if (header != null) {
                    Enumeration<?> e = header.keys();
                    while (e.hasMoreElements()) {
                        String key = (String) e.nextElement();
                        String value = header.getProperty(key);
                        String line = key + ": " + value + "\r\n";
                        pw.print(line);
                    }
                }

                // The blank line ends the header block; flushing the writer here puts the headers
                // on the socket before the body bytes written straight to out.
                pw.print("\r\n");
                pw.flush();

                if (isInput != null) {
                    copyStream(isInput, out, buf, startFrom, sendCount);
                } else if (errMsg != null) {
                    pw.print(errMsg);
                    pw.flush();
                }

                out.flush();
                // Closing a socket's output stream closes the socket too, so each connection
                // carries exactly one response.
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }
}
