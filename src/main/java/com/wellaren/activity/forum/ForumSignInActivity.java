/*
 * Reads a user name and password from the form and, on a tap, runs SignInTask. Its background step
 * puts them in the shared ForumManager and logs in for the module id from the intent. Its
 * main-thread step then decides by that module's session. When the session has a user, the
 * credentials go to the CredentialStore and the activity finishes with RESULT_OK. Otherwise
 * ForumManager's credentials are cleared and the server's message, if there is one, is toasted.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.videos.gran.turismo.sport.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.manager.ForumManager.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;

/**
 * Signs in to the forum module given as ARG_MODULE_ID. Credentials that sign the user in are
 * stored and the result is RESULT_OK; otherwise the screen stays, with the server's message.
 */
public class ForumSignInActivity extends AppCompatActivity {
	private ApplicationContext appContext;
	private long moduleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		appContext = (ApplicationContext) getApplicationContext();
		// An intent without the extra gives module 0.
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new SignInTask(((EditText) findViewById(R.id.user_name)).getText().toString(),
						((EditText) findViewById(R.id.password)).getText().toString()).execute();
			}
		});
	}

	private final class SignInTask extends BackgroundTask {
		private final String userName;
		private final String password;

		SignInTask(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		@Override
		protected Object doInBackground() {
			try {
				appContext.forumManager.setCredentials(userName, password);
				// A failing call is logged and gives null, so onPostExecute finds no answer and
				// shows no toast.
				return appContext.forumManager.loadUser(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// The outcome is judged by the session's user, which login sets only from a successful
			// answer.
			ForumSession session = appContext.forumManager.getSession(moduleId);
			if (session.isSignedIn()) {
				appContext.credentialStore.setUserName(session, userName);
				appContext.credentialStore.setPassword(session, password);
				setResult(RESULT_OK);
				finish();
				return;
			}
			// Credentials that sign no one in are not kept for the next login.
			appContext.forumManager.setCredentials(null, null);
			// Null when loadUser had no credentials to send or the call threw.
			ServiceResult<?> answer = (ServiceResult<?>) result;
			if (answer != null && !TextUtils.isEmpty(answer.message))
				Toast.makeText(ForumSignInActivity.this, answer.message, Toast.LENGTH_LONG).show();
		}
	}
}
