/*
 * Draws two handles, each a quarter of the width, at the left and right edges. A touch down on a
 * handle grabs it, and moves shift it only toward the other side. Once the shift passes half the
 * width, the listener hears that handle's number exactly once; after that, touches are ignored
 * until reset. A release short of the line snaps the handle back.
 */
package galreno.icallme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lock-screen style slider of the ringing page. The left handle dragged right past half the width
 * triggers handle 0 (answer); the right handle dragged left the same way triggers handle 1
 * (decline). A released handle that has not triggered goes back to rest.
 */
public class SlidingTab extends View {

	public interface OnTriggerListener {
		void onTrigger(View v, int whichHandle);
	}

	/**
	 * LEFT_HANDLE and RIGHT_HANDLE are also the numbers the listener receives.
	 */
	private static final int NONE = -1;
	private static final int LEFT_HANDLE = 0;
	private static final int RIGHT_HANDLE = 1;

	private OnTriggerListener mListener;
	private int mGrabbed = NONE;
	/**
	 * Once true, new downs are refused and moves are ignored until reset clears it, so one drag
	 * triggers only once.
	 */
	private boolean mTriggered = false;
	/**
	 * The x of the grabbing touch. Moves measure their shift from it.
	 */
	private float mDownX;
	private float mOffset;
	private final Paint mPaint = new Paint();

	public SlidingTab(Context context) {
		this(context, null);
	}

	public SlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		setMinimumHeight(96);
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		mListener = listener;
	}

	/** Puts both handles back to rest. */
	public void reset() {
		mGrabbed = NONE;
		mTriggered = false;
		mOffset = 0;
		invalidate();
	}

	/**
	 * Uses integer division: a 400-pixel view gives 100-pixel handles.
	 */
	private int handleWidth() {
		return getWidth() / 4;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mTriggered)
				return false;
			// With width 400, x below 100 grabs the left handle and x above 300 grabs the right.
			// Anything from 100 to 300 grabs nothing, and the touch is not consumed.
			if (x < handleWidth())
				mGrabbed = LEFT_HANDLE;
			else if (x > getWidth() - handleWidth())
				mGrabbed = RIGHT_HANDLE;
			else
				return false;
			mDownX = x;
			mOffset = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mGrabbed == NONE || mTriggered)
				return true;
			// The left handle only moves right and the right handle only moves left.
			mOffset = mGrabbed == LEFT_HANDLE ? Math.max(0, x - mDownX) : Math.min(0, x - mDownX);
			// With width 400 the line is 200. A drag from 10 to 220 gives an offset of 210 and
			// triggers; a drag from 10 to 150 gives 140 and does not.
			if (Math.abs(mOffset) > getWidth() / 2) {
				mTriggered = true;
				if (mListener != null)
					mListener.onTrigger(this, mGrabbed);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A triggered handle stays where it was dragged until reset.
			if (!mTriggered)
				reset();
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = handleWidth();
		int h = getHeight();
		float left = mGrabbed == LEFT_HANDLE ? mOffset : 0;
		// The right handle rests at width minus handle width. Its offset is negative, so it moves
		// left.
		float right = getWidth() - w + (mGrabbed == RIGHT_HANDLE ? mOffset : 0);
		// the words fit their handles on any screen width
		mPaint.setTextSize(w / 5f);
		mPaint.setColor(0xFF2E7D32);
		canvas.drawRect(left, 0, left + w, h, mPaint);
		mPaint.setColor(0xFFC62828);
		canvas.drawRect(right, 0, right + w, h, mPaint);
		mPaint.setColor(0xFFFFFFFF);
		// Each word is centred on its handle, with the baseline 12 pixels below the middle.
		canvas.drawText("Answer", left + w / 2, h / 2 + 12, mPaint);
		canvas.drawText("Decline", right + w / 2, h / 2 + 12, mPaint);
	}
}
