/*
 * Only setters are present, so the object is filled field by field and then turned into JSON. Gson
 * uses the field names as the JSON keys, so renaming a field changes the request body. An unset
 * String field stays null, and duration stays 0.
 */
package com.evlerex.zhzz.conference.bean;

import java.util.List;

/**
 * Body of the create-conference request (serialised with Gson).
 */
public class CreateConfParam {
    private String confName;
    private String confModel;
    private String confType;
    private String areaId;
    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    private String beginTime;
    /**
     * minutes
     */
    private int duration;
    private String confTheme;
    private String createBy;
    /**
     * Each entry is serialised as a nested object with conferenceAccount, memberId and name.
     */
    private List<MembersBean> members;

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public void setConfModel(String confModel) {
        this.confModel = confModel;
    }

    public void setConfType(String confType) {
        this.confType = confType;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setConfTheme(String confTheme) {
        this.confTheme = confTheme;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setMembers(List<MembersBean> members) {
        this.members = members;
    }

    /**
     * One participant of the conference, built by its setters like the outer class.
     */
    public static class MembersBean {
        private String conferenceAccount;
        private String memberId;
        private String name;

        public void setConferenceAccount(String conferenceAccount) {
            this.conferenceAccount = conferenceAccount;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
