/*
 * Holds the video a page asks to play through playVideo, with its address in videoUrl and a name
 * in fileName; the fields are only read back.
 */
package com.evlerex.zhzz.h5.bean;

/**
 * JS playVideo argument: {"params":{"videoUrl":…,"fileName":…}}.
 */
public class JsVideoInfo {
    private ParamsBean params;

    public ParamsBean getParams() {
        return params;
    }

    public static class ParamsBean {
        private String videoUrl;
        private String fileName;

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getFileName() {
            return fileName;
        }
    }
}
