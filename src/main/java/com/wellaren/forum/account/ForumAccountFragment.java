/*
 * Shows a forum module's account screen as two cards: an account card whose rows depend on the
 * session's sign-in state, and a forum card with People and Statistics rows. onActivityCreated
 * reads the module id from the arguments, fetches that module's session, hides both cards and
 * starts LoadAccountTask. That task fills in a missing forum config or user in the background,
 * then builds new AccountCard and ForumOptionsCard instances, shows them and fades out the
 * progress bar. The fragment, its cards and their row click handlers share `account`, `moduleId`
 * and `appContext`, so each rebuild reads the session as it is at that moment. The refresh item, a
 * result with request code 111, and sign-out outside MainActivity each start a new load, and
 * submitted searches open ForumSearchActivity.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.task.BackgroundTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.videos.gran.turismo.sport.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public final class ForumAccountFragment extends BaseFragment implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Assigned only when the search item is made visible in onCreateOptionsMenu.
	 */
	private SearchView searchView;
	/**
	 * Set on every menu inflation, even when the item is hidden, and collapsed after a query is
	 * submitted.
	 */
	protected MenuItem searchItem = null;
	protected ApplicationContext appContext;
	/**
	 * Read once from the "ARG_MODULE_ID" argument and sent under the same key in every Intent this
	 * screen starts.
	 */
	protected long moduleId;
	/**
	 * The most recent load. The refresh menu starts a new one only when this is null or FINISHED,
	 * but onActivityResult and sign-out replace it without checking.
	 */
	private LoadAccountTask loadTask;
	private CardViewNative accountCard;
	/**
	 * Fetched once in onActivityCreated. The cards and click handlers read it each time they run,
	 * and sign-out sets its user to null.
	 */
	private ForumSession account;
	private CardViewNative forumCard;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and there are no refresh or search
		// items.
		this.setHasOptionsMenu(true);
		// Cast to the app's own context type, which carries the theme config, the forum manager
		// and the credential store used throughout.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only a PrimaryBgColor of exactly "DARK" picks the dark layout; any other value gets the
		// light one.
		if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
			return inflater.inflate(R.layout.forum_account_dark, null);
		else
			return inflater.inflate(R.layout.forum_account_light, null);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bundle.getLong returns 0 when the key is missing, so a caller that leaves it out gets
		// the session for module 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		account = appContext.forumManager.getSession(moduleId);

		// Both cards stay hidden until onPostExecute of the load installs a card in each and shows
		// them.
		accountCard = (CardViewNative) getActivity().findViewById(
				R.id.card_account);
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// Start refresh
		loadTask = new LoadAccountTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try {
			// Refresh
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			// Search
			searchItem = menu.findItem(R.id.menu_search);
			// Hidden when a guest has no guest search, or when the host is not MainActivity. For
			// example, a signed-out user inside MainActivity on a forum with guest search enabled
			// sees it. This reads `account`, so any exception from a missing session is caught and
			// logged by the outer catch.
			if ((!account.isGuestSearchEnabled() && !account.isSignedIn()) || (!(getActivity() instanceof MainActivity))) {
				searchItem.setVisible(false);
			} else {
				searchItem.setVisible(true);
				searchView = (SearchView) searchItem.getActionView();
				// Errors while setting up the view are logged here, so the icon colouring below
				// still runs.
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));

					SearchManager searchManager = (SearchManager) appContext
							.getSystemService(Context.SEARCH_SERVICE);
					if (null != searchManager) {
						// Searchable info comes from the host activity's component, so the search
						// settings depend on which activity hosts the fragment.
						SearchableInfo info = searchManager
								.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}
					// This fragment receives both the submit and the close callbacks below.
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
				// Icon colours are chosen only in this branch. When search is hidden, the refresh
				// item keeps the icon from the menu resource.
				if (ColorUtils.getContrastColor(Color.parseColor(appContext.config.theme.ActionBarBgColor)) == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Stops a second load from starting while one is still running.
			if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
				// Start refresh
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
			break;

		default:
			break;
		}
		// Always passes the event on, so selecting refresh does not consume it here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a reload; any other result is ignored.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}

	@Override
	public final boolean onClose() {
		// Returning false lets SearchView carry out its own close handling.
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// Opens a separate search screen for this module with the raw query text, then collapses
		// the search field.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(intent);
		searchItem.collapseActionView();
		// Returning true tells SearchView the submit is handled, so it does not launch its own
		// search Intent.
		return true;
	}

	@Override
	public final boolean onQueryTextChange(String query) {
		// Returning false leaves query-change handling to SearchView.
		return false;
	}

	/**
	 * A list card built from `account` at the moment of construction; LoadAccountTask creates a
	 * new one on every load instead of updating an old one.
	 */
	public final class AccountCard extends CardWithList {
		private List<ListObject> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			AccountHeader header = new AccountHeader(v);
			// The user name becomes the header title only when signed in with a non-empty name.
			// avatarUrl is set only in that branch, so every other case shows the default avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				header.A = account.user.userName;
				header.avatarUrl = account.user.avatarUrl;
			} else {
				header.A = getString(R.string.account);
			}
			return header;
		}

		@Override
		protected final void initCard() {
			a(false);
		}

		@Override
		protected final List<ListObject> initChildren() {
			// The order in which rows are added is the order shown. For example, a guest on a
			// forum whose signUpAllowed is "1" gets Sign in, Sign up. A signed-in user with
			// messages enabled and conversations disabled gets Messages, Profile, Sign out.
			items = new ArrayList<ListObject>();

			// sign in
			if (!account.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.sign_in);
				item.action = "SIGNIN";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}

			// sign up
			if (!account.isSignedIn()) {
				// Sign-up is offered only when the config is loaded and its flag is exactly "1"; a
				// missing config or a null flag hides the row.
				if ((account.forumConfig != null && account.forumConfig.signUpAllowed != null && account.forumConfig.signUpAllowed
						.equals("1"))) {
					AccountItem item = new AccountItem(this);
					item.title = getString(R.string.sign_up);
					item.action = "SIGNUP";
					item.iconRes = R.drawable.ic_person_grey600_18dp;
					items.add(item);
				}
			}

			// message
			if (account.isSignedIn() && account.isMessageEnabled()) {
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.messages);
				item.action = "MESSAGE";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}

			// conversations
			if (account.isSignedIn() && account.isConversationEnabled()) {
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.conversations);
				item.action = "CONVERSATION";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}

			// profile
			if (account.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.profile);
				item.action = "PROFILE";
				item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(item);
			}

			// sign out
			if (account.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.sign_out);
				item.action = "SIGNOUT";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}

			return items;
		}

		@Override
		public final View a(ListObject listObject, View convertView) {
			TextView titleView = (TextView) convertView.findViewById(R.id.row_label);
			TextView subtitleView = (TextView) convertView.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);

			AccountItem it = (AccountItem) listObject;
			titleView.setText(it.title);
			subtitleView.setText(it.subtitle);
			iconView.setImageResource(it.iconRes);
			// Tints every icon the same blue at alpha 200 of 255, whatever its drawable colour.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		@Override
		public final int getChildLayoutId() {
			// Uses the same "DARK" test as the fragment layout, so rows match the screen's theme.
			if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;
			else
				return R.layout.forum_account_cardwithlist_item_light;
		}

		/**
		 * Row data whose action string selects what a click does; only the click listener below
		 * reads it.
		 */
		public final class AccountItem extends
				CardWithList.DefaultListObject {
			public String action;
			public String title;
			public String subtitle;
			public int iconRes;

			public AccountItem(Card parentCard) {
				super(parentCard);
				// The listener matches action against fixed strings. action must be non-null, and
				// a value that matches none of them makes the click do nothing.
				setOnItemClickListener(new OnItemClickListener() {

					@Override
					public final void a(ListObject item) {
						AccountItem it = (AccountItem) item;
						if (it.action.equals("MESSAGE")) {
							Intent intent = new Intent(appContext,
									ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (it.action.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext,
									ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (it.action.equals("SETTINGS")) {
							Intent intent = new Intent(appContext,
									ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (it.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (it.action.equals("PROFILE")) {
							// Sign-in is checked again at click time because the session can
							// change after the card was built; the profile opens for the session's
							// own user name and id.
							if (account.isSignedIn()) {
								Intent intent = new Intent(appContext,
										ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID",
										moduleId);
								intent.putExtra("ARG_USER_NAME",
										account.user.userName);
								intent.putExtra("ARG_USER_ID",
										account.user.userId);
								getActivity().startActivity(intent);
							}
						} else if (it.action.equals("SIGNIN")) {
							// Started through the host activity for a result, with request code 3;
							// sign-up below uses 7.
							Intent intent = new Intent(appContext,
									ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity()
									.startActivityForResult(
											intent,
											3);
						} else if (it.action.equals("SIGNUP")) {
							Intent intent = new Intent(appContext,
									ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity()
									.startActivityForResult(
											intent,
											7);
						} else if (it.action.equals("SIGNOUT")) {
							// Sign-out needs confirmation. "No" only closes the dialog.
							new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(
											getString(R.string.sign_out_prompt))
									.setPositiveButton(
											getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												@Override
												public final void onClick(
														DialogInterface dialog,
														int which) {
													// The session's user and the stored user name and
													// password are cleared before SignOutTask is even
													// started. The screen rebuilt just after therefore
													// does not wait for the server sign-out to finish.
													account.user = null;
													appContext.credentialStore.setUserName(account, null);
													appContext.credentialStore.setPassword(account, null);
													new SignOutTask()
															.execute();
													// Only MainActivity shows the screen anew; under
													// any other host the screen reloads itself.
													if (getActivity() instanceof MainActivity)
														((MainActivity) getActivity())
																.refresh();
													else {
														loadTask = new LoadAccountTask();
														loadTask.execute();
													}
												}
											})
									.setNegativeButton(getString(R.string.no),
											null).show();

						}
					}

				});
			}

		}

		/**
		 * The header for the account card: an avatar image plus a title, both styled to the theme.
		 */
		public final class AccountHeader extends CardHeader {

			public String avatarUrl;

			public AccountHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(View view) {
				// Returns at once if there is no header view to bind.
				if (view == null)
					return;

				// Retrieve elements
				SimpleDraweeView image = (SimpleDraweeView) view
						.findViewById(R.id.card_header_ico);
				if (image != null) {
					try {
						// A null or empty URL shows the bundled avatar for the current theme;
						// otherwise the URL is loaded. setOldController lets Fresco reuse the
						// view's existing controller, and tap-to-retry is off. Any exception is
						// logged, and the title below is still set.
						if (TextUtils.isEmpty(avatarUrl)) {
							if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
								image.setController(Fresco
										.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder
												.newBuilderWithResourceId(
														R.drawable.default_avatar_dark)
												.build())
										.setTapToRetryEnabled(false)
										.setOldController(image.getController())
										.build());
							else
								image.setController(Fresco
										.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder
												.newBuilderWithResourceId(
														R.drawable.default_avatar_light)
												.build())
										.setTapToRetryEnabled(false)
										.setOldController(image.getController())
										.build());
						} else {
							image.setController(Fresco
									.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder
											.newBuilderWithSource(Uri.parse(avatarUrl)).build())
									.setTapToRetryEnabled(false)
									.setOldController(image.getController()).build());
						}
					} catch (Exception ex) {
						ErrorLogger.log(ex);
					}
				}
				TextView mTitle = (TextView) view
						.findViewById(R.id.card_header_title);
				if (mTitle != null) {
					// The title shows whatever initCardHeader put in A.
					mTitle.setText(A);
					if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
						mTitle.setTextColor(appContext.getResources().getColor(
								R.color.theme_dark_title));
					else
						mTitle.setTextColor(appContext.getResources().getColor(
								R.color.theme_light_title));
				}
			}
		}
	}

	/**
	 * A list card with at most two rows: People when the session allows it, and Statistics every
	 * time, so the card is never empty.
	 */
	public final class ForumOptionsCard extends CardWithList {
		private List<ListObject> items;

		public ForumOptionsCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			ForumOptionsHeader header = new ForumOptionsHeader(v);
			// The forum card always has the same header title, whatever the session state.
			header.A = getString(R.string.forum);
			return header;
		}

		@Override
		protected final void initCard() {
			a(false);
		}

		@Override
		protected final List<ListObject> initChildren() {
			items = new ArrayList<ListObject>();

			// people: needs the forum config; guests only see it when the config allows it
			// The operators group as config missing, or hidden, or (guest flag not "1" and not
			// signed in), because && binds tighter than ||. A signed-in user therefore sees People
			// whenever a config is loaded and people are not hidden. A guest sees it only if
			// guestPeopleAllowed is exactly "1"; a flag of "0", null or any other value hides it.
			if (!(account.forumConfig == null || account.isPeopleHidden()
					|| (account.forumConfig.guestPeopleAllowed == null || !account.forumConfig.guestPeopleAllowed
							.equals("1")) && !account.isSignedIn())) {
				ForumOptionItem item = new ForumOptionItem(this);
				item.title = getString(R.string.people);
				item.action = "PEOPLE";
				item.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(item);
			}

			// statistics
			{
				// Added with no condition, whatever the config or sign-in state.
				ForumOptionItem item = new ForumOptionItem(this);
				item.title = getString(R.string.statistics);
				item.action = "STATISTICS";
				item.iconRes = R.drawable.ic_view_list_grey600_18dp;
				items.add(item);
			}

			return items;
		}

		@Override
		public final View a(ListObject listObject, View convertView) {
			// Binds a row the same way as AccountCard's binder. subtitle is never assigned here
			// either.
			TextView titleView = (TextView) convertView.findViewById(R.id.row_label);
			TextView subtitleView = (TextView) convertView.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);

			ForumOptionItem it = (ForumOptionItem) listObject;
			titleView.setText(it.title);
			subtitleView.setText(it.subtitle);
			iconView.setImageResource(it.iconRes);
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		@Override
		public final int getChildLayoutId() {
			// The same theme test as the account card, so both cards use matching row layouts.
			if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;
			else
				return R.layout.forum_account_cardwithlist_item_light;
		}

		public final class ForumOptionItem extends
				CardWithList.DefaultListObject {
			public String action;
			public String title;
			public String subtitle;
			public int iconRes;

			public ForumOptionItem(Card parentCard) {
				super(parentCard);
				setOnItemClickListener(new OnItemClickListener() {

					@Override
					public final void a(ListObject item) {
						// Only STATISTICS and PEOPLE lead anywhere; any other action is ignored.
						ForumOptionItem it = (ForumOptionItem) item;
						if (it.action.equals("STATISTICS")) {
							Intent intent = new Intent(appContext,
									ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (it.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						}
					}

				});
			}

		}

		/**
		 * Unlike AccountHeader, an empty avatarUrl hides the image view entirely instead of
		 * showing a default avatar.
		 */
		public final class ForumOptionsHeader extends CardHeader {

			public String avatarUrl;

			public ForumOptionsHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(View view) {
				if (view == null)
					return;

				// Retrieve elements
				SimpleDraweeView image = (SimpleDraweeView) view
						.findViewById(R.id.card_header_ico);
				if (image != null) {
					if (TextUtils.isEmpty(avatarUrl)) {
						// GONE removes the icon from the layout, so the title takes up its space.
						image.setVisibility(View.GONE);
					} else {
						try {
							image.setController(Fresco
									.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder
											.newBuilderWithSource(Uri.parse(avatarUrl)).build())
									.setTapToRetryEnabled(false)
									.setOldController(image.getController()).build());
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
				}
				TextView mTitle = (TextView) view
						.findViewById(R.id.card_header_title);
				if (mTitle != null) {
					mTitle.setText(A);
					if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
						mTitle.setTextColor(appContext.getResources().getColor(
								R.color.theme_dark_title));
					else
						mTitle.setTextColor(appContext.getResources().getColor(
								R.color.theme_light_title));
				}
			}
		}
	}

	/**
	 * The fade-out animation only hides the bar visually. Setting GONE when the animation ends
	 * takes the bar out of the layout as well.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Loads whatever session data is missing, then rebuilds both cards on the UI side.
	 */
	private final class LoadAccountTask extends BackgroundTask {

		@Override
		protected final void onPreExecute() {
			try {
				// If the view is gone, the lookup throws and the error is logged; the load itself
				// goes ahead anyway.
				ProgressBar progress = (ProgressBar) getView().findViewById(
						R.id.progress);
				progress.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			// The Boolean result is not read by onPostExecute, so the cards are rebuilt from
			// whatever the session holds even when loading failed.
			return loadAccount();
		}

		private Boolean loadAccount() {
			try {
				// Each part is loaded only when missing. A refresh with both the config and the
				// user already present does no loading and just rebuilds the cards.
				if (account.forumConfig == null) {
					appContext.forumManager.loadForumConfig(moduleId);
				}
				if (account.user == null) {
					// When the manager holds no credentials, they come from the credential store,
					// which sign-out has cleared.
					if (!appContext.forumManager.hasCredentials()) {
						String username = appContext.credentialStore.getUserName(account);
						String password = appContext.credentialStore.getPassword(account);
						appContext.forumManager.setCredentials(username, password);
					}
					appContext.forumManager.loadUser(moduleId);
				}
				return true;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				// Any exception from config, credential or user loading ends up here as false.
				return false;
			}
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			// Skips all UI work once the fragment is detached, since getString and view lookups
			// need an attached fragment.
			if (!isAdded())
				return;
			// Account card
			AccountCard acardWithList = new AccountCard(appContext);
			// Each card is initialised before it is attached, so its header and rows already exist
			// when the view binds them.
			acardWithList.init();
			// The first load installs each card, and later loads replace it in the same view.
			if (accountCard.getCard() == null) {
				accountCard.setCard(acardWithList);
			} else {
				accountCard.replaceCard(acardWithList);
			}
			accountCard.setVisibility(View.VISIBLE);

			// Forum card
			ForumOptionsCard fcardWithList = new ForumOptionsCard(appContext);
			fcardWithList.init();
			if (forumCard.getCard() == null) {
				forumCard.setCard(fcardWithList);
			} else {
				forumCard.replaceCard(fcardWithList);
			}
			forumCard.setVisibility(View.VISIBLE);

			try {
				// The bar is faded out first, and ProgressHideListener then sets it to GONE.
				if (getView() != null) {
					ProgressBar progress = (ProgressBar) getView()
							.findViewById(R.id.progress);
					Animation animation = AnimationUtils
							.loadAnimation(getActivity(), R.anim.fade_out_fast);
					animation.setAnimationListener(new ProgressHideListener(
							progress));
					progress.startAnimation(animation);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	/**
	 * Runs the forum manager's sign-out in the background, then clears the manager's own user name
	 * and password fields.
	 */
	private final class SignOutTask extends BackgroundTask {
		private boolean signedIn;

		@Override
		protected final Object doInBackground() {
			signedIn = appContext.forumManager.signOut(moduleId);
			appContext.forumManager.userName = null;
			appContext.forumManager.password = null;
			return null;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPreExecute() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			try {
				isAdded();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}



}
