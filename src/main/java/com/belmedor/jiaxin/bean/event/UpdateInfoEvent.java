/*
 * Holds one of four TypeInfo categories; the constructor stores it and the setter can replace it.
 */
package com.belmedor.jiaxin.bean.event;

public class UpdateInfoEvent
{
    private TypeInfo typeInfo;


    public enum TypeInfo{
        HEAD,
        POSTINFO,
        DESINFO,
        BASEINFO;
    }

    public UpdateInfoEvent(TypeInfo typeInfo) {
        this.typeInfo = typeInfo;
    }

    public TypeInfo getTypeInfo() {
        return typeInfo;
    }

    public void setTypeInfo(TypeInfo typeInfo) {
        this.typeInfo = typeInfo;
    }
}
