/*
 * Holds two lists from one result. inAppUsers entries carry uid, phone, company, job position,
 * portrait and other profile strings, while outAppUsers entries carry only phone and name. There
 * is no parsing, validation or copying: both lists and all strings stay null until their setters
 * run, and the getters return the stored list itself.
 */
package com.belmedor.jiaxin.bean;

import java.util.List;

public class JudgeContactResult {

    private List<InAppUsersEntity> inAppUsers;
    private List<OutAppUsersEntity> outAppUsers;

    public void setInAppUsers(List<InAppUsersEntity> inAppUsers) {
        this.inAppUsers = inAppUsers;
    }

    public void setOutAppUsers(List<OutAppUsersEntity> outAppUsers) {
        this.outAppUsers = outAppUsers;
    }

    public List<InAppUsersEntity> getInAppUsers() {
        return inAppUsers;
    }

    public List<OutAppUsersEntity> getOutAppUsers() {
        return outAppUsers;
    }

    /**
     * Every field is a String, uid included, so numeric ids must be given as text. alphabet and
     * jxname are stored as given, with nothing derived from them here.
     */
    public static class InAppUsersEntity {

        private String uid;
        private String phone;
        private String company;
        private String jxname;
        private String name;
        private String job_position;
        private String alphabet;
        private String portrait;

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public void setJxname(String jxname) {
            this.jxname = jxname;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setJob_position(String job_position) {
            this.job_position = job_position;
        }

        public void setAlphabet(String alphabet) {
            this.alphabet = alphabet;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public String getUid() {
            return uid;
        }

        public String getPhone() {
            return phone;
        }

        public String getCompany() {
            return company;
        }

        public String getJxname() {
            return jxname;
        }

        public String getName() {
            return name;
        }

        public String getJob_position() {
            return job_position;
        }

        public String getAlphabet() {
            return alphabet;
        }

        public String getPortrait() {
            return portrait;
        }
    }

    /**
     * Has no uid, so an entry is told apart only by phone and name. Two entries with the same
     * phone are kept as separate items.
     */
    public static class OutAppUsersEntity {

        private String phone;
        private String name;

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public String getName() {
            return name;
        }
    }
}
