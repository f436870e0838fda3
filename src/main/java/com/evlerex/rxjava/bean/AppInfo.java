package com.evlerex.rxjava.bean;

/**
 * The latest published version of an app and the file id of its package.
 */
public class AppInfo {
    private int versionCode;
    private String versionNo;
    private String versionDesc;
    private String fileId;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public String getFileId() {
        return fileId;
    }
}
