// Stand-in for the lanvitia airimos StartReplayParam: a recorded file to replay with transcoding values.
package com.lanvitia.airimos.parameter;

import com.lanvitia.airimos.protocol.VideoRecordInfo;

public class StartReplayParam {
    private VideoRecordInfo recodeInfo;
    private String cameraCode;
    private int bitrate;
    private int framerate;
    private int resolution;

    public VideoRecordInfo getRecodeInfo() {
        return recodeInfo;
    }

    public void setRecodeInfo(VideoRecordInfo recodeInfo) {
        this.recodeInfo = recodeInfo;
    }

    public String getCameraCode() {
        return cameraCode;
    }

    public void setCameraCode(String cameraCode) {
        this.cameraCode = cameraCode;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getFramerate() {
        return framerate;
    }

    public void setFramerate(int framerate) {
        this.framerate = framerate;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }
}
