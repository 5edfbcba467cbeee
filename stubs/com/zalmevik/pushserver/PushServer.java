// Stands in for the push server (the cloud's nginx push-stream endpoint), which can't be had: it
// listens on 127.0.0.1, takes WebSocket subscribers on /ws/<channel>/<channel>...?token=..., and
// sends what is published on a channel to each subscriber of it as a text frame holding one JSON
// line {"id","channel","text","tag","time"}; "text" is the Base64 message the app decodes.
package com.zalmevik.pushserver;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

public class PushServer extends WebSocketServer {
    private static PushServer running;

    private final CountDownLatch started = new CountDownLatch(1);
    private long lastId;
    private String lastTime = "";
    private int tag;

    private PushServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts the server on the port (0: any free one) unless one runs already; returns the running one. */
    public static synchronized PushServer start(int port) throws InterruptedException {
        if (running == null) {
            running = new PushServer(port);
            running.start();
            running.started.await();
        }
        return running;
    }

    public static synchronized void shutdown() throws InterruptedException {
        if (running != null) {
            running.stop(1000);
            running = null;
        }
    }

    /**
     * Publishes a device's new status on a channel as the cloud does: the message
     * {"content":"{\"wifiid\":...,\"status\":<Base64 frame>}"}, Base64-encoded. No server, no publish.
     */
    public static void publishDeviceStatus(String channel, String wifiId, byte[] frame) throws JSONException {
        PushServer server = running;
        if (server != null) {
            JSONObject content = new JSONObject().put("wifiid", wifiId)
                    .put("status", Base64.getEncoder().encodeToString(frame));
            String message = new JSONObject().put("content", content.toString()).toString();
            server.publish(channel, Base64.getEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8)));
        }
    }

    private synchronized void publish(String channel, String text) throws JSONException {
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = http.format(new Date());
        // as nginx does: the tag counts the messages within the same second
        tag = time.equals(lastTime) ? tag + 1 : 0;
        lastTime = time;
        String line = new JSONObject().put("id", ++lastId).put("channel", channel).put("text", text)
                .put("tag", String.valueOf(tag)).put("time", time).toString();
        for (WebSocket conn : getConnections()) {
            List<String> channels = conn.getAttachment();
            if (channels != null && channels.contains(channel)) {
                conn.send(line);
            }
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String[] path = handshake.getResourceDescriptor().split("\\?")[0].split("/");
        // "/ws/a/b" splits into "", "ws", "a", "b"
        if (path.length < 3 || !path[1].equals("ws")) {
            conn.close(CloseFrame.POLICY_VALIDATION, "subscribe on /ws/<channel>");
            return;
        }
        conn.setAttachment(Arrays.asList(path).subList(2, path.length));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("PushServer: " + ex);
        started.countDown();
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
