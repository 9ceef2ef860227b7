/*
 * Base for the app's screens: inflates a root layout, runs subclass setup in doInit on the UI
 * thread, and is registered with the default EventBus while the root view is attached. It also
 * offers an empty-state view that can be laid over the content and removed again, plus empty hooks
 * for subclasses.
 */
package com.quick.gamebooster.page;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model2.GameEvent;

import de.greenrobot.event.EventBus;
import thirdparty.gallery.StringUtils;

public abstract class Page {

	private ViewGroup		rootView;
	protected Activity		activity;
	private int				layoutId;
	private View			noDataView;
	protected boolean		visible		= false;

	public Page(Activity activity, int layoutId) {
		this.activity = activity;
		this.layoutId = layoutId;
		initRootView();
	}

	public View getView() {
		return rootView;
	}

	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	protected View findViewById(Class clazz, int id) {
		View v = findViewById(id);
		if (v == null) {
			return null;
		}
		return v;
	}

	/**
	 * Inflated once and reused; an empty tips string keeps the current text, and the view is added
	 * only when it has no parent, so repeated calls never add it twice.
	 */
	public void showNoDataView(String tips) {
		if (noDataView == null) {
			noDataView = activity.getLayoutInflater().inflate(R.layout.layout_no_data_tips, null);
		}

		if (!StringUtils.isEmpty(tips)) {
			TextView tv = (TextView) noDataView.findViewById(R.id.tv_tips);
			tv.setText(tips);
		}

		if (noDataView.getParent() == null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			rootView.addView(noDataView, params);
		}

	}

	public void removeNoDataView() {
		if (noDataView != null) {
			if (noDataView.getParent() != null) {
				rootView.removeView(noDataView);
			}
		}
	}

	protected abstract void doInit();

	public boolean onBackPressed() {
		return false;
	}

	public void becomeVisible() {
		visible = true;
	}

	public void becomeInVisible() {
		visible = false;
	}

	private void initRootView() {
		rootView = (ViewGroup) activity.getLayoutInflater().inflate(layoutId, null);
		rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewDetachedFromWindow(View v) {
				Page.this.onDestroy();
			}

			@Override
			public void onViewAttachedToWindow(View v) {
				Page.this.onShown();
			}
		});
		// doInit is not called directly because subclass field initializers, such as
		// GameListPage's items list, have not yet run while this constructor executes.
		TaskExecutor.scheduleTaskOnUiThread(0L, new Runnable() {
			@Override
			public void run() {
				doInit();
			}
		});
	}

	public void refreshAD() {

	}

	public void pageOnResume() {

	}

	protected void onShown() {
		// Checked first because the view can be attached more than once and EventBus rejects
		// registering the same subscriber twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	public void onDestroy() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Gives every page an EventBus handler for GameEvent, which the register call in onShown
	 * needs; EventBus runs onEventAsync methods on a background thread.
	 */
	public void onEventAsync(final GameEvent event) {
	}

}
