package com.evlerex.rxjava.bean;

/**
 * A file stored on the file server.
 */
public class FileInfo {
    private String id;
    private String fileName;

    public String getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }
}
