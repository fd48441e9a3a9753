/*
 * Immutable event that bundles the chosen city and sort order, so a subscriber receives both
 * filter values together in one object.
 */
package com.belmedor.jiaxin.bean.event;

/**
 * 附近活动的筛选条件：城市和排序方式（1 发布时间，2 举办时间，3 距离）
 */
public class ActConditionEvent {

    private String city;

    private int order;

    public ActConditionEvent(String city, int order) {
        this.city = city;
        this.order = order;
    }

    public String getCity() {
        return city;
    }

    public int getOrder() {
        return order;
    }
}
