// Stand-in for the lanvitia airimos SetPresetParam: a PTZ preset to save for a camera.
package com.lanvitia.airimos.parameter;

public class SetPresetParam {
    private String cameraCode;
    private int presetValue;
    private String presetDesc;

    public String getCameraCode() {
        return cameraCode;
    }

    public void setCameraCode(String cameraCode) {
        this.cameraCode = cameraCode;
    }

    public int getPresetValue() {
        return presetValue;
    }

    public void setPresetValue(int presetValue) {
        this.presetValue = presetValue;
    }

    public String getPresetDesc() {
        return presetDesc;
    }

    public void setPresetDesc(String presetDesc) {
        this.presetDesc = presetDesc;
    }
}
