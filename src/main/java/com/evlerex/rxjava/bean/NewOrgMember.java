/*
 * Holds one page of organisation members together with the page data.
 */
package com.evlerex.rxjava.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of organisation members.
 */
public class NewOrgMember {
    private List<ContentBean> content;
    private PageBean page;

    public List<ContentBean> getContent() {
        return content;
    }

    public PageBean getPage() {
        return page;
    }

    /**
     * Serializable, unlike the page wrapper, so one member can be serialised alone, including the
     * conference account that identifies them on the conference server.
     */
    public static class ContentBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;
        private String name;
        private String tel;
        private String conferenceAccount;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTel() {
            return tel;
        }

        public String getConferenceAccount() {
            return conferenceAccount;
        }
    }
}
