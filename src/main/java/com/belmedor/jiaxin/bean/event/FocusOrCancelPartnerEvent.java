/*
 * Holds a uid together with an ADD or DELETE operation as one event value; the constructor sets
 * both fields and either can be replaced later through its setter.
 */
package com.belmedor.jiaxin.bean.event;

public class FocusOrCancelPartnerEvent
{
    /**
     * The operation has only two values, and the constructor does not check it, so a caller can
     * still pass null.
     */
    public enum TypeOperate
    {
        ADD,DELETE
    }

    private String uid;

    private TypeOperate typeOperate;

    public FocusOrCancelPartnerEvent(String uid, TypeOperate typeOperate)
    {
        this.uid = uid;
        this.typeOperate = typeOperate;
    }

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public TypeOperate getTypeOperate()
    {
        return typeOperate;
    }

    public void setTypeOperate(TypeOperate typeOperate)
    {
        this.typeOperate = typeOperate;
    }
}
