package com.evlerex.rxjava.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The published news, newest first. Kept in a Bundle, so it is Serializable.
 */
public class NewsListBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;
        private String title;
        /** File id of the title image, or empty. */
        private String icon;
        private boolean hotTopic;
        private String publishTime;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public boolean isHotTopic() {
            return hotTopic;
        }

        public String getPublishTime() {
            return publishTime;
        }
    }
}
