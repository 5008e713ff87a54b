/*
 * Keeps boolean flags for premium, login, rating and ads in one private preferences file. A single
 * editor made in the constructor is shared by every setter, and each setter commits at once;
 * getters default to false.
 */
package com.selletor.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoragePrefs {

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public StoragePrefs(Context context) {
        this.context = context;
        // MODE_PRIVATE is a static constant, reached here through the instance.
        prefs = this.context.getSharedPreferences("storagediskmemoryinfo_preferences", context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.commit();
    }

    public void setPremiumUser(boolean isPremiumUserPref) {
        // Written under the key "isPremiumUserPref", which isPremiumUser reads back.
        editor.putBoolean("isPremiumUserPref", isPremiumUserPref);
        editor.commit();
    }

    public boolean isPremiumUser() {
        return prefs.getBoolean("isPremiumUserPref", false);
    }

    public void setLoggedIn(boolean isLoggedIn) {
        // Same "is_login" key that isLoggedIn reads.
        editor.putBoolean("is_login", isLoggedIn);
        editor.commit();
    }

    public boolean isAdEnabled() {
        // Returns false when "isAdEnabledPref" has never been stored.
        return prefs.getBoolean("isAdEnabledPref", false);
    }

    public void setRated(boolean isRated) {
        editor.putBoolean("is_rated", isRated);
        editor.commit();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("is_login", false);
    }

    public boolean isRated() {
        return prefs.getBoolean("is_rated", false);
    }
}
