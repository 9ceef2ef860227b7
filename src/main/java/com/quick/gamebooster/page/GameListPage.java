/*
 * Builds the game list screen: a top banner of featured games, a list of the remaining games, and
 * a native ad that becomes the first banner page once both the ad and the banner games are ready.
 * doInit creates the adapter, ad and banner, then getList parses the game XML on a worker thread
 * and hands banner games and list games back to the UI thread. Visibility changes refresh the ad
 * and resume or pause the banner.
 */
package com.quick.gamebooster.page;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ads.AdManager;
import com.quick.gamebooster.R;
import com.quick.gamebooster.activity.GameViewActivity;
import com.quick.gamebooster.ads.AdController;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model.GameInfo;
import com.quick.gamebooster.util.GameViewParser;
import com.quick.gamebooster.view.bannerview.AutoBannerViewPager;
import com.quick.gamebooster.view.bannerview.BannerController;
import com.quick.gamebooster.view.bannerview.BannerItem;
import com.quick.gamebooster.view.bannerview.BannerTextListener;

import java.util.ArrayList;
import java.util.List;

public class GameListPage extends Page {

	View						adView;
	boolean						adLoaded;
	private AdManager			adManager;
	GameListAdapter				adapter;
	ArrayList					items			= new ArrayList();
	private ListView			listView;
	private AdController		nativeAd;
	/**
	 * The same list object is handed to BannerController, so it is edited in place and the
	 * controller is then told to rebuild.
	 */
	private ArrayList			bannerItems		= new ArrayList();
	private BannerController	topBanner;
	private BannerTextListener	bannerListener	= new BannerTextListener() {
		@Override
		public void displayTextContent(final String text) {
			((TextView) findViewById(R.id.tvBannerTitle)).setText(text);
		}
	};

	public GameListPage(final Activity activity, final int layoutId) {
		super(activity, layoutId);
	}

	public void initTopAdView() {
		final ViewGroup viewGroup = (ViewGroup) this.findViewById(R.id.viewGroup);
		final AutoBannerViewPager guidePages = (AutoBannerViewPager) this.findViewById(R.id.guidePages);
		this.topBanner = new BannerController(this.activity, this.bannerItems, guidePages, viewGroup);
		this.topBanner.init();
		this.topBanner.setBannerViewListener(this.bannerListener);
	}

	// At most two games are shown in the top banner.
	final void setBannerItems(final List list) {
		// removeAll on itself empties the list while keeping the object the controller holds.
		this.bannerItems.removeAll(this.bannerItems);
		for (int i = 0; i < list.size(); i++) {
			if (i == 2) {
				break;
			}
			final GameInfo obj = (GameInfo) list.get(i);
			final ImageView imageView = (ImageView) this.activity.getLayoutInflater().inflate(R.layout.layout_imageview, null);
			imageView.setImageResource(obj.iconResId);
			imageView.setTag(obj.name);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					final Intent intent = new Intent(GameListPage.this.activity, GameViewActivity.class);
					intent.putExtra("intent_data", obj);
					GameListPage.this.activity.startActivity(intent);
				}
			});
			final BannerItem bannerItem = new BannerItem(this.activity, imageView, obj.name);
			this.bannerItems.add(bannerItem);
		}
		this.topBanner.notif();
		this.topBanner.initTab();
		((TextView) this.findViewById(R.id.tvBannerTitle)).setText(((GameInfo) list.get(0)).name);
	}

	@Override
	protected void doInit() {
		this.adManager = new AdManager(this.activity);
		this.adapter = new GameListAdapter(this, this.activity, this.items);
		this.listView = (ListView) this.findViewById(R.id.data_list);
		this.listView.setAdapter(this.adapter);
		this.adView = this.activity.getLayoutInflater().inflate(R.layout.layout_advertisement_full, null);
		this.nativeAd = new AdController(this.activity, new GameListNativeAd(this, this.adView, "YOUR_FACEBOOK_PLACEMENT_ID", "", "\u6e38\u620f\u5927\u5385", false));
		this.nativeAd.setRefreshInterval(600000L);
		// Must run after nativeAd is built and before getList, because getList's UI step calls
		// setBannerItems on topBanner and addAdToBanner on nativeAd.
		this.initTopAdView();
		this.getList();
	}

	@Override
	public void becomeVisible() {
		super.becomeVisible();
		this.nativeAd.refreshAD();
		this.topBanner.resume();
	}

	@Override
	public void becomeInVisible() {
		super.becomeInVisible();
		this.topBanner.pause();
	}

	// Puts the loaded native ad in front of the banner pages, only once.
	final void addAdToBanner() {
		// Called both after the banner games are set and when the ad finishes loading; whichever
		// happens second inserts the ad, since the earlier call finds either no loaded ad or an
		// empty banner list.
		if (this.nativeAd.isLoaded() && !this.adLoaded && this.bannerItems.size() != 0) {
			this.bannerItems.add(0, new BannerItem(this.activity, this.adView, this.nativeAd.getAdTitle()));
			this.topBanner.setChildViewList(this.bannerItems);
			((TextView) this.findViewById(R.id.tvBannerTitle)).setText(this.nativeAd.getAdTitle());
			this.adLoaded = true;
		}
	}

	public void getList() {
		TaskExecutor.run(new Runnable() {
			@Override
			public void run() {
				final List<GameInfo> parse = GameViewParser.parse(GameListPage.this.activity, R.xml.game_list);
				// Banner games are moved out of the list into their own list.
				final List<GameInfo> list = new ArrayList<GameInfo>();
				// Walks backwards so removing index i does not shift entries not yet visited;
				// banner games therefore end up in reverse file order.
				for (int i = parse.size() - 1; i >= 0; --i) {
					if (parse.get(i).inBanner) {
						list.add(parse.get(i));
						parse.remove(i);
					}
				}
				com.quick.gamebooster.executor.TaskExecutor.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GameListPage.this.setBannerItems(list);
						GameListPage.this.addAdToBanner();
						// Cleared and refilled rather than replaced because the adapter holds this
						// same list.
						GameListPage.this.items.clear();
						GameListPage.this.items.addAll(parse);
						GameListPage.this.adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}
}
