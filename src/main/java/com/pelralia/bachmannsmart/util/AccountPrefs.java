package com.pelralia.bachmannsmart.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The cloud account the user signed in with, kept in the preferences file "account".
 */
public class AccountPrefs {

    private final SharedPreferences prefs;

    public AccountPrefs(Context context) {
        prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public String getUsername() {
        return prefs.getString("username", "");
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }
}
