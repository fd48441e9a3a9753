/*
 * One row of a region picker, carrying a code, display name, owning province name and two flags.
 * The province flag is fixed at construction while name, province and the selected flag can
 * change, so a list can mark a choice by flipping isSelected on rows in place.
 */
package com.belmedor.jiaxin.bean;

/**
 * 地区列表的一行：isProvince 为 true 时点击打开该省的城市列表
 */
public class City {

    private String code;

    private String name;

    private String province;//所在省份

    private boolean isProvince;

    private boolean isSelected;

    public City(String code, String name, String province, boolean isProvince, boolean isSelected) {
        this.code = code;
        this.name = name;
        this.province = province;
        this.isProvince = isProvince;
        this.isSelected = isSelected;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public boolean isProvince() {
        return isProvince;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
