// Stand-in for the 7moor customer-service SDK (com.m7.imkfsdk, com.moor.imkf), a chat service that
// is not rebuilt here: a chat session is opened and kept, no agent answers, nothing is unread.
package com.m7.imkfsdk;

import android.widget.Toast;

import com.moor.imkf.listener.IMoorImageLoader;
import com.moor.imkf.utils.YKFUtils;

public class KfStartHelper {
    private static final KfStartHelper INSTANCE = new KfStartHelper();

    private IMoorImageLoader imageLoader;
    private String userId;

    public static KfStartHelper getInstance() {
        return INSTANCE;
    }

    public void setImageLoader(IMoorImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** Opens a chat for this user; with no service here it says so. */
    public void initSdkChat(String accessId, String userName, String userId) {
        this.userId = userId;
        Toast.makeText(YKFUtils.getInstance().getApplication(), "客服连接中，请稍候", Toast.LENGTH_SHORT).show();
    }
}
