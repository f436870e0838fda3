/*
 * Holds one page of system messages with the page data. Each message carries its title, body,
 * target url, creator, creation time and a read state kept as a string.
 */
package com.evlerex.rxjava.bean;

import java.util.List;

/**
 * One page of system messages.
 */
public class SystemInfoBean {
    private List<ContentBean> content;
    /**
     * Page data of this answer; number is 0-based, so the next page to load is number + 1 while it
     * is below totalPages.
     */
    private PageBean page;

    public List<ContentBean> getContent() {
        return content;
    }

    public PageBean getPage() {
        return page;
    }

    public static class ContentBean {
        private String id;
        private String url;
        /** "0" unread, "1" read. */
        private String messageState;
        private String messageTitle;
        private String messageBody;
        private String createTime;
        private String createBy;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getMessageState() {
            return messageState;
        }

        /**
         * Lets a shown entry be marked read ("1") in place, without reloading the page.
         */
        public void setMessageState(String messageState) {
            this.messageState = messageState;
        }

        public String getMessageTitle() {
            return messageTitle;
        }

        public String getMessageBody() {
            return messageBody;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCreateBy() {
            return createBy;
        }
    }
}
