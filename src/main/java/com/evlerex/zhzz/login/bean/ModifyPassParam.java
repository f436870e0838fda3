/*
 * Carries the login name together with the old and the new password; there are only setters, so
 * the object is filled in code and then sent.
 */
package com.evlerex.zhzz.login.bean;

/**
 * Body of a password change.
 */
public class ModifyPassParam {
    private String loginName;
    private String oldPassword;
    private String newPassword;

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
