/*
 * Shows a loading screen with a spinning image while the broadcast engine is created, initialized
 * and connected to the USB device, then opens RootFragmentActivity. onCreate calls initEngine,
 * which initializes the engine and installs an event handler, and then calls connect with a string
 * built from a raw resource. On a success event the handler schedules UID_START_MAIN one second
 * later on the activity's own handler, which runs schprocFinish. A failure event shows a dialog
 * that either closes the screen or, when recorded files exist, continues in recorded-file-only
 * mode. bInitiated is set once initialization succeeds, cleared by schprocFinish, and read by
 * onDestroy to decide whether to call exitProgramNormally.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.valups.brengine.BREngine;

import java.io.File;

import kr.co.brivivex.baristar.R;
import kr.co.brivivex.baristar.ui.BNPrepareActivity;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.brengine.BREngineAdapter;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.ActivityToFinishListManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.ChracterSetManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class PrepareUsbActivity extends BNPrepareActivity implements CentralizedActivityFinish {
	private final static String TAG = PrepareUsbActivity.class.getSimpleName();

    private static final int UID_START_MAIN = 0;

	/**
	 * Set to true only in schprocFinish and read through isNormallyActivityFinished; nothing in
	 * this class sets it back to false.
	 */
	public static boolean normallyActivityFinished = false;

	private ImageView imageView = null;

	private BREngine engine;
	private AppDelegate appDelegate;

	private ThemeAlertDialog turnOnWiFiConfirmDlg;
	private ThemeAlertDialog themeAlertDialog;

	/**
	 * True from a successful initEngine until schprocFinish hands off to the main screen.
	 * onDestroy calls exitProgramNormally only while it is still true, so leaving this screen
	 * before the handoff exits the program, and a completed handoff does not.
	 */
	private boolean bInitiated = false;

	public static boolean isNormallyActivityFinished(){ return normallyActivityFinished; }
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		BNLogger.i(TAG, " ONCreate");

		super.onCreate(savedInstanceState);
		Util.setPrepareActivity(this);
	    
	    try {
			appDelegate = (AppDelegate) getApplicationContext();
			engine = appDelegate.getTvnbEngine();
			// The record list read by displayDeviceConnectFailDialog comes from this directory
			// under the external storage root, so it must be set up before any engine event can
			// open that dialog.
			appDelegate.initializeRecordFileInfo(
					new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "TivizentRecord" ), "ProgramMetadata.dat");
			// initEngine must run before connect below. If it throws, the catch skips the window
			// flags, the layout and the connect call.
			initEngine();

			this.getWindow().setFormat(PixelFormat.RGBA_8888);

			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_DITHER
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			setContentView(BNResourceManager.getLayout("activity_prepare_t2pie_usb"));

			ActivityToFinishListManager.registerActivityToFinishList(this);
			initLayout();

			int resId = BNResourceManager.getRaw("dvb_rio_v7_3_1");
			String szInitString = BREngineAdapter.getEngineConnectString(resId);
			BNLogger.w(TAG, "resId:%d, command:%s", resId, szInitString);
			// A failed connect is only logged and shown as a toast. The screen stays on the
			// spinner, and the handler installed in initEngine stays attached.
			if(!engine.connect(szInitString)) {
				BNLogger.e(TAG, "engine.connect error!!!");
				Toast.makeText(PrepareUsbActivity.this, "Splash Engine Event Handler - Engine connect failed", Toast.LENGTH_SHORT).show();
				BNLogger.FUNCTION_RETURN(TAG, "connection failed");
			}
	    } catch (Exception e) {
        	BNLogger.e(TAG, "Error : %s", e.getMessage());
		}
	}
	
	@Override
	public void onStart() {
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		super.onStart();	
	}
	
	@Override
	protected void onResume() {
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		BNLogger.FUNCTION_START(TAG);

		terminate();
		BNLogger.FUNCTION_RETURN(TAG);
	}

	@Override
    public void onDestroy() {
		BNLogger.i(TAG, "%s", new Throwable().getStackTrace()[0].getMethodName());

		BNLogger.FUNCTION_START(TAG);

		// Drops a pending delayed UID_START_MAIN so that schprocFinish cannot run after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);

		if(turnOnWiFiConfirmDlg != null) turnOnWiFiConfirmDlg.dismiss();
		if(themeAlertDialog != null) themeAlertDialog.dismiss();

		ActivityToFinishListManager.unregisterActivityFromFinishList(this);

		// Becomes false once schprocFinish has run, so exitProgramNormally is called only when the
		// screen closes before the handoff, for example through back or a dialog button.
		if (bInitiated)
        	appDelegate.exitProgramNormally();

        BNLogger.FUNCTION_RETURN(TAG);
        super.onDestroy();
    }

	/**
	 * Called from onCreate and again from the connect-fail dialog's file button when an earlier
	 * attempt left bInitiated false.
	 */
	private void initEngine() throws Exception {
		engine.create(getApplicationContext());

		String szMetaPath;
		if (appDelegate.isExternalMetadata()) { // using external directory
			szMetaPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		else {	// using internal directory
			szMetaPath = getFilesDir().getAbsolutePath();
		}

		String szInitString = BREngineAdapter.getUsbEngineInitString();

		// With metadata directory P and storage filename F, this appends "storage-filepath=P/F; "
		// after the USB init string.
		szInitString += "storage-filepath=" + szMetaPath + "/" + BREngineAdapter.getStorageFilename() + "; ";

		BNLogger.i(TAG, "INIT STRING: %s", szInitString);

		// On failure bInitiated stays false, so no handler is installed, onDestroy skips
		// exitProgramNormally, and the dialog's file button retries initialization.
		if(!engine.initialize(szInitString)) {
			BNLogger.e(TAG, "engine.initialize error!!!");
			Toast.makeText(PrepareUsbActivity.this, "Engine init failed", Toast.LENGTH_SHORT).show();
		}
		else {
			BNLogger.w(TAG, "engine.initialize success!!!");

			appDelegate.initPlayer(engine);

			// Reads the stored codec mode and writes it back, so the mode is applied to the player
			// just created by initPlayer.
			boolean hardwareCodecMode = appDelegate.getHardwareCodecMode();
			appDelegate.setHardwareCodecMode(hardwareCodecMode );

			// Fetches the engine again from the delegate after initPlayer, so the event handler is
			// attached to the instance the delegate holds.
			engine = appDelegate.getTvnbEngine();

			engine.setEventHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					//Handle engine events here...
					BNLogger.FUNCTION_START(TAG, "Splash Engine Event Handler");
					if (msg.what == 1000) {
						BNLogger.i(TAG, "Device connected.");
						// arg1 2 with arg2 0 is the only case that leads to the main screen.
						if(msg.arg1 == 2 && msg.arg2 == 0) {
							BNLogger.i(TAG, "Splash Engine Event Handler - CONNECTION Message received");

							// Detaching first keeps later engine events from reaching this screen
							// while the handoff is pending.
							engine.setEventHandler(null);
							// The 1000 ms delay comes before schprocFinish.
							handler.sendEmptyMessageDelayed(UID_START_MAIN, 1000);
						}
						else if(msg.arg1 == 1) {
							// Within arg1 1, arg2 3 is only logged and leaves the screen waiting.
							// arg2 2 and every other value open the connect-fail dialog.
							if(msg.arg2 == 2) {
								BNLogger.e(TAG, "Splash Engine Event Handler - Device Not Connected Message received");

								displayDeviceConnectFailDialog();
							}
							else if(msg.arg2 == 3) {
								BNLogger.e(TAG, "Splash Engine Event Handler - Device In-Use Message received");
							}
							else {
								displayDeviceConnectFailDialog();
							}
						}
					} else if (msg.what == 1005) {
						BNLogger.i(TAG, "Device event.");
						// For 1005, only arg1 2 acts, and it only detaches the handler: no dialog
						// is shown and the screen does not close.
						if (msg.arg1 == 2) {
							BNLogger.i(TAG, "Splash Engine Event Handler - Device Detached Message received");

							engine.setEventHandler(null);
						}
					} else {
						BNLogger.w(TAG, "Splash Engine Event Handler - Unexpected message " + msg.what);
					}
				}
			});

			bInitiated = true;
		}
	}

	/**
	 * Reached only through UID_START_MAIN, from the success event or the dialog's file button.
	 * bInitiated is cleared before finish so that onDestroy does not exit the program. The default
	 * character set and the delegate's data are loaded before the main screen starts.
	 */
	private void schprocFinish() {
 		BNLogger.FUNCTION_CALL(TAG);

		bInitiated = false;

		normallyActivityFinished = true;

        //load first chracter set
        ChracterSetManager locale=ChracterSetManager.getCharacterSetManager(this);
		locale.setCharacterSetByDefault();

		appDelegate.reloadData();
		appDelegate.initData();

        Intent intent = new Intent(PrepareUsbActivity.this, RootFragmentActivity.class);
		startActivity(intent);

        finish();
	}
	
	/**
	 * Runs on the thread that creates the activity and ignores every message other than
	 * UID_START_MAIN.
	 */
	private Handler handler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch(msg.what) {             
                case UID_START_MAIN:
                     schprocFinish();
                break; 
    		}
    	}
    };

    public DialogInterface.OnKeyListener dlgBackKeyListener = new DialogInterface.OnKeyListener() {
    	@Override 
        public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
	        boolean result = false;	     
	        // Consumes only the BACK key-down event and leaves every other key to the dialog's
	        // default handling.
	        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	        	PrepareUsbActivity.this.finish();
	            result = true;
	        }      
	        return result;
	    }
    };

    /**
     * Must run after setContentView because it looks up views. It starts the endless spinner and
     * then sets the logo for the current orientation.
     */
    public void initLayout() {	    
	    imageView = (ImageView)findViewById(BNResourceManager.getId("img_loading_spinner"));
	    if(imageView != null) {
        	Animation spinning = AnimationUtils.loadAnimation(this,R.anim.clockwise_rotation);
        	spinning.setRepeatCount(Animation.INFINITE);                	
        	imageView.startAnimation(spinning);
	    }

		handleOrientation(getResources().getConfiguration().orientation);
    }

	/**
	 * Shares the themeAlertDialog instance with the connect-fail dialog, so each call overwrites
	 * the title, message and listeners; its cancel button is always hidden.
	 */
	private void deviceNotSupportDialog() {
		if (themeAlertDialog == null) {
			themeAlertDialog = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));
		}

		themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("message_not_supported_device")));
		themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_jailbroken_device")));
		themeAlertDialog.setThemeCancelBtnVisible(false);

		themeAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {

				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					dialog.dismiss();
					engine.setEventHandler(null);
					PrepareUsbActivity.this.finish();
					result = true;
				}
				return result;
			}
		});

		themeAlertDialog.setOKButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				themeAlertDialog.dismiss();
				engine.setEventHandler(null);

				PrepareUsbActivity.this.finish();
			}
		});

		themeAlertDialog.show();
	}

	/**
	 * Back unsets the abnormal-exit flag and closes; OK only detaches the handler and closes. The
	 * cancel button, captioned as the file choice, continues into recorded-file-only playback.
	 */
	private void displayDeviceConnectFailDialog() {
		if (themeAlertDialog == null) {
			themeAlertDialog = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));
		}

		themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());

		themeAlertDialog.setThemeCancelBtnVisible(false);

		// A null or empty record list leaves the cancel button hidden, so only OK and back remain.
		if(appDelegate.getRecordFileList() != null && appDelegate.getRecordFileList().size() > 0){
			themeAlertDialog.setThemeCancelBtnVisible(true);
			themeAlertDialog.setThemeCancelBtnSettext(getString(BNResourceManager.getString("caption_file")));
		}

		themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_cannot_find_acc")));

		themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_connect_acc_again")));

		themeAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {

				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					dialog.dismiss();
					engine.setEventHandler(null);
					appDelegate.unsetAbnormallyExitFlag();
					PrepareUsbActivity.this.finish();
					result = true;
				}
				return result;
			}
		});

		themeAlertDialog.setOKButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				themeAlertDialog.dismiss();
				engine.setEventHandler(null);

				PrepareUsbActivity.this.finish();
			}
		});

		themeAlertDialog.setCancelButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Initializes the engine again if it had failed. A second failure is only logged,
				// and the handoff below still goes ahead.
				if(!bInitiated) {
					try {
						initEngine();
					} catch (Exception e) {
						BNLogger.e("DEBUG", "Error/initEngine(): %s", e.getMessage());
					}
				}

				appDelegate.setRecordedFileOnly(true);

				themeAlertDialog.dismiss();
				// Uses the same one-second UID_START_MAIN path as a successful connect event.
				handler.sendEmptyMessageDelayed(UID_START_MAIN, 1000);
			}
		});

		themeAlertDialog.show();
	}

	@Override
	public void finishActivity() {
		finish();
	}

	/**
	 * Only large screens swap the logo; any orientation other than landscape gets the portrait
	 * image.
	 */
	public void handleOrientation(int orientation) {
		if (appDelegate.isLargeScreen(this)) {
			ImageView imageView = (ImageView) findViewById(BNResourceManager.getId("img_splash_logo"));
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				imageView.setImageResource(BNResourceManager.getDrawable("splash_pie_landscape_logo"));
			} else {
				imageView.setImageResource(BNResourceManager.getDrawable("splash_pie_portrait_logo"));
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		handleOrientation(newConfig.orientation);
	}
}
