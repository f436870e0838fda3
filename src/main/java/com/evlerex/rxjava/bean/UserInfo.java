package com.evlerex.rxjava.bean;

import java.util.List;

/**
 * A user's profile. Every field is a reference type, so an instance with one field set
 * serialises to just that field.
 */
public class UserInfo {
    private String name;
    private String username;
    private String tel;
    private String email;
    private String position;
    private String houseAddress;
    private String icon;
    private List<OrgsBean> orgs;

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getTel() {
        return tel;
    }

    public String getEmail() {
        return email;
    }

    public String getPosition() {
        return position;
    }

    public String getHouseAddress() {
        return houseAddress;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<OrgsBean> getOrgs() {
        return orgs;
    }

    public static class OrgsBean {
        private String orgName;

        public String getOrgName() {
            return orgName;
        }
    }
}
