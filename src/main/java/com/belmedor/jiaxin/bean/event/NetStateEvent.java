/*
 * Holds one public boolean flag, set at construction and writable afterward.
 */
package com.belmedor.jiaxin.bean.event;

public class NetStateEvent {

    public boolean isNetConnect ;

    public NetStateEvent(boolean isNetConnect) {
        this.isNetConnect = isNetConnect;
    }
}
