/*
 * Plain holder for a recommended partner's uid, username, portrait, company and job_position,
 * filled only through setters and read through getters. It has no JSON parsing, persistence or
 * Parcelable support, so callers set each field themselves, and a field left unset reads as null.
 */
package com.belmedor.jiaxin.bean;

/**
 * 推荐的伙伴
 */
public class RecommendPartner {

    private String uid;
    private String username;
    private String portrait;
    private String company;
    private String job_position;

    public void setJob_position(String job_position) {
        this.job_position = job_position;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getJob_position() {
        return job_position;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getCompany() {
        return company;
    }
}
