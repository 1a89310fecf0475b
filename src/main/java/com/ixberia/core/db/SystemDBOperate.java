/*
 * Lazily creates one shared SystemDBOperate and keeps a static Context, set by initConfig, from
 * which getContentResolver fetches the resolver.
 */
package com.ixberia.core.db;

import android.content.ContentResolver;
import android.content.Context;

public class SystemDBOperate {

    public static Context mContext = null;

    public static SystemDBOperate mThis = null;

    public static SystemDBOperate getInstance() {
        if (mThis == null) mThis = new SystemDBOperate();
        return mThis;
    }

    /**
     * Once a context is stored, later calls are ignored and the first one stays.
     */
    public void initConfig(Context context) {
        if (SystemDBOperate.mContext == null) {
            SystemDBOperate.mContext = context;
        }
    }

    /**
     * initConfig must have stored a context first, because this dereferences mContext.
     */
    public static ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }
}
