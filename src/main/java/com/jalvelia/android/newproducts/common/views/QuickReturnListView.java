package com.jalvelia.android.newproducts.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List view that knows how far it is scrolled in pixels, for a bar that hides on scroll down and
 * returns on scroll up. computeScrollY measures the heights of all the rows; computeNewScrollY,
 * after a page was appended, only those of the new rows.
 */
public class QuickReturnListView extends ListView {

	private boolean mScrollYIsComputed = false;
	/**
	 * Top of each row, in pixels from the top of the first row
	 */
	private int mItemOffsetY[];
	/**
	 * Number of rows measured
	 */
	private int mItemCount;
	/**
	 * Height of all the rows measured
	 */
	private int mHeight;

	public QuickReturnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Measures every row of the adapter.
	 */
	public void computeScrollY() {
		mItemCount = 0;
		mHeight = 0;
		mItemOffsetY = null;
		computeNewScrollY();
	}

	/**
	 * Measures the rows added since the last computation; the rows already measured keep their
	 * offsets.
	 */
	public void computeNewScrollY() {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		if (mItemOffsetY == null || count < mItemCount) {
			mItemCount = 0;
			mHeight = 0;
		}
		int[] offsets = new int[count];
		if (mItemOffsetY != null && mItemCount > 0) {
			System.arraycopy(mItemOffsetY, 0, offsets, 0, mItemCount);
		}
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), getWidth() > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = mItemCount; i < count; i++) {
			View view = adapter.getView(i, null, this);
			view.measure(widthSpec, heightSpec);
			offsets[i] = mHeight;
			mHeight += view.getMeasuredHeight() + getDividerHeight();
		}
		mItemOffsetY = offsets;
		mItemCount = count;
		mScrollYIsComputed = true;
	}

	public boolean scrollYIsComputed() {
		return mScrollYIsComputed;
	}

	/**
	 * @return the pixels scrolled past the top of the first row
	 */
	public int getComputedScrollY() {
		int pos = getFirstVisiblePosition();
		View view = getChildAt(0);
		if (view == null || mItemOffsetY == null || pos >= mItemCount) {
			return 0;
		}
		return mItemOffsetY[pos] - view.getTop();
	}
}
