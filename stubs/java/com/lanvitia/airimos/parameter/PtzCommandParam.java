// Stand-in for the lanvitia airimos PtzCommandParam: a PTZ command for a camera.
package com.lanvitia.airimos.parameter;

public class PtzCommandParam {
    private String cameraCode;
    private int command;
    private int speed;

    public String getCameraCode() {
        return cameraCode;
    }

    public void setCameraCode(String cameraCode) {
        this.cameraCode = cameraCode;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
