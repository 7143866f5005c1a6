/*
 * Sets up the app-wide state once per process: Fresco, the Config that Gson parses from
 * res/raw/settings, a ForumManager aimed at that config's forum url, and the CredentialStore.
 * Activities reach these public fields by casting getApplicationContext(). The config must be read
 * first, since the manager is built from it.
 */
package com.wellaren.context;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.videos.gran.turismo.sport.R;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumManager;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class ApplicationContext extends Application {
	public Config config;
	public ForumManager forumManager;
	public CredentialStore credentialStore;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);
		config = new Gson().fromJson(new InputStreamReader(
				getResources().openRawResource(R.raw.settings), StandardCharsets.UTF_8), Config.class);
		forumManager = new ForumManager(config.forum.url);
		credentialStore = new CredentialStore(this);
	}

	/**
	 * Paints the activity's action bar in the settings' ActionBarBgColor, the colour that the
	 * screens choose their icons to contrast with.
	 */
	public void paintActionBar(AppCompatActivity activity) {
		// Color.parseColor takes forms such as "#FFEB3B"; a value it cannot parse throws
		// IllegalArgumentException.
		activity.getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(config.theme.ActionBarBgColor)));
	}
}
