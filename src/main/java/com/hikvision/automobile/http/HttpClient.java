package com.hikvision.automobile.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.http.request.BaseRequest;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.ThreadHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The sharing server's client: each request is a JSON object posted to the server's base URL plus
 * the request's path; the answer is {"code": "0" on success or an error code, "msg", "data"}.
 * The base URL is the system property "server.url".
 */
public class HttpClient {

    public static final String CODE_SUCCESS = "0";
    public static final String CODE_NETWORK_ERROR = "-1";
    public static final String CODE_SESSION_INVALID = "1004";

    private static final String TAG = "http";
    private static final HttpClient instance = new HttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    public static String getBaseUrl() {
        return System.getProperty("server.url", "http://localhost:8080");
    }

    /** Sends the request off the UI thread; the answer reaches the request's callback on the UI thread. */
    public void execute(final BaseRequest request) {
        ThreadHelper.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                final JSONObject response = post(request.getPath(), request.getParams());
                ThreadHelper.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String code = response == null ? CODE_NETWORK_ERROR : response.getString("code");
                        if (CODE_SUCCESS.equals(code)) {
                            request.onSuccess(response);
                        } else {
                            if (CODE_SESSION_INVALID.equals(code)) {
                                SessionManager.getInstance().notifySessionInvalid();
                            }
                            request.onFailure(code);
                        }
                    }
                });
            }
        });
    }

    /** Shared logs of a type (1 share, 2 violation) near a place; synchronous, null on failure. */
    public List<CarLog> getNearbyLogs(String accessToken, String vehicleId, double latitude,
                                      double longitude, int type) {
        JSONObject params = new JSONObject();
        params.put("accessToken", accessToken);
        params.put("vehicleId", vehicleId);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("type", type);
        JSONObject response = post("nearby", params);
        if (response == null || !CODE_SUCCESS.equals(response.getString("code"))) {
            return null;
        }
        return response.getJSONObject("data").getJSONArray("logs").toJavaList(CarLog.class);
    }

    /** Posts synchronously; null when the server cannot be reached or answers no JSON. */
    public JSONObject post(String path, JSONObject params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getBaseUrl() + "/" + path).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(params.toJSONString().getBytes(StandardCharsets.UTF_8));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                body.write(buffer, 0, read);
            }
            in.close();
            return JSON.parseObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.log(TAG, path + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
