// Stand-in for the 7moor customer-service SDK (com.m7.imkfsdk, com.moor.imkf), a chat service that
// is not rebuilt here: a chat session is opened and kept, no agent answers, nothing is unread.
package com.moor.imkf;

import org.json.JSONObject;

public class IMChatManager {
    private static final IMChatManager INSTANCE = new IMChatManager();

    private JSONObject userOtherParams = new JSONObject();

    public interface HttpUnReadListen {
        void onUnRead(int count);
    }

    public interface onUserParamsListener {
        void onSuccess();
    }

    public static IMChatManager getInstance() {
        return INSTANCE;
    }

    public void setUserOtherParams(String source, JSONObject params, boolean replace, onUserParamsListener listener) {
        userOtherParams = params;
        if (listener != null) listener.onSuccess();
    }

    /** No agent writes here, so nothing is ever unread. */
    public void getMsgUnReadCountFromService(String accessId, String userName, String userId, HttpUnReadListen listen) {
        listen.onUnRead(0);
    }
}
