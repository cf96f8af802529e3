/*
 * Owns a FrameLayout holding the player's video view under a hidden audio-only caption. A bound
 * client moves its video view into that layout, which is then attached to the window manager as an
 * overlay over other apps, or back into one of its own layouts, which detaches the overlay. The
 * floating flag keeps attach and detach to once each, and onDestroy detaches it.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import kr.co.brivivex.baristar.util.BNResourceManager;

/**
 * Keeps playing while the app is in the background. Its floating window (the multi-window button)
 * shows the video over other apps, with the audio-only view above it for radio.
 */
public class TivizenService extends Service {
	private final IBinder binder = new TivizenServiceBinder();
	private FrameLayout videoViewContainer;
	private View audioOnlyView;
	private boolean floating;

	public class TivizenServiceBinder extends Binder {
		public TivizenService getService() {
			return TivizenService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		videoViewContainer = new FrameLayout(this);
		TextView audioOnly = new TextView(this);
		// The caption id is found by name, so BNResourceManager.setContext must have run before
		// the service is created.
		audioOnly.setText(BNResourceManager.getString("caption_audio_only"));
		audioOnly.setGravity(Gravity.CENTER);
		audioOnly.setVisibility(View.GONE);
		audioOnlyView = audioOnly;
		// The caption goes in first; the video view is later inserted at index 0, below it, so the
		// caption is drawn over the video.
		videoViewContainer.addView(audioOnlyView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		closeFloatingWindow();
		super.onDestroy();
	}

	public ViewGroup getVideoViewContainer() {
		return videoViewContainer;
	}

	public void setAudioOnlyViewVisibility(int visibility) {
		audioOnlyView.setVisibility(visibility);
	}

	/** Moves the video into the floating window, width wide at 16:9. */
	public void moveVideoViewToHomeScreen(View videoView, int width) {
		moveVideoViewToViewGroup(videoView, videoViewContainer, 0);
		if (!floating) {
			int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_PHONE;
			// Height is width * 9 / 16 in integer math, e.g. 640 gives 360 and 500 gives 281.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, width * 9 / 16, type,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.TOP | Gravity.LEFT;
			windowManager().addView(videoViewContainer, params);
			floating = true;
		}
	}

	/** Puts the video back at index of group, and closes the floating window. */
	public void moveVideoViewToViewGroup(View videoView, ViewGroup group, int index) {
		// A view may have only one parent and adding it while still attached elsewhere throws, so
		// it is detached first.
		ViewGroup parent = (ViewGroup) videoView.getParent();
		if (parent != null) {
			parent.removeView(videoView);
		}
		group.addView(videoView, index);
		// Moving into the service's own layout, as moveVideoViewToHomeScreen does, leaves the
		// overlay open.
		if (group != videoViewContainer) {
			closeFloatingWindow();
		}
	}

	private void closeFloatingWindow() {
		if (floating) {
			windowManager().removeView(videoViewContainer);
			floating = false;
		}
	}

	private WindowManager windowManager() {
		return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	}
}
