// Stand-in for the lanvitia airimos StreamParam: new transcoding values of a live stream.
package com.lanvitia.airimos.parameter;

public class StreamParam {
    private int bitrate;
    private int framerate;
    private int resolution;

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
