/*
 * Checks the account screen that MainActivity hosts, against the forum server that ForumApp
 * starts, by reading the texts of its cards, its options menu and the intents it starts. Stored
 * credentials, the forum config's fields and the host activity decide which items show. Each test
 * sets these before open() or refresh() and then settles so the background work lands. Sign-out
 * with its prompt, refresh, result 111, icon colour and the dark theme are covered too.
 */
package com.wellaren.forum.account;

import static com.wellaren.ForumApp.settle;
import static com.wellaren.ForumApp.tap;
import static com.wellaren.ForumApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.videos.gran.turismo.sport.R;
import com.wellaren.ForumApp;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumConfig;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.manager.ForumManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
	private ApplicationContext app;
	private ForumSession session;

	@Before
	public void setUp() throws Exception {
		app = ForumApp.start();
		// The same session object that the app fills in, since getSession keeps the one it first
		// creates.
		session = app.forumManager.getSession(1);
		// as Android 9 and later run an app that targets them: starting an activity from the
		// application context, without FLAG_ACTIVITY_NEW_TASK, throws
		app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.P;
	}

	/**
	 * setupActivity runs onCreate, which places the account fragment; settle then runs the posted
	 * work so the cards show the loaded state.
	 */
	private MainActivity open() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		settle();
		return activity;
	}

	/** The account screen, hosted by an activity other than MainActivity. */
	private static ForumSearchActivity openElsewhere() {
		// An empty AppCompatActivity, used here only as a host other than MainActivity.
		ForumSearchActivity other = Robolectric.setupActivity(ForumSearchActivity.class);
		ForumAccountFragment fragment = new ForumAccountFragment();
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", 1);
		fragment.setArguments(arguments);
		// commitNow attaches the fragment at once, before settle runs its work.
		other.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		settle();
		return other;
	}

	/**
	 * Only stores the credentials; the tests expect the account screen to use them when it next
	 * loads.
	 */
	private void signInAsAlice() {
		app.credentialStore.setUserName(session, "alice");
		app.credentialStore.setPassword(session, "wonderland");
	}

	private static List<String> card(Activity activity, int id) {
		return texts(activity.findViewById(id));
	}

	@Test
	public void storedCredentialsSignTheUserInAtStart() {
		signInAsAlice();
		MainActivity activity = open();
		// signUpAllowed "1" shows that the config came from the server while the screen opened.
		assertEquals("1", session.forumConfig.signUpAllowed);
		assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"),
				card(activity, R.id.card_account));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(activity, R.id.card_forum));
	}

	@Test
	public void aGuestIsOfferedSignInAndSignUp() {
		MainActivity activity = open();
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
		assertEquals(Arrays.asList("Forum", "Statistics"), card(activity, R.id.card_forum));
	}

	@Test
	public void itemsFollowTheForumConfig() {
		// a guest sees people only with guestPeopleAllowed "1", sign up only with signUpAllowed "1"
		session.forumConfig = new ForumConfig();
		session.forumConfig.guestPeopleAllowed = "1";
		// "yes" is not "1", so sign up is expected to stay hidden.
		session.forumConfig.signUpAllowed = "yes";
		MainActivity activity = open();
		assertEquals(Arrays.asList("Account", "Sign in"), card(activity, R.id.card_account));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(activity, R.id.card_forum));

		// signed in: no people when hidden, messages and conversations only when enabled
		session.forumConfig = new ForumConfig();
		// A fresh config leaves messageEnabled and conversationEnabled null, so those two items
		// are expected to go.
		session.forumConfig.peopleHidden = "1";
		signInAsAlice();
		activity.refresh();
		settle();
		assertEquals(Arrays.asList("alice", "Profile", "Sign out"), card(activity, R.id.card_account));
		assertEquals(Arrays.asList("Forum", "Statistics"), card(activity, R.id.card_forum));
	}

	@Test
	public void withoutTheForumConfigOnlySignInAndStatisticsShow() {
		// A manager aimed at an address where no forum server answers, so its calls fail and the
		// config stays null.
		app.forumManager = new ForumManager("http://127.0.0.1:9");
		MainActivity activity = open();
		assertNull(session.forumConfig);
		assertEquals(Arrays.asList("Account", "Sign in"), card(activity, R.id.card_account));
		assertEquals(Arrays.asList("Forum", "Statistics"), card(activity, R.id.card_forum));
	}

	@Test
	public void signedInItemsOpenTheirScreens() {
		signInAsAlice();
		MainActivity activity = open();
		// Each row holds the text to tap and the simple class name of the activity expected to
		// start.
		String[][] screens = { { "Messages", "ForumMessageActivity" }, { "Conversations", "ForumConversationActivity" },
				{ "Profile", "ForumProfileActivity" }, { "People", "ForumPeopleActivity" },
				{ "Statistics", "ForumStatisticsActivity" } };
		for (String[] screen : screens) {
			tap(activity.findViewById(android.R.id.content), screen[0]);
			// Read from the application's shadow: these screens are expected to be started through
			// the application context.
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals("com.wellaren.activity.forum." + screen[1], intent.getComponent().getClassName());
			assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
			if (screen[0].equals("Profile")) {
				assertEquals("alice", intent.getStringExtra("ARG_USER_NAME"));
				// Profile is expected to open on alice, with the user id 1 that the server gives
				// her.
				assertEquals(1L, intent.getLongExtra("ARG_USER_ID", 0));
			}
		}
	}

	@Test
	public void signInAndSignUpAreStartedForAResult() {
		MainActivity activity = open();
		// Each row holds the text to tap, the request code expected and the activity's simple
		// name.
		String[][] screens = { { "Sign in", "3", "ForumSignInActivity" }, { "Sign up", "7", "ForumSignUpActivity" } };
		for (String[] screen : screens) {
			tap(activity.findViewById(R.id.card_account), screen[0]);
			ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(Integer.parseInt(screen[1]), started.requestCode);
			assertEquals("com.wellaren.activity.forum." + screen[2], started.intent.getComponent().getClassName());
			assertEquals(1L, started.intent.getLongExtra("ARG_MODULE_ID", 0));
		}
	}

	/**
	 * Taps Sign out, checks the prompt's text and confirms with the positive button; settle runs
	 * the sign-out work.
	 */
	private static void signOut(Activity activity) {
		tap(activity.findViewById(R.id.card_account), "Sign out");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to sign out?", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void signOutClearsTheUserAfterThePrompt() throws Exception {
		signInAsAlice();
		MainActivity activity = open();
		// Kept so that afterwards the test can check the server no longer accepts this session.
		String signedIn = session.sessionId;
		signOut(activity);
		assertNull(app.credentialStore.getUserName(session));
		assertNull(app.credentialStore.getPassword(session));
		assertNull(app.forumManager.userName);
		assertNull(session.sessionId);
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
		// the server has ended the session
		session.sessionId = signedIn;
		assertFalse(app.forumManager.getStatistics(1).success);

		// hosted elsewhere, the account screen itself shows the signed-out session
		signInAsAlice();
		// Signed in again from the stored credentials, now with a host other than MainActivity.
		ForumSearchActivity other = openElsewhere();
		assertEquals("alice", card(other, R.id.card_account).get(0));
		signOut(other);
		assertNull(app.credentialStore.getUserName(session));
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(other, R.id.card_account));
	}

	@Test
	public void aSubmittedQueryOpensTheSearch() {
		MainActivity activity = open();
		MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
		assertTrue(search.isVisible());
		// Passing true to setQuery submits the query, as pressing Enter would.
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("lap times", true);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals("lap times", intent.getStringExtra("ARG_SEARCH_QUERY"));
	}

	@Test
	public void searchIsForAllowedGuestsAndSignedInUsersUnderMainActivity() {
		// An empty config leaves guestSearchAllowed null, so a guest gets no search.
		session.forumConfig = new ForumConfig();
		MainActivity activity = open();
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());

		signInAsAlice();
		activity.refresh();
		settle();
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());

		// any other host gets no search
		ForumSearchActivity other = openElsewhere();
		// Rebuilds the menu now that the fragment has been added.
		other.invalidateOptionsMenu();
		settle();
		assertFalse(shadowOf(other).getOptionsMenu().findItem(R.id.menu_search).isVisible());
	}

	@Test
	public void refreshAndResult111ReloadTheAccount() {
		MainActivity activity = open();
		signInAsAlice();
		// Refresh is expected to reload the account and pick up the credentials stored after the
		// screen opened.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
		assertEquals("alice", card(activity, R.id.card_account).get(0));

		session.user = null;
		app.forumManager.setCredentials(null, null);
		app.credentialStore.setUserName(session, null);
		// Sends result 111 with code 0 straight to the fragment, which is expected to reload as
		// well. With the user, the credentials and the stored name all cleared, it should show the
		// guest's "Account".
		activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
		settle();
		assertEquals("Account", card(activity, R.id.card_account).get(0));
	}

	@Test
	public void iconsContrastWithTheActionBar() {
		MainActivity activity = open();
		assertEquals(R.drawable.ic_refresh_white_24dp, iconOf(activity, R.id.menu_refresh));
		assertEquals(R.drawable.ic_search_white_24dp, iconOf(activity, R.id.menu_search));
		// By ColorUtils' brightness formula, #FFEB3B gives 0.299*255 + 0.587*235 + 0.114*59 ≈
		// 220.9. That is at least 128, so the bar counts as light and black icons are expected.
		app.config.theme.ActionBarBgColor = "#FFEB3B";
		// Reopened so that the new colour is read when the menu is built.
		activity = open();
		assertEquals(R.drawable.ic_refresh_black_24dp, iconOf(activity, R.id.menu_refresh));
		assertEquals(R.drawable.ic_search_black_24dp, iconOf(activity, R.id.menu_search));
	}

	static int iconOf(Activity activity, int item) {
		// getCreatedFromResId gives the resource the icon drawable was loaded from.
		return shadowOf(shadowOf(activity).getOptionsMenu().findItem(item).getIcon()).getCreatedFromResId();
	}

	@Test
	public void darkThemeGetsTheDarkLayouts() {
		assertEquals(0xFFEEEEEE, background(open()));
		// Set after the first open, so only the activity opened next gets the dark layouts.
		app.config.theme.PrimaryBgColor = "DARK";
		MainActivity activity = open();
		assertEquals(0xFF212121, background(activity));
		assertEquals(app.getResources().getColor(R.color.theme_dark_title),
				((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
	}

	private static int background(Activity activity) {
		// Expects the first child under android.R.id.content to have a ColorDrawable background.
		return ((ColorDrawable) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)
				.getBackground()).getColor();
	}
}
