/*
 * Binds GameInfo entries to game list rows: icon, title, a description that becomes expandable
 * when wider than one 200dp line, and an enter button. Click listeners are made once per inflated
 * row in createItemView and read the row position from view tags that getView sets. Toggling
 * expanded on a GameInfo and calling notifyDataSetChanged redraws the row in its new state.
 */
package com.quick.gamebooster.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.activity.GameViewActivity;
import com.quick.gamebooster.model.GameInfo;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.view.ViewCache;

import java.util.ArrayList;

class GameListAdapter extends BaseAdapter {

	final GameListPage		listPage;
	Context					context;
	private LayoutInflater	inflater;
	/**
	 * The same list object GameListPage clears and refills before notifying this adapter; a null
	 * list counts as empty in getCount.
	 */
	ArrayList				items;

	public GameListAdapter(final GameListPage listPage, final Context context, final ArrayList list) {
		super();
		this.listPage = listPage;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = list;
	}

	@Override
	public int getCount() {
		return (this.items != null) ? this.items.size() : 0;
	}

	@Override
	public Object getItem(final int n) {
		return this.items.get(n);
	}

	@Override
	public long getItemId(final int n) {
		return n;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(final int index) {
		if (((GameInfo) this.items.get(index)).viewType == 0) {

		}
		return 0;
	}

	@Override
	public View getView(final int n, final View view, final ViewGroup viewGroup) {
		final int itemViewType = this.getItemViewType(n);
		// Only a null view is inflated; a recycled view keeps its old state, so every visible
		// property below is set again for each row.
		View itemView = view;
		if (itemView == null) {
			itemView = this.createItemView(itemViewType);
		}
		final GameInfo gameInfo = (GameInfo) this.getItem(n);
		if (itemViewType == 0) {
			if (gameInfo.iconResId != 0) {
				((ImageView) ViewCache.get(itemView, R.id.iv_icon)).setImageResource(gameInfo.iconResId);
			} else {
				((ImageView) ViewCache.get(itemView, R.id.iv_icon)).setImageResource(android.R.drawable.sym_def_app_icon);
			}
			((TextView) ViewCache.get(itemView, R.id.tvTitle)).setText(gameInfo.name);
			// Shown first because a recycled row may come from the last position, where the
			// divider was hidden.
			ViewCache.get(itemView, R.id.vLine).setVisibility(View.VISIBLE);
			if (n == this.items.size() - 1) {
				ViewCache.get(itemView, R.id.vLine).setVisibility(View.GONE);
			}
			((TextView) ViewCache.get(itemView, R.id.tvContent)).setText(gameInfo.description);
			((TextView) ViewCache.get(itemView, R.id.tvDetail)).setText(gameInfo.description);
			// Both text views hold the same description. When it is too wide, expanded rows show
			// tvContent with the arrow turned 90 degrees and collapsed rows show tvDetail with the
			// arrow at 0; short descriptions hide the arrow and show tvDetail.
			if (this.textWidthMoreLine((TextView) ViewCache.get(itemView, R.id.tvDetail), gameInfo.description)) {
				if (gameInfo.expanded) {
					((ImageView) ViewCache.get(itemView, R.id.imgArrow)).setRotation(90.0f);
					((TextView) ViewCache.get(itemView, R.id.tvContent)).setVisibility(View.VISIBLE);
					((TextView) ViewCache.get(itemView, R.id.tvDetail)).setVisibility(View.GONE);
				} else {
					((ImageView) ViewCache.get(itemView, R.id.imgArrow)).setRotation(0.0f);
					((TextView) ViewCache.get(itemView, R.id.tvContent)).setVisibility(View.GONE);
					((TextView) ViewCache.get(itemView, R.id.tvDetail)).setVisibility(View.VISIBLE);
				}
				// The click handlers toggle expansion only for items marked here; the flag is
				// never cleared.
				gameInfo.expandable = true;
				((ImageView) ViewCache.get(itemView, R.id.imgArrow)).setVisibility(View.VISIBLE);
			} else {
				((ImageView) ViewCache.get(itemView, R.id.imgArrow)).setVisibility(View.GONE);
				((TextView) ViewCache.get(itemView, R.id.tvContent)).setVisibility(View.GONE);
				((TextView) ViewCache.get(itemView, R.id.tvDetail)).setVisibility(View.VISIBLE);
			}
			((TextView) ViewCache.get(itemView, R.id.tvEnter)).setTag(n);
			// Positions are stored as tags so the per-row listeners find the current item after
			// the row is recycled.
			ViewCache.get(itemView, R.id.layout_game_desc).setTag(n);
			((ImageView) ViewCache.get(itemView, R.id.imgArrow)).setTag(n);
		}
		return itemView;
	}

	private View createItemView(final int n) {
		View inflate = null;
		switch (n) {
			case 0: {
				// Only type 0 is inflated; any other type returns null.
				inflate = this.inflater.inflate(R.layout.layout_game_list_item, null);
				((TextView) ViewCache.get(inflate, R.id.tvEnter)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {
						// The tag is the position from the last getView for this row; that
						// GameInfo goes to GameViewActivity as intent_data.
						final GameInfo gameInfo = (GameInfo) GameListAdapter.this.items.get(((Integer) view.getTag()).intValue());
						final Intent intent = new Intent(GameListAdapter.this.context, GameViewActivity.class);
						intent.putExtra("intent_data", gameInfo);
						GameListAdapter.this.context.startActivity(intent);
					}
				});
				((ViewGroup) ViewCache.get(inflate, R.id.layout_game_desc)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {
						final GameInfo gameInfo = (GameInfo) GameListAdapter.this.items.get(((Integer) view.getTag()).intValue());
						if (gameInfo.expandable) {
							gameInfo.expanded = !gameInfo.expanded;
							GameListAdapter.this.notifyDataSetChanged();
						}
					}
				});
				((ImageView) ViewCache.get(inflate, R.id.imgArrow)).setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {
						final GameInfo gameInfo = (GameInfo) GameListAdapter.this.items.get(((Integer) view.getTag()).intValue());
						if (gameInfo.expandable) {
							gameInfo.expanded = !gameInfo.expanded;
							GameListAdapter.this.notifyDataSetChanged();
						}
					}
				});
				break;
			}
		}
		return inflate;
	}

	// True when the text does not fit in a 200dp wide line.
	public boolean textWidthMoreLine(final TextView textView, final String s) {
		// Measures one character at a time with a Paint at the text view's size and returns true
		// at the first character that no longer fits. For example, with 200dp at 600px and 30px
		// characters, 20 characters end at exactly 600px and give false, while a 21st finds 0px
		// left and gives true. A null string gives false.
		boolean b = false;
		final float textSize = textView.getTextSize();
		final int maxMessageWidth = CommonUtil.dpToPx(this.context, 200);
		final Paint paint = new Paint();
		paint.setTextSize(textSize);
		if (s != null) {
			final char[] charArray = s.toCharArray();
			float n = 0.0f;
			for (int i = 0; i < charArray.length; i++) {
				final float measureText = paint.measureText(charArray, i, 1);
				if (maxMessageWidth - n < measureText) {
					return true;
				}
				n += measureText;
			}
		}
		return b;
	}
}
