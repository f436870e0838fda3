/*
 * Holds one page of events with the page data. Each entry carries display texts for the catalogue
 * and category and a handling status.
 */
package com.evlerex.rxjava.bean;

import java.util.List;

/**
 * One page of events.
 */
public class EventListBean {
    private List<ContentBean> content;
    private PageBean page;

    public List<ContentBean> getContent() {
        return content;
    }

    public PageBean getPage() {
        return page;
    }

    public static class ContentBean {
        private String id;
        private String eventName;
        /**
         * Kept as the server's text, not parsed into a date here.
         */
        private String happenTime;
        private String eventCatalogDesc;
        private String eventCategoryDesc;
        /**
         * A status string; this class does not interpret its values.
         */
        private String handleStatus;

        public String getId() {
            return id;
        }

        public String getEventName() {
            return eventName;
        }

        public String getHappenTime() {
            return happenTime;
        }

        public String getEventCatalogDesc() {
            return eventCatalogDesc;
        }

        public String getEventCategoryDesc() {
            return eventCategoryDesc;
        }

        public String getHandleStatus() {
            return handleStatus;
        }
    }
}
