/*
 * Runs the camera session. connect opens a TCP socket on a single-thread executor and sends start
 * session (257), then delivers the reply or a failure marker as message 257. Later sends run on
 * the same executor, so writes keep their order. Until startListening, only 257 replies are read,
 * inside startSession. After it, one reader thread splits the stream with readMessage and hands
 * each object to the listener with its msg_id. alive turns true only through refreshStatus, and
 * falls back on disconnect or when the reader ends.
 */
package com.hikvision.automobile.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.model.NotificationJson;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The session with the camera: JSON messages over TCP ({"token", "msg_id", "type", "param"} out,
 * {"rval", "msg_id", ...} back). Host and port are the system properties "camera.host" and
 * "camera.port". Replies reach the listener on background threads; a connection that can't be opened
 * hands it "amba_connect_failed", a failed send (or no reply to start session) "amba_send_failed".
 */
public class DeviceConnector {

    public interface MessageListener {
        void onMessageReceived(int msgType, String json);
    }

    public static final String CONNECT_FAILED = "amba_connect_failed";
    public static final String SEND_FAILED = "amba_send_failed";
    private static final String TAG = "DeviceConnector";
    private static final DeviceConnector instance = new DeviceConnector();

    /**
     * One thread runs connect and every send. A connect's socket is therefore in place before any
     * send queued after it, and two writes never interleave on the stream.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile MessageListener listener;
    private volatile Socket socket;
    private volatile BufferedReader reader;
    /**
     * Set on the caller's thread before the task is queued, so isConnecting reports a pending
     * connect at once.
     */
    private volatile boolean connecting = false;
    private volatile boolean listening = false;
    private volatile boolean alive = false;
    /**
     * The token that sendCommand attaches; 0 until setTokenNumber is called.
     */
    private int tokenNumber = 0;

    /**
     * Plain holders for other code; this class never reads them.
     */
    private String normalPath;
    private String normalType;
    private String eventPath;
    private String eventType;
    private String imagePath;
    private String imageType;

    public static DeviceConnector getInstance() {
        return instance;
    }

    public static String getHost() {
        return System.getProperty("camera.host", "192.168.42.1");
    }

    /** Opens the session in the background and sends start session (257); its reply goes on. */
    public void connect(MessageListener messageListener) {
        listener = messageListener;
        connecting = true;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                String reply;
                try {
                    // Closing the previous socket also ends its reader thread, whose blocked read
                    // throws once the socket closes. This stops an old session from delivering
                    // messages alongside the new one.
                    disconnect();
                    Socket newSocket = new Socket();
                    // Waits at most 5000 ms to connect. Integer.getInteger falls back to 7878 when
                    // camera.port is unset or not a number.
                    newSocket.connect(new InetSocketAddress(getHost(), Integer.getInteger("camera.port", 7878)), 5000);
                    // socket and reader are set only after a successful connect, so a failed
                    // attempt leaves socket null and later sends fail with "not connected".
                    socket = newSocket;
                    reader = new BufferedReader(new InputStreamReader(newSocket.getInputStream(), StandardCharsets.UTF_8));
                    reply = startSession(0);
                } catch (IOException e) {
                    Logger.error(TAG, "connect failed: " + e);
                    reply = CONNECT_FAILED;
                }
                // Cleared before delivery, so a listener that checks isConnecting inside the
                // callback already sees false.
                connecting = false;
                // Success and failure both arrive as msg id 257. The listener tells them apart by
                // the text, which is either a camera JSON object or one of the two marker strings.
                deliver(257, reply);
            }
        });
    }

    /** Sends start session (257) and waits for its reply; a failed write or no reply in time is a failed send. */
    private String startSession(int token) {
        Socket current = socket;
        try {
            write(token, 257, null, null);
            // A camera that stays silent for 10 seconds causes a SocketTimeoutException, which
            // becomes SEND_FAILED. The timeout is reset to 0, meaning none, so the later reader
            // thread can block indefinitely.
            current.setSoTimeout(10000);
            String reply = readMessage(reader);
            current.setSoTimeout(0);
            return reply;
        } catch (IOException e) {
            Logger.error(TAG, "start session failed: " + e);
            return SEND_FAILED;
        }
    }

    /** A resent 257 before the session listens gets its reply read as connect's is. */
    public void sendRequest(final int token, final int msgId, final String type, final String param) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                // Before startListening no thread reads the socket, so a resent 257 must read its
                // own reply here. After startListening, the reader thread delivers the reply.
                if (msgId == 257 && !listening) {
                    deliver(257, startSession(token));
                    return;
                }
                try {
                    // Replies to other messages reach the listener only once startListening has
                    // run.
                    write(token, msgId, type, param);
                } catch (IOException e) {
                    Logger.error(TAG, "send " + msgId + " failed: " + e);
                    // The failure carries the failing message's id, so the listener can match it
                    // to its request.
                    deliver(msgId, SEND_FAILED);
                }
            }
        });
    }

    /**
     * Takes param before type, the reverse of sendRequest, and passes them on in sendRequest's
     * order.
     */
    public void sendCommand(int msgId, String param, String type) {
        sendRequest(tokenNumber, msgId, type, param);
    }

    public void setTokenNumber(int tokenNumber) {
        this.tokenNumber = tokenNumber;
    }

    /** From now on every message of the camera, replies and notifications, reaches the listener. */
    public synchronized void startListening() {
        // Checked inside a synchronized method, so two calls cannot both start reader threads.
        if (listening) {
            return;
        }
        listening = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked once per message, so disconnect ends the loop when the socket close
                    // makes the blocked read throw.
                    while (listening) {
                        String message = readMessage(reader);
                        // An object without msg_id is delivered as 0, because getIntValue defaults
                        // to 0.
                        deliver(JSON.parseObject(message).getIntValue("msg_id"), message);
                    }
                } catch (IOException e) {
                    Logger.info(TAG, "listening ended: " + e);
                }
                // Once the reader ends, the session is neither listening nor alive, and a later
                // startListening can start a new reader.
                listening = false;
                alive = false;
            }
        }, TAG).start();
    }

    /** The session answered: it is alive. */
    public void refreshStatus() {
        alive = true;
    }

    public boolean isConnected() {
        // A socket that is merely open does not count; refreshStatus must have run since the last
        // disconnect.
        return alive && socket != null && !socket.isClosed();
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Leaves the listener and the executor as they are; with socket null, later writes fail with
     * "not connected" until connect runs again.
     */
    public void disconnect() {
        listening = false;
        alive = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Logger.error(TAG, "close: " + e);
            }
            socket = null;
        }
    }

    public void release() {
        disconnect();
        listener = null;
    }

    public static NotificationJson parseNotification(String json) {
        return JSON.parseObject(json, NotificationJson.class);
    }

    private void write(int token, int msgId, String type, String param) throws IOException {
        Socket current = socket;
        if (current == null) {
            throw new IOException("not connected");
        }
        JSONObject message = new JSONObject();
        message.put("token", token);
        message.put("msg_id", msgId);
        if (type != null) {
            message.put("type", type);
        }
        if (param != null) {
            message.put("param", param);
        }
        OutputStream out = current.getOutputStream();
        out.write(message.toJSONString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** One JSON object from the stream: the camera sends them one after another, unseparated. */
    public static String readMessage(Reader in) throws IOException {
        // A reader that was never opened is treated as the end of the stream.
        if (in == null) {
            throw new EOFException();
        }
        StringBuilder message = new StringBuilder();
        // Counts brace depth outside string values, following quotes and backslash escapes so that
        // braces inside text don't count. Example: for the input {"p":"x}"}{ the '}' inside "x}"
        // is ignored, the final '}' brings depth back to 0 and {"p":"x}"} is returned, and the
        // trailing '{' is left for the next call.
        int depth = 0;
        boolean inString = false;
        boolean escaped = false;
        int c;
        while ((c = in.read()) != -1) {
            char ch = (char) c;
            // Characters between objects, such as whitespace or newlines, are skipped while depth
            // is 0.
            if (depth == 0 && ch != '{') {
                continue;
            }
            message.append(ch);
            if (inString) {
                // The character after a backslash is taken literally, so \" does not end the
                // string.
                if (escaped) {
                    escaped = false;
                } else if (ch == '\\') {
                    escaped = true;
                } else if (ch == '"') {
                    inString = false;
                }
            } else if (ch == '"') {
                inString = true;
            } else if (ch == '{') {
                depth++;
            } else if (ch == '}' && --depth == 0) {
                return message.toString();
            }
        }
        // The stream ending before an object is complete discards the partial text and throws
        // EOFException.
        throw new EOFException();
    }

    private void deliver(int msgId, String json) {
        // Read once into a local variable, so a concurrent release cannot null it between the
        // check and the call.
        MessageListener current = listener;
        if (current != null) {
            current.onMessageReceived(msgId, json);
        }
    }

    public String getNormalPath() {
        return normalPath;
    }

    public void setNormalPath(String normalPath) {
        this.normalPath = normalPath;
    }

    public String getNormalType() {
        return normalType;
    }

    public void setNormalType(String normalType) {
        this.normalType = normalType;
    }

    public String getEventPath() {
        return eventPath;
    }

    public void setEventPath(String eventPath) {
        this.eventPath = eventPath;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }
}
