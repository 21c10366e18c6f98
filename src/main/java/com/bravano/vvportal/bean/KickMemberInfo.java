/*
 * Holds a member's profile, balance, session token and login state as public fields that the
 * constructor copies one to one. It implements Serializable and every field is a primitive or a
 * String, so the whole object serializes with no further work.
 */
package com.bravano.vvportal.bean;

import java.io.Serializable;

/** A member (the logged-in user, or the anonymous user with id 0); table member. */
public class KickMemberInfo implements Serializable {
    public int id;
    public int type;
    public int sex;
    public long birthday;
    public double balance;
    public String identifier;
    public String token;
    public String nickname;
    public String account;
    public String phone;
    public String mail;
    public String logoUrl;
    public int provinceId;
    public int status;
    public long loginTime;

    /**
     * Parameters follow field order, and identifier through logoUrl are seven Strings in a row, so
     * two swapped arguments compile without any error.
     */
    public KickMemberInfo(int id, int type, int sex, long birthday, double balance, String identifier, String token,
                          String nickname, String account, String phone, String mail, String logoUrl,
                          int provinceId, int status, long loginTime) {
        this.id = id;
        this.type = type;
        this.sex = sex;
        this.birthday = birthday;
        this.balance = balance;
        this.identifier = identifier;
        this.token = token;
        this.nickname = nickname;
        this.account = account;
        this.phone = phone;
        this.mail = mail;
        this.logoUrl = logoUrl;
        this.provinceId = provinceId;
        this.status = status;
        this.loginTime = loginTime;
    }
}
