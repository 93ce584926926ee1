/*
 * A horizontal scroll view that stores its left scroll offset and, on each scroll, makes the
 * activity's adapter for view 1 or 2 redraw its rows.
 */
package hu.ixsavan.fruitsysorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class TestHorizontalScrollView extends HorizontalScrollView {

	FullscreenActivity activity;
	
	/**
	 * Last left scroll offset in pixels, updated before the adapters are refreshed.
	 */
	public int aktscroll = 0;
	
	public TestHorizontalScrollView(Context context) {
		super(context);
		// The context must be a FullscreenActivity, or this cast throws ClassCastException.
		activity = (FullscreenActivity) context;
	}

	public TestHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context,attrs);
		activity = (FullscreenActivity) context;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		aktscroll = l;
		super.onScrollChanged(l, t, oldl, oldt);
		// refresh the list of the current view so it follows the horizontal position
		if (beallitasok.aktnezet == 1) activity.adapter3.notifyDataSetChanged();
		if (beallitasok.aktnezet == 2) activity.adapter4.notifyDataSetChanged();
	}
	

}
