// Stand-in for the lanvitia airimos TalkbackInfo: an open talkback (camera and its token) handed back by startTalkback.
package com.lanvitia.airimos.obj;

public class TalkbackInfo {
    private final String cameraCode;
    private final String talkbackToken;

    public TalkbackInfo(String cameraCode, String talkbackToken) {
        this.cameraCode = cameraCode;
        this.talkbackToken = talkbackToken;
    }

    public String getCameraCode() {
        return cameraCode;
    }

    public String getTalkbackToken() {
        return talkbackToken;
    }
}
