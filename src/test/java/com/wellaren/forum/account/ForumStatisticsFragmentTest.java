/*
 * Robolectric tests of the forum statistics screen, opened with module id 1, checking the
 * statistics card rows, the empty view, toasts, the refresh icon and dark-theme layouts. Each test
 * sets app.forumManager, or the config it builds from, before calling open(), so that manager
 * answers the first load. Tests either keep the started app's manager, swap in serve()'s fixed
 * answer, or point a manager at loopback port 9 to force a failed load.
 */
package com.wellaren.forum.account;

import static com.wellaren.ForumApp.settle;
import static com.wellaren.ForumApp.tap;
import static com.wellaren.ForumApp.texts;
import static com.wellaren.forum.account.ForumAccountFragmentTest.iconOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.videos.gran.turismo.sport.R;
import com.wellaren.ForumApp;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.ForumManager.ServiceResult;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsFragmentTest {
	private ApplicationContext app;

	@Before
	public void setUp() throws Exception {
		app = ForumApp.start();
	}

	private ForumStatisticsActivity open() {
		// The fragment reads the module id from the ARG_MODULE_ID extra, so it must be a long
		// here.
		Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
		ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		settle();
		return activity;
	}

	/** The forum answers with these figures. */
	private void serve(ForumStatistics statistics) {
		final ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
		result.success = true;
		result.content = statistics;
		// Only getStatistics is overridden, returning the same successful result for any module
		// id; the manager's other calls still use the configured forum URL.
		app.forumManager = new ForumManager(app.config.forum.url) {
			@Override
			public ServiceResult<ForumStatistics> getStatistics(long moduleId) {
				return result;
			}
		};
	}

	private static void assertEmpty(ForumStatisticsActivity activity) {
		assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void aGuestSessionIsOpenedAndEveryFigureShown() {
		ForumStatisticsActivity activity = open();
		assertNotNull(app.forumManager.getSession(1).sessionId);
		List<String> rows = texts(activity.findViewById(R.id.card_statistics_stats));
		// Rows alternate label and value. Index 10, the online value, is not compared because it
		// depends on how many sessions are open.
		assertEquals(Arrays.asList("Statistics", "Threads", "2", "Posts", "3", "Members", "3", "Active members", "2",
				"Online"), rows.subList(0, 10));
		assertEquals("Guests online", rows.get(11));
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void onlyTheFiguresGivenAreShownGroupedAndCut() {
		ForumStatistics statistics = new ForumStatistics();
		statistics.totalThreads = 1234567L;
		statistics.guestOnline = Long.MAX_VALUE;
		serve(statistics);
		// Only the two figures that were set get rows, with their labels and values grouped by
		// thousands. Long.MAX_VALUE groups to a 25-character string, and the row keeps its first
		// 19 characters followed by "...".
		assertEquals(Arrays.asList("Statistics", "Threads", "1,234,567", "Guests online", "9,223,372,036,854,7..."),
				texts(open().findViewById(R.id.card_statistics_stats)));
	}

	@Test
	public void tappingARowToastsItsWholeValue() {
		ForumStatistics statistics = new ForumStatistics();
		statistics.guestOnline = Long.MAX_VALUE;
		serve(statistics);
		tap(open().findViewById(R.id.card_statistics_stats), "Guests online");
		// The toast shows the whole grouped value that the row cut short.
		assertEquals("9,223,372,036,854,775,807", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noFiguresShowTheEmptyView() {
		// A ForumStatistics with no figure set counts as empty, the same as a failed load.
		serve(new ForumStatistics());
		assertEmpty(open());
	}

	@Test
	public void aFailureShowsTheEmptyViewAndTheServersMessage() {
		// Replacing the session id makes the statistics call fail, and the server's message is
		// toasted.
		app.forumManager.getSession(1).sessionId = "gone";
		assertEmpty(open());
		assertEquals("Your session has expired", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnreachableServerShowsTheEmptyViewAlone() {
		// Nothing answers at loopback port 9, so the load fails without a server message and no
		// toast is shown.
		app.forumManager = new ForumManager("http://127.0.0.1:9");
		assertEmpty(open());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void refreshAndResult111Reload() {
		app.forumManager = new ForumManager("http://127.0.0.1:9");
		ForumStatisticsActivity activity = open();
		// The fragment picks up the manager again on each reload, so swapping it before the menu
		// tap changes what the refresh loads.
		app.forumManager = new ForumManager(app.config.forum.url);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.card_statistics_stats).getVisibility());

		app.forumManager = new ForumManager("http://127.0.0.1:9");
		// Request code 111 triggers a reload even with result code 0 and null data.
		activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
		settle();
		assertEmpty(activity);
	}

	@Test
	public void theRefreshIconContrastsWithTheActionBar() {
		assertEquals(R.drawable.ic_refresh_white_24dp, iconOf(open(), R.id.menu_refresh));
		// A white action bar switches the refresh icon from white to black.
		app.config.theme.ActionBarBgColor = "#FFFFFF";
		assertEquals(R.drawable.ic_refresh_black_24dp, iconOf(open(), R.id.menu_refresh));
	}

	@Test
	public void darkThemeGetsTheDarkLayouts() {
		app.config.theme.PrimaryBgColor = "DARK";
		ViewGroup content = open().findViewById(android.R.id.content);
		// 0xFF212121 is an opaque dark grey, the background of the dark layout's root view.
		assertEquals(0xFF212121, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
	}
}
