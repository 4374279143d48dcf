package com.rensara.sdk.third.facebook;

/**
 * One Facebook friend: Graph id, name, picture url, whether the friend plays this game and, for
 * those who do, the game uid the server maps the Facebook id to ("" until known).
 */
public class FriendsInfo {
    private String fbId;
    private String fbNickName;
    private String pictureUrl;
    private boolean installApp;
    private String fbFriendsCpUid = "";

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getFbNickName() {
        return fbNickName;
    }

    public void setFbNickName(String fbNickName) {
        this.fbNickName = fbNickName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public boolean isInstallApp() {
        return installApp;
    }

    public void setInstallApp(boolean installApp) {
        this.installApp = installApp;
    }

    public String getFbFriendsCpUid() {
        return fbFriendsCpUid;
    }

    public void setFbFriendsCpUid(String fbFriendsCpUid) {
        this.fbFriendsCpUid = fbFriendsCpUid;
    }
}
