/*
 * Holds a second-level industry's display name and a selection flag, which the constructor sets
 * and setIsSelected changes afterwards.
 */
package com.belmedor.jiaxin.bean;

/**
 * 二级行业
 */
public class SubIndustry {

    private String name;

    private boolean isSelected;

    public SubIndustry(String id, String name, boolean isSelected) {
        this.name = name;
        this.isSelected = isSelected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
