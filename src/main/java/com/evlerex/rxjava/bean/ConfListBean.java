/*
 * Holds the list of the user's conferences; this answer has no paging data, unlike the paged list
 * beans.
 */
package com.evlerex.rxjava.bean;

import java.util.List;

/**
 * The conferences a user takes part in.
 */
public class ConfListBean {
    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {
        private String id;
        /**
         * The access code is separate from the id; both stay as strings.
         */
        private String accessCode;
        private String confName;

        public String getId() {
            return id;
        }

        public String getAccessCode() {
            return accessCode;
        }

        public String getConfName() {
            return confName;
        }
    }
}
