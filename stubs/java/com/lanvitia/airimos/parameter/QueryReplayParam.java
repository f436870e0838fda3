// Stand-in for the lanvitia airimos QueryReplayParam: a record search of a camera.
package com.lanvitia.airimos.parameter;

public class QueryReplayParam {
    private String cameraCode;
    private String beginTime;
    private String endTime;

    public String getCameraCode() {
        return cameraCode;
    }

    public void setCameraCode(String cameraCode) {
        this.cameraCode = cameraCode;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
