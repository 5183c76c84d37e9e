/*
 * Stand-in for android-wheel's WheelView (kankan.wheel.widget), written for this project; not the
 * library's code. A vertical list showing up to 5 of the adapter's rows around the current item,
 * which is marked (selected, with a grey background). setCurrentItem tells the changing
 * listeners of each change (old, new); an index outside the adapter's rows is ignored, and
 * setViewAdapter keeps the current index. Tapping a row is a scroll: the scrolling listeners
 * hear the start, the current item moves to that row, then they hear the end.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

	private static final int VISIBLE_ITEMS = 5;

	private static final int MARK_COLOR = 0xFFDDDDDD;

	private WheelViewAdapter viewAdapter;

	private int currentItem;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getItemsCount();
		for (int i = 0; i < count; i++) {
			View row = adapter.getItem(i, null, this);
			final int index = i;
			row.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					scrollTo(index);
				}
			});
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		showCurrent();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (index < 0 || index >= count || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		showCurrent();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void scrollTo(int index) {
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingStarted(this);
		}
		setCurrentItem(index);
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingFinished(this);
		}
	}

	/** Marks the current row and shows only the rows of a window of VISIBLE_ITEMS around it. */
	private void showCurrent() {
		int count = getChildCount();
		int first = Math.max(0, Math.min(currentItem - VISIBLE_ITEMS / 2, count - VISIBLE_ITEMS));
		for (int i = 0; i < count; i++) {
			View row = getChildAt(i);
			row.setSelected(i == currentItem);
			row.setBackgroundColor(i == currentItem ? MARK_COLOR : Color.TRANSPARENT);
			row.setVisibility(i >= first && i < first + VISIBLE_ITEMS ? VISIBLE : GONE);
		}
	}
}
