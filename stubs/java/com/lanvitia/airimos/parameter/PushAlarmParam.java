// Stand-in for the lanvitia airimos PushAlarmParam: an alarm to push for a camera.
package com.lanvitia.airimos.parameter;

public class PushAlarmParam {
    private String cameraCode;
    private int alarmType;
    private String alarmDesc;

    public String getCameraCode() {
        return cameraCode;
    }

    public void setCameraCode(String cameraCode) {
        this.cameraCode = cameraCode;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmDesc() {
        return alarmDesc;
    }

    public void setAlarmDesc(String alarmDesc) {
        this.alarmDesc = alarmDesc;
    }
}
