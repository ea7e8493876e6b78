/*
 * Slide-down popup menu: a RelativeLayout that stacks a half-transparent full-size backdrop under
 * a ListView pinned to its top-right corner, fed by an inner adapter of label, icon and background
 * items. open and close share a four-value state machine (closed, opening, open, closing) held in
 * state. animation() starts a translate on the list and a fade on the backdrop, and the list
 * animation's end callback finishes the transition. A touch on the backdrop closes the menu; an
 * item tap hides it at once and then hands the item to the OnMenuClickListener.
 */
package info.zalritra.lbgooglemap.ultis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PopupMenu extends RelativeLayout {

	private View behind_view;
	private ListView list;
	private AlphaAnimation behind_ani;
	private TranslateAnimation list_ani;
	/**
	 * Duration for a list as tall as this whole view; animation() scales it down by the
	 * list-to-view height ratio.
	 */
	private long ANIMATION_DURATION = 250;
	private RelativeLayout.LayoutParams layoutParams;

	/**
	 * Background resource stamped into each item when addItem runs, so items added before a later
	 * setItemBackground keep their old value; 0 gives a transparent row.
	 */
	private int bg_item;
	public OnMenuClickListener clickListener;
	/**
	 * Holds one of the STATE_* values below; open, close, isOpen and the animation callback all
	 * branch on it.
	 */
	public int state;
    /**
     * Fraction of this view's height used as the list's bottom margin in onSizeChanged.
     */
    private float MENU_HEIGHT=0.2f;
    private float MENU_WIDTH =256; // 256 dp
	private final int STATE_CLOSE = 0;
	private final int STATE_OPENING = 1;
	private final int STATE_OPEN = 2;
	private final int STATE_CLOSING = 3;

	public MenuAdapter adapter;

    public PopupMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initList();
		initBehindView();
		addView(behind_view);
		addView(list);
		// Starts hidden and closed; animation() or switchWithoutAnimation() makes it visible when
		// opening.
		setVisibility(INVISIBLE);
		state = STATE_CLOSE;
	}

	private void animation() {
		// Calls during a running transition are ignored, so repeated taps cannot restart or
		// reverse a slide halfway.
		if (state == STATE_OPENING || state == STATE_CLOSING)
			return;
		// Example: 250 ms with a 400 px list in a 1000 px view gives 100 ms, so short menus slide
		// at the same speed as tall ones.
		long ani_dura = (long) (ANIMATION_DURATION * ((float) list.getHeight() / getHeight()));

		if (state == STATE_CLOSE) {
			state = STATE_OPENING;
			list.requestLayout();
			// Opening slides the list down from one list-height above its place while the backdrop
			// fades in; closing reverses both.
			list_ani = new TranslateAnimation(0, 0, -list.getHeight(), 0);
			behind_ani = new AlphaAnimation(0, 1);
		} else {
			state = STATE_CLOSING;
			list_ani = new TranslateAnimation(0, 0, 0, -list.getHeight());
			behind_ani = new AlphaAnimation(1, 0);
		}
		list_ani.setDuration(ani_dura);
		behind_ani.setDuration(ani_dura);
		list_ani.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// State advances only here, after the slide ends; on close the view becomes
				// invisible so the empty layer stops covering the screen.
				if (state == STATE_OPENING)
					state = STATE_OPEN;
				else if (state == STATE_CLOSING) {
					setVisibility(INVISIBLE);
					state = STATE_CLOSE;
				}
			}
		});
		list.startAnimation(list_ani);
		behind_view.startAnimation(behind_ani);
		// Needed for opening; when closing the view is already visible and stays so until the end
		// callback.
		setVisibility(VISIBLE);
	}

	private void initBehindView() {
		behind_view = new View(getContext());
		behind_view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind_view.setBackgroundColor(Color.argb(127, 0, 0, 0));
		// Every backdrop touch is consumed; close() acts only in the open state, so touches during
		// a transition are swallowed with no effect.
		behind_view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				close();
				return true;
			}
		});
	}

	@SuppressLint("NewApi")
	private void initList() {
		list = new ListView(getContext());
		// Top and right rules anchor the list to the top-right corner; the width set here is
		// replaced in onSizeChanged.
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_TOP);
		layoutParams.addRule(ALIGN_PARENT_RIGHT);
		list.setLayoutParams(layoutParams);

		list.setDivider(null);
		list.setDividerHeight(0);
		list.setBackgroundColor(Color.argb(0, 0, 0, 0));
		list.setCacheColorHint(Color.argb(0, 0, 0, 0));
		list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		list.setFastScrollEnabled(true);
		list.setVerticalFadingEdgeEnabled(false);
		list.setVerticalScrollBarEnabled(false);
		list.setHorizontalFadingEdgeEnabled(false);
		list.setHorizontalScrollBarEnabled(false);
		adapter = new MenuAdapter(getContext());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps count only when fully open; the menu is hidden instantly before the
				// listener runs, so the listener sees isOpen() as false.
				if (isOpen()) {
					close(false);
					if (clickListener != null)
						clickListener.onClick(adapter.getItem(position));
				}
			}
		});
	}

	/****************** Menu Adapter ****************/
	private class MenuAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Rows in insertion order; getItemId returns each item's own id, not its position.
		 */
		private ArrayList<PopupItem> items;

		public MenuAdapter(Context context) {
			items = new ArrayList<PopupItem>();
			this.context = context;
		}

		public void addItem(PopupItem item) {
			items.add(item);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public PopupItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return items.get(position).getID();
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PopupItem item = items.get(position);
			// 48 dp in pixels, used as the icon edge; with density 2.0 size is 96 px and offset 9
			// px.
			int size = (int) (48 * context.getResources().getDisplayMetrics().density);
			int offset = size / 10;

			TextView text;

			// Styling is applied only to new views; recycled ones keep it, so only per-item fields
			// are set below.
			if (convertView == null) {
				text = new TextView(context);
				text.setGravity(Gravity.CENTER_VERTICAL);
				text.setPadding(offset, offset, offset * 2, offset);
				text.setClickable(false);
				text.setTextColor(Color.WHITE);
				text.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
				text.setCompoundDrawablePadding(offset);
				text.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

			} else {
				text = (TextView) convertView;
			}

			text.setText(item.getLabel());
			// Icon and background are set or cleared for every row so a recycled view never shows
			// a previous row's values.
			if (item.getIconRID() != 0) {
				Drawable icon = context.getResources().getDrawable(item.getIconRID());
				icon.setBounds(0, 0, size, size);
				text.setCompoundDrawables(icon, null, null, null);
			} else
				text.setCompoundDrawables(null, null, null, null);

			if (item.getBgRID() != 0)
				text.setBackgroundResource(item.getBgRID());
			else
				text.setBackgroundColor(Color.argb(0, 0, 0, 0));

			return text;
		}

	}
	/***************** end of menu adapter *****************/

	/******************* Popup Item ****************/
	public class PopupItem {
		private String label_str;
		private int bg_id;
		private int icon_id;
		private int itemId;

		/**
		 * icon and bg are drawable resource ids, with 0 meaning none.
		 */
		public PopupItem(int itemId, String label, int icon, int bg) {
			this.itemId = itemId;
			this.label_str = label;
			this.icon_id = icon;
			this.bg_id = bg;
		}

		public String getLabel() {
			return label_str;
		}

		public int getBgRID() {
			return bg_id;
		}

		public int getIconRID() {
			return icon_id;
		}

		public int getID() {
			return itemId;
		}
	}
	/********************** end of popup item ****************/

	/********************* On Menu Click Listener ***************/
	public interface OnMenuClickListener {
		public void onClick(PopupItem item);
	}
	/********************* end of on menu click listener **************/

	public void addItem(int itemId, String label, int icon) {
		// notifyDataSetChanged makes the ListView re-query the adapter and show the new row.
		adapter.addItem(new PopupItem(itemId, label, icon, bg_item));
		adapter.notifyDataSetChanged();
	}

	public void setOnMenuClickListener(OnMenuClickListener listener) {
		this.clickListener = listener;
	}

	public void setItemBackground(int resId) {
		this.bg_item = resId;
	}

	public void open() {
		if (state == STATE_CLOSE)
			animation();
	}

	/**
	 * With false the menu appears instantly in the open state, skipping the slide.
	 */
	public void open(boolean animation) {
		if (state == STATE_CLOSE) {
			if (animation)
				animation();
			else
				switchWithoutAnimation();
		}
	}

	public void close() {
		if (state == STATE_OPEN)
			animation();
	}

	/**
	 * close(false) is what an item tap uses, hiding the menu without waiting for an animation.
	 */
	public void close(boolean animation) {
		if (state == STATE_OPEN) {
			if (animation)
				animation();
			else
				switchWithoutAnimation();
		}
	}

	public boolean isOpen() {
		return state == STATE_OPEN;
	}

	private void switchWithoutAnimation() {
		// Toggles by current state; the public callers reach it only from the closed or open
		// state.
		if (state == STATE_OPEN || state == STATE_OPENING) {
			state = STATE_CLOSE;
			setVisibility(INVISIBLE);
		} else {
			state = STATE_OPEN;
			setVisibility(VISIBLE);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (list.getLayoutParams());
		// Example: h = 1000 px gives a 200 px bottom margin, limiting how far down the list can
		// grow.
		params.bottomMargin = (int) (h * MENU_HEIGHT);
		// With density 3.0 the cap is 768 px; a narrower view gives the list its full width.
		int maxWidth =(int) (MENU_WIDTH * getContext().getResources().getDisplayMetrics().density);
		if (w>maxWidth)
			params.width =maxWidth;
		else 
			params.width = w;
		list.setLayoutParams(params);
	}
}
