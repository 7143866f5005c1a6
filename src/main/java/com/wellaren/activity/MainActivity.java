package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: shows the account screen of the settings' forum module.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ApplicationContext) getApplicationContext()).paintActionBar(this);
		if (savedInstanceState == null)
			refresh();
	}

	/**
	 * Shows the account screen anew, so it is built from the session as it is now.
	 */
	public void refresh() {
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).config.forum.id);
		Fragment fragment = new ForumAccountFragment();
		fragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Sign in (3) and sign up (7) are started through this activity: a success changes the
		// account, so the account screen is shown anew.
		if (resultCode == RESULT_OK)
			refresh();
	}
}
