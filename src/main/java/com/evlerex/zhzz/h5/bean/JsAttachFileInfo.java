package com.evlerex.zhzz.h5.bean;

/**
 * Uploaded attachment reported to the page (JS onFileUpload): {fileName, path, mimeType, fileId}.
 */
public class JsAttachFileInfo {
    private String fileName;
    private String path;
    private String mimeType;
    private String fileId;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
