/*
 * Stand-in for SimpleSideDrawer, the side-drawer library (no served build). The drawer's layout
 * is inflated into the activity's own window, above the page and above any drawer set before
 * it, and a toggle shows or hides it.
 */
package com.navdrawer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class SimpleSideDrawer {
	private final Activity mActivity;
	private View mDrawer;

	public SimpleSideDrawer(Activity activity) {
		mActivity = activity;
	}

	public void setLeftBehindContentView(int layoutId) {
		ViewGroup window = (ViewGroup) mActivity.findViewById(android.R.id.content);
		mDrawer = mActivity.getLayoutInflater().inflate(layoutId, window, false);
		mDrawer.setVisibility(View.GONE);
		// Touches on an open drawer stay in it instead of reaching the page below.
		mDrawer.setClickable(true);
		window.addView(mDrawer);
	}

	public void toggleDrawer() {
		// Shows or hides at once, without the sliding animation of the library.
		mDrawer.setVisibility(mDrawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void toggleLeftDrawer() {
		toggleDrawer();
	}
}
