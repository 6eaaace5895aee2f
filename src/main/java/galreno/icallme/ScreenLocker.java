/*
 * Frame layout that builds its own SlidingTab in code and pins it along its bottom edge. The
 * ringing page passes its trigger listener through, and later hides the overlay or puts the slider
 * back to rest.
 */
package galreno.icallme;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Overlay of the ringing page that holds the answer/decline slider at its bottom.
 */
public class ScreenLocker extends FrameLayout {

	private SlidingTab mSlidingTab;

	public ScreenLocker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlidingTab = new SlidingTab(context);
		// The slider is full width and 120 pixels high, anchored to the bottom whatever the
		// overlay's size.
		addView(mSlidingTab, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 120,
				Gravity.BOTTOM));
	}

	/** Hands the slider's triggers to the listener, the ringing activity. */
	public void setActivity(Activity activity, SlidingTab.OnTriggerListener listener) {
		mSlidingTab.setOnTriggerListener(listener);
	}

	/** Takes the overlay off the screen. */
	public void hide() {
		// GONE also drops the overlay from layout, so it neither shows nor takes touches.
		setVisibility(View.GONE);
	}

	/** Puts the slider back to rest. */
	public void reset() {
		mSlidingTab.reset();
	}
}
