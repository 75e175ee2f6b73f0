/*
 * Keeps the current user in memory and as JSON in private SharedPreferences, and posts EventBus
 * events when it changes. user starts null until loadUser reads the stored copy. updateUser
 * replaces both copies and notifies listeners, and markVipExpired clears VIP through updateUser
 * before telling open screens.
 */
package com.pribenia.codee.maker.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pribenia.codee.maker.App;
import com.pribenia.codee.maker.entity.event.EventBusBean;
import com.pribenia.codee.maker.entity.event.EventTagConfig;
import com.pribenia.codee.maker.loginAndVip.model.User;
import com.pribenia.codee.maker.loginAndVip.model.UserEvent;
import com.pribenia.codee.maker.loginAndVip.model.UserRefreshEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 当前登录用户：保存在本地，应用重启后仍然有效
 */
public class UserManager {

    private static final String PREFS = "user";
    private static final String KEY_USER = "user";
    private static final UserManager instance = new UserManager();

    private User user;

    public static UserManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void loadUser() {
        loadUser(true);
    }

    /**
     * Reads the stored user. With notify, the screens waiting on a refresh hear of it.
     */
    public void loadUser(boolean notify) {
        String json = prefs().getString(KEY_USER, null);
        // With nothing stored, user is null, so isLoggedIn is false, isVip is false and getUserId
        // returns "".
        user = json == null ? null : new Gson().fromJson(json, User.class);
        if (notify) {
            EventBus.getDefault().post(new UserRefreshEvent());
            EventBus.getDefault().post(new UserEvent());
        }
    }

    public void updateUser(User user) {
        this.user = user;
        // apply() writes to disk asynchronously, but the in-memory field is already set, so
        // getters see the new user at once.
        prefs().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
        // Posts only UserEvent, unlike loadUser(true), which also posts UserRefreshEvent first.
        EventBus.getDefault().post(new UserEvent());
    }

    public User getUser() {
        return user;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public boolean isVip() {
        return user != null && user.isVip() == 1;
    }

    public String getUserId() {
        return user == null ? "" : user.getId();
    }

    /**
     * The server no longer agrees with the local VIP state: the user loses VIP here, and the open
     * screen offers the VIP page again (EventTagConfig.TAG_REFRESH_USER_STATUS).
     */
    public void markVipExpired() {
        // With no user logged in, nothing is stored, but the refresh event below is still posted.
        if (user != null) {
            user.setVip(0);
            updateUser(user);
        }
        EventBus.getDefault().post(new EventBusBean(EventTagConfig.TAG_REFRESH_USER_STATUS));
    }
}
