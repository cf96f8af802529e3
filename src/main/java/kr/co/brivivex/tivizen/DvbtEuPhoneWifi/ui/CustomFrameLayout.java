package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The player's screen: the video view at the bottom, the overlays above it.
 */
public class CustomFrameLayout extends FrameLayout {
	public CustomFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
