/*
 * Holds the download a page requests through showDownloadDialog; there are only getters, so the
 * fields come from parsing the page's JSON.
 */
package com.evlerex.zhzz.h5.bean;

/**
 * JS showDownloadDialog argument: {"params":{"url":…,"fileName":…}}.
 */
public class JsFileInfo {
    private ParamsBean params;

    public ParamsBean getParams() {
        return params;
    }

    public static class ParamsBean {
        private String url;
        private String fileName;

        public String getUrl() {
            return url;
        }

        public String getFileName() {
            return fileName;
        }
    }
}
