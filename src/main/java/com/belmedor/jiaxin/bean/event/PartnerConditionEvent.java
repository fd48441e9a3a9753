/*
 * Immutable event that bundles the gender filter and sort mode for the nearby-partner list; both
 * values are fixed at construction and can only be read afterwards.
 */
package com.belmedor.jiaxin.bean.event;

/**
 * 附近伙伴的筛选条件：性别（"" 不限）和排序方式（1..4）
 */
public class PartnerConditionEvent {

    private String gender;

    private int filter;

    public PartnerConditionEvent(String gender, int filter) {
        this.gender = gender;
        this.filter = filter;
    }

    public String getGender() {
        return gender;
    }

    public int getFilter() {
        return filter;
    }
}
