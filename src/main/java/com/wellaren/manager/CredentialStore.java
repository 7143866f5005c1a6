/*
 * Stores each module's user name and password in the private SharedPreferences file
 * "forum_credentials". The keys are built from the session's moduleId, so module 1 uses
 * "userName.1" and "password.1". A read gives null when nothing is stored. Writes go through
 * apply, so they return before the file is written.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumSession;

/**
 * Keeps each forum module's user name and password across starts; a null value clears it.
 */
public final class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumSession session) {
		return preferences.getString("userName." + session.moduleId, null);
	}

	public String getPassword(ForumSession session) {
		return preferences.getString("password." + session.moduleId, null);
	}

	public void setUserName(ForumSession session, String userName) {
		preferences.edit().putString("userName." + session.moduleId, userName).apply();
	}

	public void setPassword(ForumSession session, String password) {
		preferences.edit().putString("password." + session.moduleId, password).apply();
	}
}
