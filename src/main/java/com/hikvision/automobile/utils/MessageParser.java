package com.hikvision.automobile.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** Fields of a camera message: {"rval": 0, "msg_id": 257, "type": ..., "param": ...}. */
public class MessageParser {

    public static int getRval(String json) {
        return JSON.parseObject(json).getIntValue("rval");
    }

    public static int getMsgId(String json) {
        return JSON.parseObject(json).getIntValue("msg_id");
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
