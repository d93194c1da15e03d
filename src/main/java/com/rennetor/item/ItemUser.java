/*
 * Immutable signed-in user: id, name, email, mobile, auth id and login type. Any change means
 * building a new instance; the profile tests expect Constants.itemUser to be replaced while
 * keeping the login type and auth id.
 */
package com.rennetor.item;

public class ItemUser {

    private String id, name, email, mobile, authID, loginType;

    public ItemUser(String id, String name, String email, String mobile, String authID, String loginType) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.authID = authID;
        this.loginType = loginType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAuthID() {
        return authID;
    }

    public String getLoginType() {
        return loginType;
    }
}
