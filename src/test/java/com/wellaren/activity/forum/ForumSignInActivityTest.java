/*
 * Drives sign-in from end to end against the forum server that ForumApp starts. Each test opens
 * MainActivity, taps "Sign in" on the account card and replays the captured intent into a real
 * ForumSignInActivity. A good password must finish with RESULT_OK and store the credentials, and
 * once MainActivity gets the result it must show the member's items. A wrong password must keep
 * the screen open, show the server's message and leave nothing signed in or stored.
 */
package com.wellaren.activity.forum;

import static com.wellaren.ForumApp.settle;
import static com.wellaren.ForumApp.tap;
import static com.wellaren.ForumApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.videos.gran.turismo.sport.R;
import com.wellaren.ForumApp;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumSession;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumSignInActivityTest {
	private ApplicationContext app;
	private ForumSession session;
	private MainActivity main;
	private Intent signIn;

	@Before
	public void setUp() throws Exception {
		app = ForumApp.start();
		// getSession creates module 1's session on first use and then keeps returning it, so this
		// is the very object the app updates.
		session = app.forumManager.getSession(1);
		main = Robolectric.setupActivity(MainActivity.class);
		settle();
		tap(main.findViewById(R.id.card_account), "Sign in");
		// This intent carries the ARG_MODULE_ID that the account screen set, so sign-in works on
		// the same module.
		signIn = shadowOf(main).getNextStartedActivityForResult().intent;
	}

	private ForumSignInActivity signIn(String userName, String password) {
		ForumSignInActivity activity = Robolectric.buildActivity(ForumSignInActivity.class, signIn).setup().get();
		((EditText) activity.findViewById(R.id.user_name)).setText(userName);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.sign_in).performClick();
		settle();
		return activity;
	}

	@Test
	public void aMemberIsSignedInAndStored() {
		ForumSignInActivity activity = signIn("bob", "builder");
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("bob", app.credentialStore.getUserName(session));
		assertEquals("builder", app.credentialStore.getPassword(session));

		// Robolectric does not deliver the result by itself; MainActivity refreshes once it gets
		// RESULT_OK.
		shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, null);
		settle();
		assertEquals(Arrays.asList("bob", "Messages", "Conversations", "Profile", "Sign out"),
				texts(main.findViewById(R.id.card_account)));
	}

	@Test
	public void aWrongPasswordStaysSignedOut() {
		ForumSignInActivity activity = signIn("bob", "wrong");
		assertFalse(activity.isFinishing());
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertNull(app.credentialStore.getUserName(session));
		// The failure path must clear the manager's credentials, so a later loadUser does not send
		// them again.
		assertFalse(app.forumManager.hasCredentials());
		assertFalse(session.isSignedIn());
	}
}
