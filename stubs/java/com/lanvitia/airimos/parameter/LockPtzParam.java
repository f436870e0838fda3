// Stand-in for the lanvitia airimos LockPtzParam: a PTZ lock of a camera.
package com.lanvitia.airimos.parameter;

public class LockPtzParam {
    private String cameraCode;
    private int lockSeconds;

    public String getCameraCode() {
        return cameraCode;
    }

    public void setCameraCode(String cameraCode) {
        this.cameraCode = cameraCode;
    }

    public int getLockSeconds() {
        return lockSeconds;
    }

    public void setLockSeconds(int lockSeconds) {
        this.lockSeconds = lockSeconds;
    }
}
