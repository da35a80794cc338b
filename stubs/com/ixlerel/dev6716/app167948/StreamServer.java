/*
 * Stand-in for the web and live-stream servers that the sample tracks name. It runs on a port of
 * this machine (the sample arrays point at http://localhost:8765/), for the start command and the
 * tests, not on a device:
 * - "/" is an endless live stream that loops the bytes of one file of the root folder;
 * - "/7.html" is the live stream's status page: current listeners, status, peak, max, unique
 *   listeners, bitrate and song title, comma separated, as counted from the live connections;
 * - any other path is a file of the root folder.
 */
package com.ixlerel.dev6716.app167948;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

public class StreamServer {
    public static final int DEFAULT_PORT = 8765;
    private static final int MAX_LISTENERS = 32;
    private static final int BITRATE = 128;

    private final HttpServer server;
    private final File root;
    private final String liveFileName;
    private final Set<String> uniqueListeners = new HashSet<>();
    private int currentListeners;
    private int peakListeners;

    /**
     * Serves the files of root, and streams liveFileName, one of them, as the live stream.
     */
    public StreamServer(int port, File root, String liveFileName) throws IOException {
        this.root = root;
        this.liveFileName = liveFileName;
        this.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        this.server.setExecutor(Executors.newCachedThreadPool());
        this.server.createContext("/", this::handle);
    }

    public void start() {
        this.server.start();
    }

    public void stop() {
        this.server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/") || path.equals("/;")) {
                streamLive(exchange);
            } else if (path.equals("/7.html")) {
                send(exchange, "text/html", statusPage().getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(this.root, path.substring(1));
                if (!file.isFile() || !file.getCanonicalPath().startsWith(this.root.getCanonicalPath())) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    send(exchange, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                }
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized String statusPage() {
        return "<html><body>" + this.currentListeners + ",1," + this.peakListeners + "," + MAX_LISTENERS
                + "," + this.uniqueListeners.size() + "," + BITRATE + "," + songTitle(this.liveFileName)
                + "</body></html>";
    }

    private void streamLive(HttpExchange exchange) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(this.root, this.liveFileName).toPath());
        synchronized (this) {
            this.currentListeners++;
            this.peakListeners = Math.max(this.peakListeners, this.currentListeners);
            this.uniqueListeners.add(exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(this.liveFileName));
        exchange.getResponseHeaders().set("icy-name", songTitle(this.liveFileName));
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            while (true) {
                out.write(bytes);
            }
        } catch (IOException listenerLeft) {
            // The listener closed the connection.
        } finally {
            synchronized (this) {
                this.currentListeners--;
            }
        }
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private static String songTitle(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return (dot > 0 ? fileName.substring(0, dot) : fileName).replace('_', ' ');
    }

    private static String contentType(String fileName) {
        String name = fileName.toLowerCase();
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".ogg")) return "audio/ogg";
        if (name.endsWith(".wav")) return "audio/wav";
        if (name.endsWith(".html")) return "text/html";
        return "application/octet-stream";
    }
}
