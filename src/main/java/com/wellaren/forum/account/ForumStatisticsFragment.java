/*
 * Shows a forum module's statistics as one card with a row for each figure the result contains. On
 * activity creation the fragment reads the module id from its arguments, looks up that module's
 * session, hides both the card and the empty-state text, and starts LoadStatisticsTask. The task
 * logs in first when the session has no id and fetches the statistics off the main thread. It then
 * builds a StatisticsCardList whose rows are StatisticsRowCard objects and shows either the card
 * or the empty view. The refresh menu item and an activity result with request code 111 start the
 * same load again; screen and row layouts follow the theme's "DARK" setting.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticItem;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.manager.ForumManager.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.videos.gran.turismo.sport.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment
{
	protected ApplicationContext appContext;
	/**
	 * Most recent load; the refresh item checks its status so a tap does not start a second load
	 * while this one runs.
	 */
	private LoadStatisticsTask loadTask;
	private CardViewNative cardView;
	private TextView emptyView;
	protected long moduleId;
	/**
	 * Looked up once per activity creation; its sessionId is read on the background thread to
	 * decide whether to log in.
	 */
	private ForumSession moduleData;

	public ForumStatisticsFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		appContext = (ApplicationContext) this.getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Exact string comparison with "DARK"; any other value, including a different letter case,
		// gets the light layout.
		if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		else
			return inflater.inflate(R.layout.forum_statistics_light, null);
		
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		moduleData = appContext.forumManager.getSession(moduleId);
		// Views are found through the activity rather than getView(), so they must be in the
		// activity's view tree by now. Both start hidden, and only one is shown once a load ends.
		cardView = (CardViewNative) this.getActivity().findViewById(R.id.card_statistics_stats);
		cardView.setVisibility(View.GONE);
		emptyView = (TextView) this.getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		loadTask = new LoadStatisticsTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		try
		{
			MenuItem item = menu.findItem(R.id.menu_refresh);
			// The refresh icon follows the contrast colour of the action bar background; an
			// unparseable colour string makes parseColor throw, which is logged and leaves the
			// icon from the menu resource.
			if (ColorUtils.getContrastColor(Color.parseColor(appContext.config.theme.ActionBarBgColor)) == Color.WHITE)
			{
				item.setIcon(R.drawable.ic_refresh_white_24dp);
			}
			else
			{
				item.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_refresh:
			// Starts a new load only when none exists or the previous one has FINISHED; a tap
			// during a running load is ignored.
			if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED)
			{
				loadTask = new LoadStatisticsTask();
				loadTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111)
		{
			// Reloads without the running-task check that the refresh item uses.
			loadTask = new LoadStatisticsTask();
			loadTask.execute();			
		}
	}

	/**
	 * Hides the progress bar when its fade-out ends, so it stays gone once the animation is over.
	 */
	final class AnimationEndListener implements Animation.AnimationListener
	{
		private ProgressBar progressBar;

		public AnimationEndListener(ProgressBar progressBar)
		{
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation)
		{

		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			progressBar.setVisibility(View.GONE);
		}
	}

	private final class LoadStatisticsTask extends BackgroundTask
	{
		@Override
		protected void onCancelled()
		{			
		}

		@Override
		protected Object doInBackground()
		{
			return fetchStatistics();
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// The result is null when fetchStatistics caught an exception; that case falls into
			// the error branch below without a toast.
			ServiceResult<ForumStatistics> data = (ServiceResult<ForumStatistics>) result;
			// Skips all UI work if the fragment was detached while loading, since getString and
			// the views are not usable then.
			if (isAdded())
			{
				if (data != null && data.success && data.content != null)
				{			
					// Uses the default locale, so with English grouping a count of 1234567 is
					// shown as "1,234,567".
					DecimalFormat formatter = new DecimalFormat();
					List<StatisticItem> stats = new ArrayList<StatisticItem>();
					// Each figure is added only when the result has it, so the row order is fixed
					// but rows may be absent; if all six are null the empty view is shown instead
					// of an empty card.
					if (data.content.totalThreads != null)
					{
						StatisticItem item = new StatisticItem();
						item.label = getString(R.string.total_threads);
						item.value = formatter.format(data.content.totalThreads);
						stats.add(item);
					}
					if (data.content.totalPosts != null)
					{
						StatisticItem item = new StatisticItem();
						item.label = getString(R.string.total_posts);
						item.value = formatter.format(data.content.totalPosts);
						stats.add(item);
					}					
					if (data.content.totalMembers != null)
					{
						StatisticItem item = new StatisticItem();
						item.label = getString(R.string.total_members);
						item.value = formatter.format(data.content.totalMembers);
						stats.add(item);
					}					
					if (data.content.activeMembers != null)
					{
						StatisticItem item = new StatisticItem();
						item.label = getString(R.string.active_members);
						item.value = formatter.format(data.content.activeMembers);
						stats.add(item);
					}					
					if (data.content.totalOnline != null)
					{
						StatisticItem item = new StatisticItem();
						item.label = getString(R.string.total_online);
						item.value = formatter.format(data.content.totalOnline);
						stats.add(item);
					}					
					if (data.content.guestOnline != null)
					{
						StatisticItem item = new StatisticItem();
						item.label = getString(R.string.guest_online);
						item.value = formatter.format(data.content.guestOnline);
						stats.add(item);
					}
					
					if (stats.size() > 0)
					{
						StatisticsCardList card = new StatisticsCardList(appContext);
						card.items = stats;
						card.init();

						// The first successful load installs the card; later loads pass the new
						// card to the existing view instead of calling setCard again.
						if (cardView.getCard() == null)
						{							
							cardView.setCard(card);
						}
						else
						{
							cardView.replaceCard(card);
						}
												
						cardView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);				
					}
					else
					{
						cardView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					
				}
				else
				{
					// A null result or a failure shows only the empty view; a toast follows only
					// when the result carries a non-empty message.
					cardView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);					
					// General Error
					if (data != null && data.message != null && data.message.length() > 0)
					{
						Toast.makeText(getActivity(), data.message, Toast.LENGTH_LONG).show();
					}
				}

				// fade out the progress bar
				try
				{
					// getView is null if the view was already destroyed; the progress bar is then
					// left as it is.
					if (getView() != null)
					{
						ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
						Animation lAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						lAnimation.setAnimationListener(new AnimationEndListener(progressBar));
						progressBar.startAnimation(lAnimation);
					}
				}
				catch (Exception ex)
				{
					ErrorLogger.log(ex);
				}
			}
		}

		@Override
		protected void onPreExecute()
		{
			// If getView is null here, the exception is logged and the bar is not shown.
			try
			{
				((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
			}
			catch (Exception ex)
			{
				ErrorLogger.log(ex);
			}
		}

		private ServiceResult<ForumStatistics> fetchStatistics()
		{
			ServiceResult<ForumStatistics> result = null;
			// Logs in first when the session has no id, so getStatistics runs with a session; an
			// exception from either call is logged and null is returned.
			try
			{
				// get data
				if (ForumStatisticsFragment.this.moduleData.sessionId == null)
				{
					appContext.forumManager.login(moduleId);
				}
				
				result = appContext.forumManager.getStatistics(moduleId);
			}
			catch (Exception ex)
			{
				ErrorLogger.log(ex);
			}
			return result;
		}
	}

	/**
	 * Card with one list row per StatisticItem; items must be assigned before the rows are built.
	 */
	public final class StatisticsCardList extends CardWithList
	{
		List<StatisticItem> items;
		private List<ListObject> rows;

		public StatisticsCardList(Context context)
		{
			super(context);
		}

		@Override
		protected void initCard()
		{
			a(false);
		}

		@Override
		protected List<ListObject> initChildren()
		{
			// A fresh row list is built from items on every call; a null items list would throw in
			// the loop.
			rows = new ArrayList<ListObject>();
			for (StatisticItem item : items)
			{
				StatisticsRowCard card = new StatisticsRowCard(this);
				card.label = item.label;
				card.value = item.value;

				card.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(card);
			}

			return rows;
		}

		@Override
		protected CardHeader initCardHeader()
		{
			StatisticsHeaderCard headerCard = new StatisticsHeaderCard(v);
			// The localized title stored in the header's A field is what its a(View) writes into
			// the title view.
			headerCard.A = getString(R.string.statistics);
			return headerCard;
		}

		@Override
		public View a(ListObject card, View convertView)
		{
			TextView itemLabel = (TextView) convertView.findViewById(R.id.row_label);
			TextView itemValue = (TextView) convertView.findViewById(R.id.row_value);
			ImageView iconLeft = (ImageView) convertView.findViewById(R.id.icon);

			// The cast holds because initChildren() creates only StatisticsRowCard rows.
			StatisticsRowCard currentCard = (StatisticsRowCard) card;

			itemLabel.setText(currentCard.label);
			// Long values are cut: a 25-character value shows its first 19 characters plus "...",
			// 22 in all; a 20-character value is shown whole.
			if (currentCard.value.length() > 20)
			{
				itemValue.setText(currentCard.value.substring(0, 19) + "...");
			}
			else
			{
				itemValue.setText(currentCard.value);
			}

			iconLeft.setImageResource(currentCard.iconRes);
			iconLeft.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		@Override
		public int getChildLayoutId()
		{
			// Uses the same "DARK" test as the screen layout, so the rows match the screen theme.
			if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_statistics_cardwithlist_item_dark;
			else
				return R.layout.forum_statistics_cardwithlist_item_light;
		}

		public final class StatisticsHeaderCard extends CardHeader
		{
			public String imageUrl;

			public StatisticsHeaderCard(Context context)
			{
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public void a(View view)
			{
				// A null view, or a layout without the icon or title view, is skipped rather than
				// failing.
				if (view == null)
					return;

				// set logo
				SimpleDraweeView headerIcon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
				if (headerIcon != null)
				{
					// With no image URL the icon is hidden. Otherwise a new controller is built
					// with the view's current controller passed in, and any exception is only
					// logged so the title is still set.
					if (TextUtils.isEmpty(imageUrl))
					{
						headerIcon.setVisibility(View.GONE);
					}
					else
					{
						try
						{
							headerIcon.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setTapToRetryEnabled(false).setOldController(headerIcon.getController()).build());
						}
						catch (Exception ex)
						{
							ErrorLogger.log(ex);
						}
					}
				}

				// set title
				TextView mTitle = (TextView) view.findViewById(R.id.card_header_title);
				if (mTitle != null)
				{
					mTitle.setText(A);
					// Title colour is the dark or light title colour resource, chosen by the same
					// theme test.
					if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
					{
						mTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					}
					else
					{
						mTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}
			}
		}

		public final class StatisticsRowCard extends DefaultListObject
		{
			public String value;
			public String label;
			public int iconRes;

			public StatisticsRowCard(Card parent)
			{
				super(parent);
				// Each row gets its own SampleOnClickListener, whose handler toasts the row's full
				// value, including any part cut off in the list.
				setOnItemClickListener(new SampleOnClickListener());
			}

			final class SampleOnClickListener implements OnItemClickListener
			{
				@Override
				public void a(ListObject card)
				{
					StatisticsRowCard itemCard = (StatisticsRowCard) card;
					Toast.makeText(appContext, itemCard.value, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
