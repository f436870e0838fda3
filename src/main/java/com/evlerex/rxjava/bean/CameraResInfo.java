/*
 * Holds one page of remote camera entries together with the page data of the list answer.
 */
package com.evlerex.rxjava.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of remote cameras.
 */
public class CameraResInfo {
    private List<ContentBean> content;
    /**
     * Paging of this answer; the number is 0-based, so the last page has number totalPages - 1.
     */
    private PageBean page;

    public List<ContentBean> getContent() {
        return content;
    }

    public PageBean getPage() {
        return page;
    }

    /**
     * Only the entry is Serializable; the page wrapper is not, so a single camera can be
     * serialised on its own but the whole page cannot.
     */
    public static class ContentBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String deviceCode;
        private String monitorName;
        private String deviceTypeDesc;
        private String address;
        private String areaName;

        public String getDeviceCode() {
            return deviceCode;
        }

        public String getMonitorName() {
            return monitorName;
        }

        public String getDeviceTypeDesc() {
            return deviceTypeDesc;
        }

        public String getAddress() {
            return address;
        }

        public String getAreaName() {
            return areaName;
        }
    }
}
