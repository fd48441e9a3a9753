/*
 * FragmentActivity subclass whose persistable state-saving override only delegates to the
 * superclass, so saving behaves as in FragmentActivity.
 */
package com.belmedor.jiaxin.widget;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;

public class JXFragmentActivty extends FragmentActivity{
    
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }
}
