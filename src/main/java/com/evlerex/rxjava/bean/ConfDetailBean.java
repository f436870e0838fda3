/*
 * Holds the detail of one conference: its name, type text, creation time, theme and members, where
 * each member carries only a name.
 */
package com.evlerex.rxjava.bean;

import java.util.List;

/**
 * One conference with its members.
 */
public class ConfDetailBean {
    private String confName;
    private String confTypeDesc;
    /**
     * Kept as the server's text; nothing here parses it into a date.
     */
    private String createTime;
    private String confTheme;
    private List<MembersBean> members;

    public String getConfName() {
        return confName;
    }

    public String getConfTypeDesc() {
        return confTypeDesc;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getConfTheme() {
        return confTheme;
    }

    public List<MembersBean> getMembers() {
        return members;
    }

    public static class MembersBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
