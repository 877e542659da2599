package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.utils.EncryptUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the sharing server, which cannot be had here: a small HTTP server on 127.0.0.1 that
 * answers the app's JSON requests (see HttpClient) from the data it is given, a JSON object with
 * "accounts" ({account, userId, nickname, password}; it keeps only the password's MD5 (EncryptUtil), as the app
 * sends it) and "logs" (shared logs as the app reads them, with the userId and type, 1 share or 2
 * violation, of each; the higher the msgId, the newer). Logs, paging and deleting do the real work
 * on that data, as does the nearby search (logs of a type within 5 km); a user that it does not know
 * gets "session invalid" (1004). The ads ("ads": {imageUrl, hrefUrl}) are a plain stand-in of an ad
 * service: the given list. Sign-in and the verification code are plain stand-ins: a code request makes a code
 * and prints it in place of the text message that the real service sends.
 *
 * Run: java stub.SharingServer PORT DATA_FILE (with fastjson on the class path).
 */
public class SharingServer implements HttpHandler {

    /** Nearby logs lie within this many metres. */
    static final double NEARBY_METRES = 5000;

    private final HttpServer server;
    private final JSONArray accounts;
    private final JSONArray logs;
    private final JSONArray ads;
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();

    public SharingServer(int port, JSONObject data) throws IOException {
        accounts = data.getJSONArray("accounts");
        logs = data.getJSONArray("logs");
        ads = data.getJSONArray("ads");
        for (int i = 0; i < accounts.size(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            account.put("password", EncryptUtil.encrypt(account.getString("password")));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
    }

    public static void main(String[] args) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        SharingServer server = new SharingServer(Integer.parseInt(args[0]), JSON.parseObject(text));
        server.start();
        System.out.println("sharing server on http://127.0.0.1:" + server.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            body.write(buffer, 0, read);
        }
        JSONObject request = JSON.parseObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        JSONObject response;
        synchronized (this) {
            response = answer(exchange.getRequestURI().getPath().substring(1), request);
        }
        byte[] bytes = response.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject answer(String path, JSONObject request) {
        JSONObject account = findAccount(request.getString("account"));
        if ("login".equals(path)) {
            if (account == null) {
                return result("1001", null);
            }
            if (!account.getString("password").equals(request.getString("password"))) {
                return result("1002", null);
            }
            JSONObject data = new JSONObject();
            data.put("userId", account.getString("userId"));
            data.put("nickname", account.getString("nickname"));
            return result("0", data);
        } else if ("verifyCode".equals(path)) {
            if (account == null) {
                return result("1001", null);
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(account.getString("account"), code);
            System.out.println("verification code for " + account.getString("account") + ": " + code);
            JSONObject data = new JSONObject();
            data.put("length", code.length());
            return result("0", data);
        } else if ("modifyPassword".equals(path)) {
            if (account == null || !account.getString("userId").equals(request.getString("userId"))) {
                return result("1004", null);
            }
            if (!request.getString("verifyCode").equals(codes.get(account.getString("account")))) {
                return result("1003", null);
            }
            if (!account.getString("password").equals(request.getString("oldPassword"))) {
                return result("1002", null);
            }
            account.put("password", request.getString("newPassword"));
            codes.remove(account.getString("account"));
            return result("0", null);
        }
        boolean knownUser = account != null && account.getString("userId").equals(request.getString("userId"));
        if ("logs".equals(path)) {
            if (request.containsKey("userId") && !knownUser) {
                return result("1004", null);
            }
            JSONArray found = new JSONArray();
            for (int i = 0; i < logs.size(); i++) {
                JSONObject log = logs.getJSONObject(i);
                if ((!request.containsKey("userId") || log.getString("userId").equals(request.getString("userId")))
                        && (!request.containsKey("logType") || log.getIntValue("type") == request.getIntValue("logType"))) {
                    found.add(log);
                }
            }
            found.sort((a, b) -> ((JSONObject) b).getIntValue("msgId") - ((JSONObject) a).getIntValue("msgId"));
            int page = request.getIntValue("pageNo");
            int size = request.getIntValue("pageSize");
            JSONObject data = new JSONObject();
            data.put("page", page);
            data.put("logs", found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size)));
            return result("0", data);
        } else if ("ads".equals(path)) {
            JSONObject data = new JSONObject();
            data.put("count", ads.size());
            data.put("ads", ads);
            return result("0", data);
        } else if ("nearby".equals(path)) {
            JSONArray found = new JSONArray();
            for (int i = 0; i < logs.size(); i++) {
                JSONObject log = logs.getJSONObject(i);
                if (log.getIntValue("type") == request.getIntValue("type") && distance(log.getDoubleValue("latitude"),
                        log.getDoubleValue("longitude"), request.getDoubleValue("latitude"),
                        request.getDoubleValue("longitude")) <= NEARBY_METRES) {
                    found.add(log);
                }
            }
            JSONObject data = new JSONObject();
            data.put("logs", found);
            return result("0", data);
        } else if ("deleteLogs".equals(path)) {
            if (!knownUser) {
                return result("1004", null);
            }
            JSONArray doomed = new JSONArray();
            for (Object id : request.getJSONArray("msgIds")) {
                JSONObject log = findLog(((Number) id).intValue());
                if (log == null || !log.getString("userId").equals(account.getString("userId"))) {
                    return result("1005", null);
                }
                doomed.add(log);
            }
            logs.removeAll(doomed);
            return result("0", null);
        }
        return result("404", null);
    }

    /** Metres between two places on a sphere of the earth's radius (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public JSONObject findLog(int msgId) {
        for (int i = 0; i < logs.size(); i++) {
            if (logs.getJSONObject(i).getIntValue("msgId") == msgId) {
                return logs.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject findAccount(String name) {
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.getJSONObject(i).getString("account").equals(name)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject result(String code, Object data) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", "0".equals(code) ? "success" : "error " + code);
        result.put("data", data);
        return result;
    }
}
