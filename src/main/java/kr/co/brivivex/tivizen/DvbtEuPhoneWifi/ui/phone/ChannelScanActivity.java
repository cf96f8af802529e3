/*
 * Hosts the channel scan screen: a full-screen dialog layout with a title bar, a content frame
 * holding an AutoChannelScanFragment, and stop and cancel buttons. Taps on those buttons go to
 * that fragment's dialogs. onCreate reads from the intent whether this is an append scan, a manual
 * scan with its ManualScanInfo, or a plain scan. initLayout then puts the fragment in place and
 * copies those settings into it. While scanning, the cancel button is visible; complete() relabels
 * submit to OK and hides cancel, and the submit and back handlers test that visibility to tell
 * scanning from finished. A scan counter is kept in private SharedPreferences.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.ui.BNFragmentActivity;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan.ManualScanInfo;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.ActivityToFinishListManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.AutoChannelScanFragment;

public class ChannelScanActivity extends BNFragmentActivity implements CentralizedActivityFinish {
    private final String TAG = ChannelScanActivity.class.getSimpleName();

    private FrameLayout mContentView;
    private AutoChannelScanFragment mContentFragment;

    private AppDelegate appDelegate;
    private Button mCancelButton;
    private Button mSubmitButton;
    private ImageView topBarBackButton;
    private TextView topBarTitle;

    public static final String EXTRA_APPEND_SCAN = "DoAppendScan";
    public static final String EXTRA_MANUAL_SCAN = "DoManualScan";
    public static final String EXTRA_MANUAL_SCAN_INFO = "manual_scan_info";

    private boolean doAppendScan = false;
    private boolean doManualScan = false; // Manual Scan 시 사용
    /**
     * Required when doManualScan is true; onCreate closes the activity without it.
     */
    private ManualScanInfo manualScanInfo = null;

    /**
     * Preference file and key holding the scan counter; a missing key reads as 0.
     */
    private static final String PREF_NAME = "pref_name_channelscan_";
    private static final String PREF_KEY_SCAN_COUNT = "extra_scan_count";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        Intent recvIntent = getIntent();

        if(recvIntent != null){
            // Missing extras default to false, which gives a plain automatic scan.
            doAppendScan = recvIntent.getBooleanExtra(EXTRA_APPEND_SCAN, false);
            doManualScan = recvIntent.getBooleanExtra(EXTRA_MANUAL_SCAN, false);
            manualScanInfo = recvIntent.getParcelableExtra(EXTRA_MANUAL_SCAN_INFO);

            // A manual scan cannot run without its parameters, so the activity closes before any
            // layout or registration is set up.
            if(doManualScan && manualScanInfo == null){
                BNLogger.e(TAG, "ManualScan: manualScanInfo is null");
                finish();
                return;
            }
        }

        appDelegate = (AppDelegate)getApplicationContext();

        setContentView(BNResourceManager.getLayout("dialog_fullscreen"));

        // regist current activity to finish activity list
        ActivityToFinishListManager.registerActivityToFinishList(this);

        // initLayout must follow setContentView, since it looks up views in that layout.
        initLayout();
        prepareToLoad();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void prepareToLoad() { }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void initLayout() {
        retrieveUIObjRefs();
        registerUIActionHandler();
    }

    public void retrieveUIObjRefs() {
        BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());

        topBarTitle = (TextView)findViewById(BNResourceManager.getId("title"));
        topBarTitle.setText(getString(BNResourceManager.getString("caption_channel_scan")));
        topBarTitle.setTextSize(18);

        topBarBackButton = (ImageView)findViewById(BNResourceManager.getId("topbar_btn_back"));
        topBarBackButton.setVisibility(View.GONE);

        mContentView = (FrameLayout)findViewById(BNResourceManager.getId("content_view"));
        mContentView.setMinimumHeight(800);
        mSubmitButton = (Button)findViewById(BNResourceManager.getId("btn_submit"));
        // Submit reads Stop while the scan runs; complete() later relabels it OK.
        mSubmitButton.setText(getString(BNResourceManager.getString("caption_stop")));

        mCancelButton = (Button)findViewById(BNResourceManager.getId("btn_cancel"));
        mCancelButton.setText(getString(BNResourceManager.getString("caption_cancel")));

        // Set fragment
        FragmentManager fm = getSupportFragmentManager();
        BNFragment fragment = (BNFragment)(fm.findFragmentById(BNResourceManager.getId("content_view")));

        // Set Ignore Seq No
        appDelegate.setIgnoreSeqno(doAppendScan || doManualScan);

        // A fresh start creates and adds the scan fragment; a fragment the fragment manager
        // restored (the activity made anew) is kept.
        if(fragment == null) {
            mContentFragment = new AutoChannelScanFragment();

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(BNResourceManager.getId("content_view"), mContentFragment, mContentFragment.getTag());
            ft.addToBackStack(null);
            ft.commit();
        } else {
            mContentFragment = (AutoChannelScanFragment)fragment;
        }
        // Either way the fragment is given the scan's kind, which a restored one has lost.
        mContentFragment.isAppendScan = doAppendScan;
        mContentFragment.isManualScan = doManualScan;
        mContentFragment.manualScanInfo = manualScanInfo;
    }

    public void registerUIActionHandler() {
        BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel visible means the scan is still running, and stopping asks for
                // confirmation: one dialog when found > 0, another when nothing has been found.
                if(mCancelButton.getVisibility() == View.VISIBLE) {
                    if(mContentFragment.found > 0)
                        mContentFragment.showStopConfirmDialog();
                    else
                        mContentFragment.showNoScanResultConfirmDialog();
                }
                else if(mCancelButton.getVisibility() == View.GONE){
                    // After complete() the button reads OK and hands control to the fragment's
                    // openDialog.
                    mContentFragment.openDialog(0, null);
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel never ends the scan directly; it only asks the fragment for a
                // confirmation dialog.
                mContentFragment.showCancelConfirmDialog();
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // appDelegate stays null when onCreate finished early
        if (appDelegate != null) {
            // Clears the app-wide flag for the scan popup as this activity goes away.
            appDelegate.setScanChannelActivityPopup(false);
        }
        ActivityToFinishListManager.unregisterActivityFromFinishList(this);
    }

    /**
     * Complete button state processing
     */
    public void complete() {
        // Switches the buttons to the finished state that the submit and back handlers detect
        // through cancel's visibility.
        mSubmitButton.setText(getString(BNResourceManager.getString("caption_ok")));
        mCancelButton.setVisibility(View.GONE);
    }

    /**
     * OnBackButton pressed event handler (Only for Android OS backbutton event)
     */
    @Override
    public void onBackPressed() {
        // Back after completion ends the scan through the fragment; during a scan it asks for
        // cancel confirmation, just as the cancel button does.
        if(mCancelButton.getVisibility() == View.GONE){
            mContentFragment.finishChannelScan();
        }
        else{
            mContentFragment.showCancelConfirmDialog();
        }
    }

    public void finishActivity(){
        this.finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Touches outside the window are consumed here and not passed to the default handling.
        if(MotionEvent.ACTION_OUTSIDE == action) {
            return true;
        }

        return super.onTouchEvent(ev);
    }

    public int getCurrentScanCount() {
        // Reads the stored scan counter, 0 if it was never written.
        return this.getSharedPreferences(PREF_NAME, MODE_PRIVATE).getInt(PREF_KEY_SCAN_COUNT, 0);
    }

    /**
     * Returns the stored count plus one and writes it back only when update is true. Example: a
     * stored 4 gives 5; with update false the store stays 4, so repeated calls keep returning 5.
     */
    public int getNextScanCount(boolean update) {
        int current = getCurrentScanCount();
        int next = current + 1;
        BNLogger.w("DEBUG", "current:%d / next:%d", current, next);

        if(update) {
            SharedPreferences.Editor editor = this.getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit();
            editor.putInt(PREF_KEY_SCAN_COUNT, next);
            // commit writes synchronously, so the new value can be read as soon as this returns.
            editor.commit();
        }

        return next;
    }

    /**
     * Overwrites the counter with count; the next getNextScanCount then returns count + 1.
     */
    public void resetScanCount(int count) {
        SharedPreferences.Editor editor = this.getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit();
        editor.putInt(PREF_KEY_SCAN_COUNT, count);
        editor.commit();
    }
}
