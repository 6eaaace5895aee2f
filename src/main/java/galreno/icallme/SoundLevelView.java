/*
 * Draws a horizontal level meter: a background fill, a fixed run of gray bars every 10 pixels, and
 * then yellow bars from the left whose number grows with the volume given to setLevel.
 */
package galreno.icallme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

class SoundLevelView extends View {
    
    private Drawable mYellos;
    private Drawable mGray;
    private int mHeight;
    private int mWidth;
    private Paint mBackgroundPaint;
    private Paint mLinePaint;
    private int mThreshold=0;
    private int mVol=0;
    
    
    public SoundLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mYellos = context.getResources().getDrawable(R.color.yellow);
        mGray = context.getResources().getDrawable(R.color.gray);
        mHeight=46;
        setMinimumHeight(mHeight);
        mWidth=3;
		setMinimumWidth(mWidth*10);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(0xFF5B9A35);
        mLinePaint = new Paint();
        mLinePaint.setColor(0xFFFFFFFF);
    }
    
    /**
     * Redraws only when the volume or the threshold actually changes, so repeated equal readings
     * do not cause redraws.
     */
    public void setLevel(int vol, int threshold) {
        if (vol!=mVol || threshold!=mThreshold) {
            mVol=vol;
            mThreshold=threshold;
            invalidate();
        }
    }
    
    @Override
    public void onDraw(Canvas canvas) {
    	canvas.drawPaint(mBackgroundPaint);
        
        Drawable bar = mGray;

        // Draws 1001 gray bars, each 5 pixels wide with a 5 pixel gap, far beyond any view width;
        // the canvas clips those past the edge.
        for (int i=0; i<=1000; i++){
        	bar.setBounds(i*10+0,0,i*10+0+5, mHeight);
        	bar.draw(canvas);
        }
        
        System.out.println("the mVol is " + mVol);
        
        // Each full 400 of mVol lights one more bar, and one bar is always lit: a volume of 0
        // gives one bar, and 1000 gives 1000/400 = 2, so bars 0 to 2 cover x from 0 to 25.
        for (int i=0; i<=mVol/400; i++){
        	bar = mYellos;
        	bar.setBounds(i*10+0,0,i*10+0+5, mHeight);
        	bar.draw(canvas);
        }
        
    }
}
