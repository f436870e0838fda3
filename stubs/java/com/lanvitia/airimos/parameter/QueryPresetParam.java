// Stand-in for the lanvitia airimos QueryPresetParam: a preset query of a camera.
package com.lanvitia.airimos.parameter;

public class QueryPresetParam {
    private String cameraCode;

    public String getCameraCode() {
        return cameraCode;
    }

    public void setCameraCode(String cameraCode) {
        this.cameraCode = cameraCode;
    }
}
