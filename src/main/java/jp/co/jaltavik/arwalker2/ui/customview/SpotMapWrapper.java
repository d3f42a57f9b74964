/*
 * A FrameLayout that records in the public field mMapTouched whether a touch is in progress on it,
 * setting it on ACTION_DOWN and clearing it on ACTION_UP before dispatching normally.
 */
package jp.co.jaltavik.arwalker2.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SpotMapWrapper extends FrameLayout {

	public SpotMapWrapper(Context context) {
		super(context);
	}
	
	public SpotMapWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SpotMapWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public boolean mMapTouched = false;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// getAction is compared whole, so moves and extra-pointer events leave the flag unchanged.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMapTouched = true;
			break;
		case MotionEvent.ACTION_UP:
			mMapTouched = false;
			break;

		default:
			break;
		}
		
		return super.dispatchTouchEvent(event);
	}
}
