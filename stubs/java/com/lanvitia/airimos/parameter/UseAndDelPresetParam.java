// Stand-in for the lanvitia airimos UseAndDelPresetParam: a preset of a camera to use or delete.
package com.lanvitia.airimos.parameter;

public class UseAndDelPresetParam {
    private String cameraCode;
    private int presetValue;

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
}
