// Stand-in for the 7moor customer-service SDK (com.m7.imkfsdk, com.moor.imkf), a chat service that
// is not rebuilt here: a chat session is opened and kept, no agent answers, nothing is unread.
package com.moor.imkf.utils;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;

public class YKFUtils {
    private static final YKFUtils INSTANCE = new YKFUtils();

    public static YKFUtils getInstance() {
        return INSTANCE;
    }

    /** The application the SDK runs in (the SDK finds it itself, as the current process's). */
    public Context getApplication() {
        try {
            Method current = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            return (Application) current.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
