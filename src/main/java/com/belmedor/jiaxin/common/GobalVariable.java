/*
 * Declares one package-private String field and no behavior.
 */
package com.belmedor.jiaxin.common;

public class GobalVariable {

    /**
     * 聊天界面的uid
     */
    String mChatUid ;

}
