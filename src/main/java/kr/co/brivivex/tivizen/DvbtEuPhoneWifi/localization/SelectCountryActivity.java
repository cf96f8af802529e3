/*
 * Shows the country selection screen. It hosts a SelectCountryFragment inside a full-screen dialog
 * layout, passes on the scan mode read from the launching intent, and supplies the OK and Cancel
 * buttons. OK hands the decision to the fragment, while Cancel and Back clear the delegate's
 * scan-popup flag and close the screen. The activity registers with ActivityToFinishListManager in
 * onCreate and unregisters in onDestroy, so a centralized finish request can reach it through
 * finishActivity.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.brivivex.baristar.ui.BNFragmentActivity;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan.ScanMode;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.ActivityToFinishListManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;

/**
 * This activity is to select the country setting.
 */
public class SelectCountryActivity extends BNFragmentActivity implements
		CentralizedActivityFinish {
	private static final String TAG = SelectCountryActivity.class
			.getSimpleName();

	public static final String EXTRA_SCAN_MODE = "scan_mode";

	// variables
	private Button mSubmitButton;
	private Button mCancelButton;
	private TextView titleText;
	private ImageView backButton;

	private ScanMode scanMode = ScanMode.Normal;

	private AppDelegate appDelegate;

	private SelectCountryFragment mSelectCountryFragment;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appDelegate = (AppDelegate) getApplicationContext();
		// Small screens are locked to portrait with no title bar. requestWindowFeature must come
		// before setContentView, or Android throws.
		if (appDelegate.isLargeScreen(this) == false) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		Intent recvIntent = getIntent();
		// A missing intent or extra falls back to Normal. A present extra must be a ScanMode, or
		// the cast throws ClassCastException.
		if ((recvIntent != null) && recvIntent.hasExtra(EXTRA_SCAN_MODE)) {
			scanMode = (ScanMode) recvIntent.getSerializableExtra(EXTRA_SCAN_MODE);
		} else {
			scanMode = ScanMode.Normal;
		}

		getWindow().setFormat(PixelFormat.RGBA_8888);

		// Turns the screen on when this activity is shown and keeps it on while it stays visible.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DITHER
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(BNResourceManager.getLayout("dialog_fullscreen"));

		// onDestroy removes this entry again, so the finish list holds only live instances.
		ActivityToFinishListManager.registerActivityToFinishList(this);

		initLayout();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Method that initialize the layout of this screen.
	 */
	public void initLayout() {
		titleText = (TextView) findViewById(BNResourceManager.getId("title"));
		// Manual scan has its own caption key; every other mode shares the default one.
		if (scanMode == ScanMode.ManualScan) {
			titleText.setText(__("caption_select_country_manual"));
		} else {
			titleText.setText(__("caption_select_country"));
		}

		titleText.setTextSize(18);

		backButton = (ImageView) findViewById(BNResourceManager
				.getId("topbar_btn_back"));
		// The back arrow gets an empty listener and is hidden, so Back is handled only by
		// onBackPressed.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
			}
		});
		backButton.setVisibility(View.GONE);

		mSubmitButton = (Button) findViewById(BNResourceManager
				.getId("btn_submit"));
		mSubmitButton.setText(getString(BNResourceManager
				.getString("caption_ok")));
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mSelectCountryFragment.submitButtonClicked();
			}
		});

		mCancelButton = (Button) findViewById(BNResourceManager
				.getId("btn_cancel"));
		mCancelButton.setText(getString(BNResourceManager
				.getString("caption_cancel")));
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The popup flag is cleared before closing. No result is set, so the caller
				// receives RESULT_CANCELED, which is Android's default.
				appDelegate.setScanChannelActivityPopup(false);
				finish();
			}

		});

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		mSelectCountryFragment = new SelectCountryFragment();
		// The mode is set on the new fragment before the transaction commits, so the fragment
		// already has it at its first lifecycle call.
		mSelectCountryFragment.scanMode = scanMode;
		fragmentTransaction.replace(
				BNResourceManager.getId("content_view"), mSelectCountryFragment,
				SelectCountryFragment.class.getSimpleName());
		// Puts this replace on the back stack, which super.onBackPressed pops on Back.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ActivityToFinishListManager.unregisterActivityFromFinishList(this);
	}

	@Override
	public void onBackPressed() {

		BNLogger.i(TAG, "%s", new Throwable().getStackTrace()[0]
				.getMethodName());

		// super pops the fragment entry added in initLayout, and finish() below still closes the
		// activity on the same press.
		super.onBackPressed();

		appDelegate.setScanChannelActivityPopup(false);

		Intent intent = new Intent();
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * mSubmitButton is assigned in initLayout, so calling this before onCreate has run throws
	 * NullPointerException.
	 */
	public void enableSubmitButton(boolean bEnable) {
		mSubmitButton.setEnabled(bEnable);
	}

	/**
	 * Finishes this activity on a centralized finish request.
	 */
	@Override
	public void finishActivity() {
		finish();
	}

}
