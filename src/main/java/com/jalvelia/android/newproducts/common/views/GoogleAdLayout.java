package com.jalvelia.android.newproducts.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 *         Google Ads CustomLayout
 * 
 */
public class GoogleAdLayout extends LinearLayout {

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public GoogleAdLayout(Context context) {
		// Layout type for ad rows. The search adapter checks a recycled row with instanceof
		// GoogleAdLayout to tell whether it can reuse it as an ad.
		super(context);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public GoogleAdLayout(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is dropped, so this builds the same view as the two-argument constructor.
		this(context, attrs);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public GoogleAdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
