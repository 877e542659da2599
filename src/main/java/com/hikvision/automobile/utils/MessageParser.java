package com.hikvision.automobile.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/** Fields of a camera message: {"rval": 0, "msg_id": 257, "type": ..., "param": ...}. */
public class MessageParser {

    /** -1 when the text is no JSON object (a sentinel such as "amba_send_failed"). */
    public static int getRval(String json) {
        JSONObject message = parseMessage(json);
        return message == null ? -1 : message.getIntValue("rval");
    }

    /** -1 when the text is no JSON object. */
    public static int getMsgId(String json) {
        JSONObject message = parseMessage(json);
        return message == null ? -1 : message.getIntValue("msg_id");
    }

    private static JSONObject parseMessage(String json) {
        try {
            Object message = JSON.parse(json);
            return message instanceof JSONObject ? (JSONObject) message : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getType(String json) {
        return JSON.parseObject(json).getString("type");
    }

    /** The param as text, "" when there is none. */
    public static String getParam(String json) {
        JSONObject message = JSON.parseObject(json);
        return message.containsKey("param") ? message.getString("param") : "";
    }
}
