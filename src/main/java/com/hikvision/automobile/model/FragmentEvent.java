package com.hikvision.automobile.model;

/** Posted on the EventBus by pages; type 1 asks MainActivity for the third tab. */
public class FragmentEvent {

    private final int msgType;

    public FragmentEvent(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgType() {
        return msgType;
    }
}
