/*
 * Hosts the settings pages inside one BNNavigationFragment, with SettingsFragment as the root
 * page, and keeps the top bar title and back button matched to the last page in its navigation
 * group. onCreate reads the recording flag from the intent, sets the layout, and calls initLayout,
 * which looks up the views, attaches the navigation fragment and wires the buttons. Back presses
 * are passed to the current page's own handler. Submit lets HardwareCodecFragment apply its
 * choice, then returns RESULT_OK. Registration with ActivityToFinishListManager lets
 * finishActivity close this screen together with others.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.ui.BNFragmentActivity;
import kr.co.brivivex.baristar.ui.BNNavigationFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.ActivityToFinishListManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.AboutFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.AutoRotateFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.AutoSleepFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.BackgroundPlayModeFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.HardwareCodecFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.SettingsFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.UsbModeFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.intentconstants.SettingsConstants;

public class SettingsActivity extends BNFragmentActivity implements CentralizedActivityFinish {
	private final String TAG = ChannelScanActivity.class.getSimpleName();
	private AppDelegate appDelegate;

	private FrameLayout mContentView;
	private BNNavigationFragment mContentFragment;

	private TextView topBarTitle;
	private ImageView topBarBackButton;
	
	private Button mSubmitButton;
	private Button mCancelButton;

	/**
	 * Taken from EXTRA_IS_RECORDING, defaulting to false, and exposed through
	 * isRecordingIntentReceived.
	 */
	private boolean mIsRecording;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appDelegate = (AppDelegate)getApplicationContext();

		// The title bar is removed only on small screens; requestWindowFeature has to come before
		// setContentView.
		if (!appDelegate.isLargeScreen(this)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		getWindow().setFormat(PixelFormat.RGBA_8888);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		
		setContentView(BNResourceManager.getLayout("dialog_fullscreen"));

		ActivityToFinishListManager.registerActivityToFinishList(this);
		
		Intent recvIntent = getIntent();
		// With no intent the flag stays false, the same as when the extra is absent.
		if (recvIntent != null){
			mIsRecording = recvIntent.getBooleanExtra(SettingsConstants.EXTRA_IS_RECORDING, false);
		}
		else{
			mIsRecording = false;
		}

		initLayout();

		prepareToLoad();
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
	
		// Runs after super.onDestroy, so the manager holds this activity until the base teardown
		// has completed.
		ActivityToFinishListManager.unregisterActivityFromFinishList(this);

		BNLogger.i(TAG, "%s", new Throwable().getStackTrace()[0].getMethodName());
    }

	@Override
	public void onStart(){
		super.onStart();
	}
	
	public void initLayout(){
		retrieveUIObjRefs();

		registerUIActionHandler();
	}
	
	/**
	 * The back button starts hidden because the root page is shown first, and the cancel button is
	 * always hidden.
	 */
	protected void retrieveUIObjRefs(){	  
	    topBarTitle = (TextView)findViewById(BNResourceManager.getId("title"));
	    String title = getString(BNResourceManager.getString("caption_option"));
		topBarTitle.setText(title);
		topBarTitle.setTextSize(18);
		
	    topBarBackButton = (ImageView)findViewById(BNResourceManager.getId("topbar_btn_back"));
	    topBarBackButton.setMaxHeight(44);
	    topBarBackButton.setVisibility(View.GONE);

	    mContentView = (FrameLayout)findViewById(BNResourceManager.getId("content_view"));
		mContentView.setMinimumHeight(240);
		
	    mSubmitButton = (Button)findViewById(BNResourceManager.getId("btn_submit"));

	    mCancelButton = (Button)findViewById(BNResourceManager.getId("btn_cancel"));
	    mCancelButton.setVisibility(View.GONE);	    
		
		FragmentManager fm = getSupportFragmentManager();
    	// After a restore, the fragment already in content_view is reused as the navigation
    	// fragment instead of being built again.
    	BNFragment fragment = (BNFragment)fm.findFragmentById(BNResourceManager.getId("content_view"));
        if (fragment == null) {
	        fragment = getFirstFragment();
	        // Reports RESULT_CANCELED to the caller and requests closing when no root page is
	        // available.
	        if(fragment == null) {
	        	BNLogger.e(TAG, "can't get first Fragment()");
		    	Intent intent = new Intent();
		    	setResult(RESULT_CANCELED, intent);
				finish();				
	        }	        
        	
        	mContentFragment = new BNNavigationFragment();
        	mContentFragment.initRootFragment(fragment);

	        FragmentTransaction ft = fm.beginTransaction();	  
	        ft.replace(BNResourceManager.getId("content_view"), mContentFragment, mContentFragment.getTag());
	        ft.addToBackStack(null);		        
	        ft.commit();
        } else {
        	// One the fragment manager restored (the activity made anew) is taken as it is.
        	mContentFragment = (BNNavigationFragment)fragment;
        }
	}

	/**
	 * Subclasses can override this to choose a different root page.
	 */
	protected BNFragment getFirstFragment() {
    	return new SettingsFragment();
	}
	 
	protected void registerUIActionHandler(){
		topBarBackButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SettingsActivity.this.onBackPressed();
			}			
		});
		
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmitButtonClicked();
			}
		});
	}

	/**
	 * Empty hook, called last in onCreate.
	 */
	public void prepareToLoad() {
	}

	/**
	 * Level 0 means the root page, so the back button is hidden there. The title comes from the
	 * first matching class in the chain; a page of any other class leaves the title unchanged.
	 */
	public void updateDisplay(){
		int level = mContentFragment.navigationGroup.getLevel();
		if(level == 0)
	    	topBarBackButton.setVisibility(View.GONE);
	    else 
	    	topBarBackButton.setVisibility(View.VISIBLE);

	    BNFragment frag = mContentFragment.navigationGroup.getLastFragment();

	    // isAssignableFrom is true when the named class is the page's class or a subclass of it.
	    if(frag.getClass().isAssignableFrom(SettingsFragment.class)){
			String title = getString(BNResourceManager.getString("caption_option"));
			topBarTitle.setText(title);	    
	    }
	    else if(frag.getClass().isAssignableFrom(AutoRotateFragment.class)){
			String title = getString(BNResourceManager.getString("caption_auto_rotate"));
			topBarTitle.setText(title);	    
	    }
	    else if(frag.getClass().isAssignableFrom(BackgroundPlayModeFragment.class)){
			String title = getString(BNResourceManager.getString("caption_background_play"));
			topBarTitle.setText(title);	    
	    }
	    else if(frag.getClass().isAssignableFrom(HardwareCodecFragment.class)){
			String title = getString(BNResourceManager.getString("caption_hardware_codec"));
			topBarTitle.setText(title);	    
	    }
		else if(frag.getClass().isAssignableFrom(AboutFragment.class)){
			String title = getString(BNResourceManager.getString("caption_about"));
			topBarTitle.setText(title);
		}
		else if(frag.getClass().isAssignableFrom(UsbModeFragment.class)){
			String title = getString(BNResourceManager.getString("caption_usb_mode"));
			topBarTitle.setText(title);
		}
		else if(frag.getClass().isAssignableFrom(AutoSleepFragment.class)){
			String title = getString(BNResourceManager.getString("caption_auto_poweroff"));
			topBarTitle.setText(title);
		}
	}

	@Override
	public void onBackPressed() {		
		// super.onBackPressed is never called, so popping a page or closing is left to that page's
		// handler. A page whose class matches none of the branches makes back do nothing.
		BNFragment frag = mContentFragment.navigationGroup.getLastFragment();
		if(frag.getClass().isAssignableFrom(SettingsFragment.class)){
			((SettingsFragment) frag).onBackPressed();
		}
		else if(frag.getClass().isAssignableFrom(AutoRotateFragment.class)){
			((AutoRotateFragment) frag).onBackPressed();
		}
		else if(frag.getClass().isAssignableFrom(BackgroundPlayModeFragment.class)){
			((BackgroundPlayModeFragment) frag).onBackPressed();
		}
		else if(frag.getClass().isAssignableFrom(HardwareCodecFragment.class)){
			((HardwareCodecFragment) frag).onBackPressed();
		}
		else if(frag.getClass().isAssignableFrom(AboutFragment.class)){
			((AboutFragment) frag).onBackPressed();
		}
		else if(frag.getClass().isAssignableFrom(AutoSleepFragment.class)){
			((AutoSleepFragment) frag).onBackPressed();
		}
		else if(frag.getClass().isAssignableFrom(UsbModeFragment.class)){
			((UsbModeFragment) frag).onBackPressed();
		}    	
	 }
	
	private void onSubmitButtonClicked(){
		// Only HardwareCodecFragment gets onSubmitPressed. Every submit, on any page, returns
		// RESULT_OK with an empty intent and closes the screen.
		BNFragment frag = mContentFragment.navigationGroup.getLastFragment();
		if(frag.getClass().isAssignableFrom(HardwareCodecFragment.class)){
			((HardwareCodecFragment) frag).onSubmitPressed();
		}
    	Intent intent = new Intent();
    	setResult(RESULT_OK, intent);
		finish();
	}

	//
	// implements CentralizedActivityFinish
	//
	@Override
	public void finishActivity() {
		finish();
	}

	/**
	 * The recording flag received in the starting intent, for the hosted pages to query.
	 */
	public boolean isRecordingIntentReceived(){
		return mIsRecording;
	}
}
