/*
 * Hosts a ForumStatisticsFragment whose arguments are this activity's own intent extras, so the
 * caller's ARG_MODULE_ID reaches the fragment unchanged.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumStatisticsFragment;

/**
 * Shows the statistics of the forum module given as ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ApplicationContext) getApplicationContext()).paintActionBar(this);
		// On recreation the fragment manager restores the fragment itself, so adding one here
		// would stack a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = new ForumStatisticsFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
