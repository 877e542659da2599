/*
 * Each accepted loopback connection gets its own thread, which loops reading a message with
 * DeviceConnector.readMessage, adding it to received and writing a JSON reply that echoes its
 * msg_id; ids it does not answer get rval -1, and any exception ends that session.
 */
package stub;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.hikvision.automobile.utils.DeviceConnector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Wi-Fi camera, a device that cannot be had here: a TCP server on 127.0.0.1 that
 * answers the app's JSON messages. 257 (start session) gets a token, 1 the app status, 1280 a
 * listing of three folders, 100 the SD space it is given (-1 and -1: no card), 11 the device info;
 * after 11 it sends a notification (msg_id 7) of the type it is given, if any.
 *
 * Run: java stub.CameraServer PORT [FREE TOTAL [NOTIFICATION]] (with fastjson on the class path).
 */
public class CameraServer implements Runnable {

    public static final int TOKEN = 4321;

    /** Every message the app sent, in order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();

    private final ServerSocket serverSocket;
    private final long freeSpace;
    private final long totalSpace;
    private final String notification;

    public CameraServer(int port, long freeSpace, long totalSpace, String notification) throws IOException {
        serverSocket = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        this.freeSpace = freeSpace;
        this.totalSpace = totalSpace;
        this.notification = notification;
    }

    public static void main(String[] args) throws IOException {
        // Free and total space are read only when at least three arguments are given; otherwise
        // they default to 16000000 and 32000000.
        CameraServer camera = new CameraServer(Integer.parseInt(args[0]),
                args.length > 2 ? Long.parseLong(args[1]) : 16000000, args.length > 2 ? Long.parseLong(args[2]) : 32000000,
                args.length > 3 ? args[3] : null);
        System.out.println("camera on 127.0.0.1:" + camera.getPort());
        camera.run();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void start() {
        new Thread(this, "camera").start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "camera session").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            while (true) {
                JSONObject message = JSON.parseObject(DeviceConnector.readMessage(reader));
                received.add(message);
                int msgId = message.getIntValue("msg_id");
                JSONObject reply = new JSONObject();
                reply.put("rval", 0);
                reply.put("msg_id", msgId);
                if (msgId == 257) {
                    reply.put("param", TOKEN);
                } else if (msgId == 1) {
                    reply.put("type", message.getString("type"));
                    reply.put("param", "idle");
                } else if (msgId == 1280) {
                    reply.put("listing", JSONObject.parseArray("[{\"path\": \"/tmp/SD0/NORMAL\", \"type\": \"normal\"},"
                            + " {\"path\": \"/tmp/SD0/EVENT\", \"type\": \"event\"}, {\"path\": \"/tmp/SD0/PHOTO\", \"type\": \"photo\"}]"));
                } else if (msgId == 100) {
                    reply.put("free_space", freeSpace);
                    reply.put("total_space", totalSpace);
                } else if (msgId == 11) {
                    reply.put("camera_type", "HZ-C1");
                    reply.put("firm_ver", "1.0.2");
                } else {
                    reply.put("rval", -1);
                }
                out.write(reply.toJSONString().getBytes(StandardCharsets.UTF_8));
                if (msgId == 11 && notification != null) {
                    JSONObject note = new JSONObject();
                    note.put("msg_id", 7);
                    note.put("type", notification);
                    out.write(note.toJSONString().getBytes(StandardCharsets.UTF_8));
                }
                out.flush();
            }
        } catch (Exception e) {
            // the app closed the session
        }
    }
}
