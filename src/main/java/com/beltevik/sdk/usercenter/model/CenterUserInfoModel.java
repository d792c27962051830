/*
 * A plain holder for the profile fields; every value, flags and numbers included, is kept as a
 * String, so callers compare text such as "1" rather than ints, and a field that is never set
 * stays null.
 */
package com.beltevik.sdk.usercenter.model;

/** The user's profile as the user-info call answers it. */
public class CenterUserInfoModel {
    private String userName;
    private String avatarPath;
    private String nickName;
    /** "1" once the account has chosen its user name, "0" before */
    private String isNamed;
    /** "0" unset, "1" male, "2" female, "3" secret */
    private String sex;
    /**
     * Text, not a number, so compare it with equals rather than ==.
     */
    private String uid;
    private String birthday;
    private String province;
    private String city;
    /**
     * Text as well, so parse it before doing any arithmetic, and allow for null.
     */
    private String level;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Returns the text flag, so "1".equals(getIsNamed()) tests it and still works when the value
     * is null.
     */
    public String getIsNamed() {
        return isNamed;
    }

    public void setIsNamed(String isNamed) {
        this.isNamed = isNamed;
    }

    /**
     * Also text, although saveUserSex takes an int, so compare with "2".equals(getSex()) rather
     * than an int comparison.
     */
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
