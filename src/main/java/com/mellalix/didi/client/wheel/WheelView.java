/*
 * Shows a vertical wheel by building an off-screen LinearLayout of row views around currentItem
 * and drawing it translated, so the current row sits in the centre band, shifted by
 * scrollingOffset. Touches go through a GestureDetector: drags call doScroll directly, while
 * flings, tap scrolls and snap-backs drive a Scroller, whose positions a main-thread Handler reads
 * every FRAME_DELAY ms and turns into doScroll deltas. doScroll folds whole item heights of offset
 * into changes of currentItem, which notify the change listeners. A MESSAGE_SCROLL run ends in
 * justify, whose MESSAGE_JUSTIFY run removes the leftover offset and then calls finishScrolling.
 * buildItems reuses row views until their range or the data changes, and itemHeight is learnt from
 * the first measured real row.
 */
package com.mellalix.didi.client.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.mellalix.didi.client.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 滚轮控件: shows visibleItems rows of a WheelViewAdapter, the current item in the middle band.
 * Drag and fling move it; when it stops it snaps to the nearest item. A tap on another row
 * scrolls to that row. Fires OnWheelChangedListener on every change of the current item,
 * OnWheelScrollListener at the start and end of a scroll, OnWheelClickedListener on a tap.
 */
public class WheelView extends View {
	/** 滚动时间 ms */
	private static final int SCROLL_DURATION = 400;
	/** 动画帧间隔 ms */
	private static final int FRAME_DELAY = 16;
	/** 小于此距离的偏移不再校正 px */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;
	/**
	 * The message kind says what follows when the Scroller ends: SCROLL goes on to justify,
	 * JUSTIFY finishes.
	 */
	private static final int MESSAGE_SCROLL = 0;
	private static final int MESSAGE_JUSTIFY = 1;

	private WheelViewAdapter viewAdapter;
	/**
	 * Kept in [0, count) by setCurrentItem.
	 */
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean cyclic = false;
	/**
	 * 0 until a real row is measured; setViewAdapter resets it so new rows are measured again.
	 */
	private int itemHeight = 0;

	/** Items are drawn moved down by this many px: positive shows earlier items. */
	private int scrollingOffset = 0;
	/**
	 * True from the first scroll step until finishScrolling, so start and finish events come in
	 * pairs.
	 */
	private boolean isScrollingPerformed = false;

	/** 当前绘制的项, firstItem 为第一项的序号 */
	private LinearLayout itemsLayout;
	private int firstItem;
	private int lastItem;
	/**
	 * Makes buildItems rebuild even when the row range is unchanged.
	 */
	private boolean itemsInvalid = true;
	private List<View> recycledItems = new LinkedList<View>();
	private List<View> recycledEmptyItems = new LinkedList<View>();
	/** 当前绘制的空项 (before the first or after the last item of a wheel that does not wrap) */
	private Set<View> emptyItems = Collections.newSetFromMap(new IdentityHashMap<View, Boolean>());

	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Scroller Y already applied; the handler turns each change into a doScroll delta.
	 */
	private int lastScrollY;
	private Drawable centerDrawable;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	/**
	 * Any data change only marks rows invalid; they are rebuilt on the next measure or draw.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateItems();
		}

		@Override
		public void onInvalidated() {
			invalidateItems();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context, new DecelerateInterpolator());
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
		// The default background is set only when the layout gave none.
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.wheel_bg);
		}
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		// requestLayout is needed because, unless the height is exact, it is itemHeight times
		// visibleItems.
		requestLayout();
		invalidate();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Row views of the old adapter are dropped rather than reused with the new one.
		recycledItems.clear();
		recycledEmptyItems.clear();
		itemsLayout.removeAllViews();
		emptyItems.clear();
		itemHeight = 0;
		invalidateItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes wrap round on a cyclic wheel and are ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps negatives too: with 10 items, -3 becomes 7 and 12 becomes 2.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			// Zeroed so the new item is drawn centred; doScroll saves the offset before this and
			// restores it after.
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidateItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/**
	 * Scrolls itemsToScroll items forward (negative: back) in time ms and snaps to that item.
	 */
	public void scroll(int itemsToScroll, int time) {
		// The distance includes the current offset so the scroll ends exactly on an item: 2 items
		// of 40 px with offset 10 gives 90, and the deltas then bring the offset to -80, which
		// doScroll turns into two items and 0 px.
		int distance = itemsToScroll * getItemHeight() + scrollingOffset;
		scroller.forceFinished(true);
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, time);
		setNextMessage(MESSAGE_SCROLL);
		startScrolling();
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		// Iterates a copy so a listener may add listeners during the call.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			// Cleared first, so a listener may start a new scroll from onScrollingFinished.
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	private void invalidateItems() {
		itemsInvalid = true;
		requestLayout();
		invalidate();
	}

	private int getItemHeight() {
		if (itemHeight != 0) {
			return itemHeight;
		}
		if (itemsLayout.getChildCount() > 0 && itemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
			return itemHeight;
		}
		// Not measured yet: share the view height out among the visible rows.
		return getHeight() > 0 ? Math.max(1, getHeight() / visibleItems) : 1;
	}

	/**
	 * Moves the items by delta px (positive: down, towards the first item) and makes the item
	 * nearest the middle the current one.
	 */
	private void doScroll(int delta) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int height = getItemHeight();
		int itemsCount = viewAdapter.getItemsCount();
		scrollingOffset += delta;

		// E.g. height 40, current 5, offset 0, delta 70: offset 70, count 1, pos 4, rest 30 > 20;
		// non-cyclic pos > 0 and rest > 0 gives pos 3, count 2; current becomes 3 and the offset
		// 70 - 80 = -10.
		int count = scrollingOffset / height;
		int pos = currentItem - count;
		int rest = scrollingOffset % height;
		// A remainder of up to half an item rounds to pos; more moves one further item in its
		// direction.
		if (Math.abs(rest) <= height / 2) {
			rest = 0;
		}
		if (cyclic) {
			if (rest > 0) {
				pos--;
				count++;
			} else if (rest < 0) {
				pos++;
				count--;
			}
			// Wrapped into range after the adjustment.
			pos = ((pos % itemsCount) + itemsCount) % itemsCount;
		} else {
			// At the ends count becomes the items actually passed, so the excess stays in
			// scrollingOffset as overscroll: current 1, offset 200, height 40 gives pos 0, offset
			// 160.
			if (pos < 0) {
				count = currentItem;
				pos = 0;
			} else if (pos >= itemsCount) {
				count = currentItem - itemsCount + 1;
				pos = itemsCount - 1;
			} else if (pos > 0 && rest > 0) {
				pos--;
				count++;
			} else if (pos < itemsCount - 1 && rest < 0) {
				pos++;
				count--;
			}
		}

		// Saved because setCurrentItem zeroes scrollingOffset.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		} else {
			invalidate();
		}
		scrollingOffset = offset - count * height;
		if (!cyclic) {
			// Past either end the items follow the finger for at most one screen.
			int limit = Math.max(getHeight(), height);
			scrollingOffset = Math.max(-limit, Math.min(limit, scrollingOffset));
		}
	}

	/** Snaps the current item back into the middle. */
	private void justify() {
		if (viewAdapter == null) {
			return;
		}
		lastScrollY = 0;
		int offset = scrollingOffset;
		// Offsets within MIN_DELTA_FOR_SCROLLING are not animated; scrolling just finishes.
		if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
			// The handler applies minus each change, so the offset runs back to 0: offset -10
			// gives deltas summing to +10.
			scroller.startScroll(0, 0, 0, offset, SCROLL_DURATION);
			setNextMessage(MESSAGE_JUSTIFY);
		} else {
			finishScrolling();
		}
	}

	private void setNextMessage(int message) {
		// Only one animation chain is queued at any time.
		animationHandler.removeMessages(MESSAGE_SCROLL);
		animationHandler.removeMessages(MESSAGE_JUSTIFY);
		animationHandler.sendEmptyMessageDelayed(message, FRAME_DELAY);
	}

	private Handler animationHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The return value is not needed: getCurrY holds the last computed position, which is
			// the final one once finished.
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			// Scroller Y grows toward later items while the offset grows toward earlier ones,
			// hence the flipped sign.
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// A fling that has come to rest within a pixel of its end counts as finished.
			if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				// Reposts the same kind of message for the next frame.
				animationHandler.sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
			} else if (msg.what == MESSAGE_SCROLL) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch during an animation stops it in place; isScrollingPerformed stays true, so
			// no second start event fires.
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				animationHandler.removeMessages(MESSAGE_SCROLL);
				animationHandler.removeMessages(MESSAGE_JUSTIFY);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is old Y minus new, so a finger moving down gives a positive delta and
			// shows earlier items.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
				return true;
			}
			// Fling in position space: y grows towards the last item.
			lastScrollY = currentItem * getItemHeight() - scrollingOffset;
			// Non-cyclic, the fling stays between item 0 and the last item; cyclic, it is
			// effectively unbounded.
			int maxY = cyclic ? 0x7FFFFFFF : (viewAdapter.getItemsCount() - 1) * getItemHeight();
			int minY = cyclic ? -maxY : 0;
			// Halved velocity, negated so a downward fling moves toward earlier items.
			scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
			setNextMessage(MESSAGE_SCROLL);
			startScrolling();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
				return true;
			}
			// Rounds the tap's distance from centre to whole items: with height 40, +50 px gives
			// 70 / 40 = 1, +10 px gives 0, -50 px gives -70 / 40 = -1.
			int distance = (int) e.getY() - getHeight() / 2;
			int height = getItemHeight();
			int items = (distance > 0 ? distance + height / 2 : distance - height / 2) / height;
			int index = currentItem + items;
			int count = viewAdapter.getItemsCount();
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				return true;
			}
			// A tap on the current row reports a click without scrolling.
			if (items != 0) {
				scroll(items, SCROLL_DURATION);
			}
			for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
				listener.onItemClicked(WheelView.this, index);
			}
			return true;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes events even when idle, so the gesture is not passed to views behind.
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Keeps the parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& !animationHandler.hasMessages(MESSAGE_SCROLL)
				&& !animationHandler.hasMessages(MESSAGE_JUSTIFY)) {
			// Released without a fling or tap scroll: snap now.
			if (!handled || isScrollingPerformed) {
				// A plain drag release: the detector did not consume it, or onScroll left a scroll
				// in progress.
				justify();
			}
		}
		return true;
	}

	/** Fills itemsLayout with the rows from firstItem to lastItem when that range changed. */
	private void buildItems() {
		// visibleItems 5 gives half 3, rows current-3 to current+3: one more each side than fits,
		// for partly shown rows.
		int half = visibleItems / 2 + 1;
		int first = currentItem - half;
		int last = currentItem + half;
		int height = itemHeight > 0 ? itemHeight : 1;
		// Extra rows on the side the offset reveals: offset 90 with height 40 adds 3 above.
		int extra = Math.abs(scrollingOffset) / height + 1;
		if (scrollingOffset > 0) {
			first -= extra;
		} else if (scrollingOffset < 0) {
			last += extra;
		}
		if (!itemsInvalid && first == firstItem && last == lastItem) {
			return;
		}
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View view = itemsLayout.getChildAt(i);
			// Separate pools, so real rows reuse real views and empty rows reuse empty ones.
			if (emptyItems.contains(view)) {
				recycledEmptyItems.add(view);
			} else {
				recycledItems.add(view);
			}
		}
		itemsLayout.removeAllViews();
		emptyItems.clear();
		firstItem = first;
		lastItem = last;
		itemsInvalid = false;
		for (int i = first; i <= last; i++) {
			itemsLayout.addView(getItemView(i));
		}
	}

	private View getItemView(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count > 0 && cyclic) {
			// Cyclic wheels wrap every index; otherwise an index outside the items becomes an
			// empty row.
			index = ((index % count) + count) % count;
		}
		View view = null;
		if (count > 0 && index >= 0 && index < count) {
			View convert = recycledItems.isEmpty() ? null : recycledItems.remove(0);
			view = viewAdapter.getItem(index, convert, itemsLayout);
		}
		// Empty row when the index is out of range or the adapter gave no view.
		if (view == null) {
			View convert = recycledEmptyItems.isEmpty() ? null : recycledEmptyItems.remove(0);
			if (viewAdapter != null) {
				view = viewAdapter.getEmptyItem(convert, itemsLayout);
			}
			if (view == null) {
				view = new View(getContext());
				// Last resort: a blank view as high as itemHeight, or 1 px when that is unknown.
				view.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, Math.max(itemHeight, 1)));
			}
			emptyItems.add(view);
		}
		// A View may have one parent only, so it is detached before itemsLayout adds it.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	private void layoutItems(int width) {
		// Width exact when known, else the rows' own width; height unbounded so every row gets its
		// full size.
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Laid out at the origin and drawn by hand in onDraw; it is never attached to a window.
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
		if (itemHeight == 0) {
			for (int i = 0; i < itemsLayout.getChildCount(); i++) {
				View child = itemsLayout.getChildAt(i);
				int h = child.getMeasuredHeight();
				// Empty rows are skipped because their height may be the 1 px fallback.
				if (h > 0 && !emptyItems.contains(child)) {
					itemHeight = h;
					// Empty rows made before the height was known are made again at this height.
					itemsInvalid = true;
					break;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		buildItems();
		// Width 0 makes layoutItems measure the rows at their own width.
		layoutItems(widthMode == MeasureSpec.EXACTLY ? widthSize : 0);

		int width = widthSize;
		if (widthMode != MeasureSpec.EXACTLY) {
			width = Math.max(itemsLayout.getMeasuredWidth(), getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		int height = heightSize;
		if (heightMode != MeasureSpec.EXACTLY) {
			// E.g. rows of 40 px with 5 visible give 200 px.
			height = Math.max(itemHeight * visibleItems, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		buildItems();
		// Rebuilt here too, because scrolling changes the row range between measure passes.
		layoutItems(getWidth());
		int height = getItemHeight();

		// The current item's row is centred, then moved by the scroll offset.
		int top = (currentItem - firstItem) * height + (height - getHeight()) / 2;
		canvas.save();
		canvas.translate(0, -top + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();

		int center = getHeight() / 2;
		// One row high, drawn over the items in the middle.
		centerDrawable.setBounds(0, center - height / 2, getWidth(), center + height / 2);
		centerDrawable.draw(canvas);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A scroll that a detach cut short snaps to its item when the wheel is shown again.
		if (isScrollingPerformed) {
			justify();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the frames; isScrollingPerformed stays set so onAttachedToWindow can snap.
		scroller.forceFinished(true);
		animationHandler.removeMessages(MESSAGE_SCROLL);
		animationHandler.removeMessages(MESSAGE_JUSTIFY);
		super.onDetachedFromWindow();
	}
}
