/*
 * Runs the player screen, which shows either a tuned broadcast channel (air mode) or a recorded
 * file (file mode), owns the video view the engine draws into, and records broadcasts to files.
 * Overlay buttons, gestures, dialogs and the AppDelegate.PlayerStateObserver all lead into
 * startPlay, startFilePlay and the record, pause and seek handlers. These drive the engine and
 * then wait for its numeric event messages in engineHandler, which end buffering, retry tuning or
 * stop recordings. A one-second Timer calls playerScreenUIUpdater to refresh the record button,
 * the recording time, the automatic split of recordings and the EPG text, while a background
 * EpgUpdaterThread handles service ids queued by EIT events. Several Handlers act as timers (OSD
 * auto-hide, tune timeout, weak-signal record stop, file position polling, device info polling),
 * and button states and times are also pushed into GlobalPlayerState for other views.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.valups.brengine.BREngine;
import com.valups.brengine.T1Error;
import com.valups.brengine.T1Status;
import com.valups.brengine.multisound.MultiSoundLangInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import kr.co.brivivex.baristar.R;
import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan.ScanMode;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.brengine.BREngineAdapter;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbEpgProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.CountryBufferingTimeInfo;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.HorizontalListView;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.MultiAudio;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

/**
 * The instance is retained across configuration changes (setRetainInstance in onActivityCreated),
 * so these fields, the registered engine handler and the running timers carry over when the
 * activity is recreated.
 */
public class MoviePlayerFragment extends BNFragment {

	private static final String  TAG = MoviePlayerFragment.class.getSimpleName();

	private View 				 mRootView;

	private AppDelegate          appDelegate;
	private RootFragmentActivity mParentActivity;
	private BREngine			 engine;

	private LinearLayout 	mParentLayout;
	private CustomFrameLayout 	mParentScreen;
	private FrameLayout 	mVideoView;
	private FrameLayout 	mTouchWrapper;
    private FrameLayout 	mChannelSplashView;
	private FrameLayout 	mWeakSignalView;
	private FrameLayout 	mAudioOnlyView;
	private FrameLayout 	mFileOnlyView;
	private FrameLayout 	mCaptionViewL;
	
    private float defaultRecordTextAreaTopPadding;
    private float defaultRecordTextAreaLeftPadding;
    private float moveRecordTextAreaTopPadding;
    private float moveRecordTextAreaLeftPadding;

    /**
     * Starts true and is set false by setInitValue on every tune. It becomes true again on engine
     * message 1002 (RECEIVE_DATA) or in markBufferingFailed; the bottom bar is shown in air mode
     * only once both this and surfaceReceive are true.
     */
    private boolean dataReceive = true;
    /**
     * Cleared at each tune and set again on message 1205 (SURFACE_CHANGED) or on failure;
     * isChannelChangeEnable returns this value, so channel changes are reported as blocked while a
     * tune has no surface yet.
     */
    private boolean surfaceReceive = true;
    /**
     * Set by the EPG worker thread after each service lookup and by message 2002, then consumed
     * and cleared by the one-second UI tick when it refreshes the EPG text.
     */
    private boolean epgProgramInfoUpdated;
	private boolean channelInfoUpdated;
    /**
     * True from setInitValue until tuneChannel has issued the tune. The AUDIO_STARTED and
     * VIDEO_STARTED handlers ignore events while it is set, so decoder events that arrive before
     * the new tune is sent do not end the buffering state.
     */
    private boolean tuningProc = false;
	
    private boolean recording = false;
    
    /**
     * Width of the video outside fullscreen, capped in resizeVideoScreen; handed to the service
     * when the video moves to the home screen window.
     */
    private int lastVideoScreenWidthInNonFullScreenMode;
    
    /**
     * Decoded video resolution from message 1200; while either value is 0, relocateVideoScreen
     * skips aspect fitting and fills the whole area.
     */
    private int videoScreenSizeFromEngineWidth = 0;
    private int videoScreenSizeFromEngineHeight = 0;
	
	/**
	 * Counts consecutive -603 tune results; the tenth one gives up. Reset in
	 * cancelTuneTimeoutTimer and addPlayEventHandler.
	 */
	private int tryToTuneCount = 0;
	/**
	 * Ticks of the one-second timer since the last EPG refresh, compared with UI_UPDATE_INTERVAL.
	 */
	private int epgUpdateTime = 0;
	/**
	 * Minimum ticks between EPG refreshes. Each refresh raises it by one up to 30, and
	 * VIDEO_STARTED puts it back to 2, so refreshes are frequent right after a tune and then slow
	 * down.
	 */
	private int UI_UPDATE_INTERVAL = 2;
	private static final int QASUPPORT_TIME_CYCLE = 1000; 
	private int EPG_PROCESS_COUNT_PER_SECOND = 2;
	/**
	 * Air time in milliseconds read on the last timer tick; 0 means the engine has not reported a
	 * broadcast time yet, which keeps the record button in its start image.
	 */
	private long currentAirTime = 0;
	private long lastAirTimeMilli = 0;
	private ImageView overlayTvSignal, overlayTvBattery;
	private ImageView overlayPhoneBattery;
	private TextView overlayTime;
	private TextView overlay_record_time;
	
	private LinearLayout overlayInfoAreaTop;
	private LinearLayout bottomBar;
	private HorizontalListView horizontalVideolistview, horizontalRadiolistview;  
	private OverlayChannelListAdapter overlayChannelListAdapterTv;
	private OverlayChannelListAdapter overlayChannelListAdapterRadio;

	private RelativeLayout overlayStatusInfoArea;
	private SeekBar seek_bar;
	private TextView overlay_file_current_time, overlay_file_duration_time;
	private static RelativeLayout QASupportArea;
	private TextView text_QASupportAreaTitle;
	private TextView text_QASupportAreaValue;
	private StringBuffer QASupportStrTitle;
	private StringBuffer QASupportStrValue;
  	
	private ImageButton overlayVolumeBtn;
  	private ImageButton overlayRecordBtn;	
  	private ImageButton overlayStartBtn;
  	private ImageButton overlayPauseBtn;
  	private ImageButton overlayScreenSizeChangeBtn;
	private ImageButton overlayChannelTvBtn, overlayChannelRadioBtn;
	private ImageButton overlayMultiWindowBtn;
	private ImageButton overlayMultiAudioBtn;
  	public  ImageButton overlayCaptionOnBtn;
  	public  ImageButton overlayCaptionOffBtn;
	private CheckBox overlaySizeModeButton;
    private FrameLayout overlay_file_play_progress_area;
    private ViewGroup overlay_recored_time_area;

    private FrameLayout dvbt2_logo_layout;

    private final int SWIPE_MIN_DISTANCE = 150;
    private final int SWIPE_THRESHOLD_VELOCITY = 300;
    
    private RelativeLayout mOverlayInfoView = null;
	private Timer playerTimer = null;
	private TimerTask tivitTimerTask = null;

	/**
	 * Either 0 or 1: guards addPlayEventHandler and removePlayerEventHandler so the engine
	 * handler, the timer and the QA polling are set up at most once and torn down only when set
	 * up.
	 */
	private int addEngineCount = 0;
    
    /**
     * Channel index waiting to be committed as current once a TUNE success message arrives; -1
     * means none. A TUNE-stop message retunes only while this is 0 or more.
     */
    private int pendingChIndex = -1;

    private boolean bProcessingServiceId;

    /**
     * True from markBufferingStarted until markBufferingEnded or markBufferingFailed; while set,
     * the timer tick skips record-button and EPG updates.
     */
    private boolean bPreparingPlay = false;
    private SIZE_MODE sizeMode = SIZE_MODE.ASPECT_FIT;
    /**
     * Reset on every TUNE message so the HD warning is offered at most once per channel.
     */
    private boolean bHdMsgDisplayedForThisChannel = false;
	/**
	 * Set when audio or video starts and cleared when either stops or a tune fails; the timer tick
	 * enables the record button only while it is true.
	 */
	private boolean isEnableRecord_Signal;
	private boolean isFilePlaying;
	private boolean isAlreadyTuned = false;
    private boolean isFilePaused;

    private AppDelegate.GlobalPlayerState globalPlayerState;
    private ImageView loading_spinner;
	private ThemeAlertDialog themeAlertDialog;
	private IntentFilter mIntentFilter;
	/**
	 * Delay before handler_TuneTimeout treats a channel tune or file start as failed; re-armed on
	 * each -603 retry.
	 */
	public int tuneTimeoutMilli = 20000;
	
	private final String captionScreenTAG			 = TAG + "-captionScreenTag";
	
	/**
	 * Makes markBufferingEnded act only on the first audio or video start after a new play;
	 * startFilePlay and setInitValue set it.
	 */
	private boolean isFirstStarted;

	/*
	 * When Stop Recording will be performed, caller must implement
	 * a Call-Back to continue its action.
	 * The enum object will be complemented for dialog option.
	 */
	public enum StopRecordDialogOption {
		/**
		 * Vanilla only continues with the position or swipe passed to showStopRecordDlg; the other
		 * values first run the matching activity step, and FromSelectCountry returns before
		 * playback is continued, while FromBackKey skips the continuation and the too-short
		 * dialog.
		 */
		Vanilla,
		FromChannelEdit,
		FromSelectCountry,
		FromAppendScan,
		FromManualScan,
		FromBackKey
	};
	
	/**
	 * Recordings whose length, plus one second, is under this many seconds are deleted in
	 * storeRecordInfo, and scheduleRecord skips a program that ends sooner than this.
	 */
	private final int MIN_RECORD_SECOND = 10;
	private final int DUP_RECORD_SECOND = 3;
	/**
	 * Seconds between periodic saves of a running recording; updateRecordingStatus raises it after
	 * the first save.
	 */
	private int RECORD_SAVE_TERM = 60;
	/**
	 * End time, in air-time milliseconds, of the program shown in the overlay; once air time
	 * passes it, the next tick refreshes the EPG text. Starting at -1 forces a refresh on the
	 * first tick with a valid air time.
	 */
	private long nProgramFinishTime = -1;
	/**
	 * -1 while no EPG program bounds the recording; otherwise the program end time at which the
	 * recording is split into a new file.
	 */
	private long nRecordFinishTime = -1;
	/**
	 * False when the user started the recording, true after an automatic split; decides whether a
	 * too-short file makes stopRecord report failure.
	 */
	private boolean bAutoRecordStarted = false;
	private boolean bRecordPrepared = false;
	/**
	 * True until the current recording's entry has been added to the front of the record list;
	 * later saves replace that first entry instead of adding another.
	 */
	private boolean bRecordFirstSave = true;
	private FileProgram currentRecordProgram;
	private FileProgram nextRecordProgram;
	/**
	 * EPG program the current recording is tied to; null means the saved file gets an empty-EPG
	 * flag.
	 */
	private TvnbEpgProgram epgRecordProgram = null;
	private EpgUpdaterThread epgUpdaterThread;
	/**
	 * Filled on the UI thread by requestEPGUpdate and emptied by EpgUpdaterThread; a
	 * LinkedBlockingQueue keeps the two threads' accesses consistent.
	 */
	private Queue<Integer> serviceIdQueue = new LinkedBlockingQueue<Integer>();
    /**
     * Wall-clock start of the current recording; durations shown and saved are measured from it.
     */
    private long recordStartTime = 0;

    private final int RESUME_OVERLAY_SECOND = 10;
    /**
     * A recording that loses audio or video is stopped after this delay unless the signal comes
     * back first.
     */
    private final int NO_SIGNAL_RECORD_STOP_MILLI_SECOND = 30 * 1000;
    
    /**
     * Last values sent to the notification area; -1 guarantees the first reading is posted, and
     * later readings are posted only when they change.
     */
    private int currentBatteryLevel = -1;
    private int currentSignal = -1;
    private boolean currentBatteryCharging;
    /**
     * Notification ids passed to the activity's startNotify and stopNotify.
     */
    public static final int BATTERY_NOTIFICATION = 0;
    public static final int SIGNAL_NOTIFICATION = 1;
    
    /**
     * Argument values for setRecordTextAreaPosition: the default sits at the top, the moved one
     * sits below the OSD top bar.
     */
    private static final int DEFAULT_RECORD_TIME_POSITION = 1;
    private static final int MOVED_RECORD_TIME_POSITION = 2;
    /**
     * Polling period in milliseconds of getInfohandler for engine battery and signal levels.
     */
    private static final int GET_INFO_TIME_CYCLE = 5000;

    Handler sharedInfoChangedHandler = new Handler() {
    	public void handleMessage(Message msg) {
    	}
    };

    /**
     * Called after every layout pass of the parent screen, so the video is resized whenever its
     * container changes size.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (appDelegate.getTivizenService() != null) {
				ViewGroup multiWindowVideoViewContainer = appDelegate.getTivizenService().getVideoViewContainer();
				ViewGroup currentViewGroup = (ViewGroup)mVideoView.getParent();
				// When the video view currently lives in the service's window, it is sized to that
				// window and the window's audio-only indicator follows this fragment's audio-only
				// view.
				if (currentViewGroup == multiWindowVideoViewContainer) {
					BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
					setScreenSize(multiWindowVideoViewContainer.getWidth(), multiWindowVideoViewContainer.getHeight());
					if (getAudioOnlyViewVisibility() == View.VISIBLE) {
						appDelegate.getTivizenService().setAudioOnlyViewVisibility(View.VISIBLE);
					} else {
						appDelegate.getTivizenService().setAudioOnlyViewVisibility(View.GONE);
					}
				} else {
					setScreenSize(mParentScreen.getWidth(), mParentScreen.getHeight());
				}
			} else {
				setScreenSize(mParentScreen.getWidth(), mParentScreen.getHeight());
			}
		}
	};

	public void setOverlayInfoViewVisible() {
		showOSD();
	}

	public boolean isPreparingPlay() {
		return bPreparingPlay;
	}

	public boolean isDataReceive() {
		return dataReceive;
	}

	public boolean isSurfaceReceive() {
		return surfaceReceive;
	}

	/**
	 * Returns surfaceReceive, so a channel change counts as allowed only after the previous tune
	 * got its surface or failed.
	 */
	public boolean isChannelChangeEnable() {
		return surfaceReceive;
	}

	/**
	 * Asks the engine each time instead of using a cached flag.
	 */
	public boolean isChannelPlaying() {
        T1Status st = new T1Status();
        engine.getStatus(st);
		return st.isPlaying;
	}

	public boolean isFilePlaying() {
		return isFilePlaying;
	}
	
	public boolean isRecording() {
		return recording;
	}
	
	/*
	 * onCreateView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Setup order matters: the observer is registered first, initLayout needs mRootView and
		// appDelegate, and prepareToLoad hands the video view to the engine and needs overlayTime
		// from the layout. The EPG worker starts last with a 2000 ms pause between queue scans.
		super.onCreateView(inflater, container, savedInstanceState);
		BNLogger.i(TAG, "onCreateView() Start");

        globalPlayerState = AppDelegate.GlobalPlayerState.getInstance();
        globalPlayerState.registerObserver(playerStateObserver);
        
		mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_movie_player"), null);

        mParentActivity = (RootFragmentActivity)this.getActivity();
        appDelegate     = (AppDelegate)mParentActivity.getApplicationContext();
        engine          = appDelegate.getTvnbEngine();

        // Makes the hardware volume keys adjust the music stream the player outputs to.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

		initLayout();
		initData();
		prepareToLoad();

		epgUpdaterThread = new EpgUpdaterThread(2000);
		epgUpdaterThread.start();
		
		mParentActivity.setIsMoviePlayerFragmentOnCreateViewDone(true);
		BNLogger.i(TAG, "onCreateView() End");
		return mRootView;
	}

	/**
	 * After setting the retained-instance flag, the activity is told to run its own start and
	 * resume steps, which depend on this fragment's views existing.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BNLogger.i(TAG, "onActivityCreated() Start");
		setRetainInstance(true);
		BNLogger.i(TAG, "onActivityCreated() End");

		mParentActivity = (RootFragmentActivity)this.getActivity();

        mParentActivity.doStart();
		mParentActivity.doResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/*
	 * onResume
	 */
	@Override
	public void onResume() {
		super.onResume();

        // The video view may have been moved into the service's window for background play;
        // putting it back at index 0 keeps it beneath the overlay views.
        ViewGroup currentViewGroup = (ViewGroup)mVideoView.getParent();
        if (currentViewGroup != mParentScreen) {
            BNLogger.i(TAG, "[%s] currentViewGroup != mParentScreen", new Throwable().getStackTrace()[0].getMethodName());
            appDelegate.getTivizenService().moveVideoViewToViewGroup(mVideoView, mParentScreen, 0);
        } else {
            BNLogger.i(TAG, "[%s] currentViewGroup == mParentScreen", new Throwable().getStackTrace()[0].getMethodName());
        }
	}
	
	/*
	 * onPause
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	/*
	 * onStop
	 */
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/*
	 * onDestroyView
	 */
	@Override
	public void onDestroyView() {
		// interrupt wakes the worker from its sleep and done ends its loop, so the thread stops
		// whichever point it is at. The observer, layout listener and both notifications are
		// removed here too.
		BNLogger.i(TAG, "onDestroyView Call");
		super.onDestroyView();
		if (epgUpdaterThread != null && epgUpdaterThread.isAlive()) {
			epgUpdaterThread.interrupt();
			epgUpdaterThread.done = true;
		}

        globalPlayerState.unregisterObserver(playerStateObserver);
		
		mParentScreen.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		stopNotification(BATTERY_NOTIFICATION);
		stopNotification(SIGNAL_NOTIFICATION);
	}
	
	
	/*
	 * initData
	 */

	public void initData() {
		defaultRecordTextAreaTopPadding = Util.dpToPixelConverter(8);
		defaultRecordTextAreaLeftPadding = Util.dpToPixelConverter(10);
		moveRecordTextAreaTopPadding = Util.dpToPixelConverter(82);
		moveRecordTextAreaLeftPadding =  defaultRecordTextAreaLeftPadding;
	}
	
	
	/*
	 * initLayout
	 */
	public void initLayout() {
		retrieveUIObjRefs();
		registerUIActionHandler();
	}

	/*
	 * retrieve UI Object References
	 */
	public void retrieveUIObjRefs() {
		
		// Every cast must match the view type in the layout, or startup throws ClassCastException.
		mParentLayout                = (LinearLayout  ) mRootView.findViewById(BNResourceManager.getId("parent_layout"));
		mParentScreen                = (CustomFrameLayout  ) mRootView.findViewById(BNResourceManager.getId("parent_screen"));
		mVideoView                   = (FrameLayout   ) mRootView.findViewById(BNResourceManager.getId("video_view"));
		mTouchWrapper                = (FrameLayout   ) mRootView.findViewById(BNResourceManager.getId("touch_wrapper"));
		mChannelSplashView           = (FrameLayout   ) mRootView.findViewById(BNResourceManager.getId("channel_splash_view"));
		mWeakSignalView              = (FrameLayout   ) mRootView.findViewById(BNResourceManager.getId("weak_signal_view"));
		mAudioOnlyView               = (FrameLayout   ) mRootView.findViewById(BNResourceManager.getId("audio_only_view"));
		mFileOnlyView                = (FrameLayout   ) mRootView.findViewById(BNResourceManager.getId("file_only_view"));
		mCaptionViewL                = (FrameLayout   ) mRootView.findViewById(BNResourceManager.getId("caption_view_landscape"));

		QASupportArea=(RelativeLayout)mRootView.findViewById(BNResourceManager.getId("QASupportArea"));
		text_QASupportAreaTitle = (TextView)mRootView.findViewById(BNResourceManager.getId("text_QASupportAreaTitle"));
		text_QASupportAreaValue = (TextView)mRootView.findViewById(BNResourceManager.getId("text_QASupportAreaValue"));
		
		text_overlayChannelTitle     = (TextView)     mRootView.findViewById(BNResourceManager.getId("overlay_channel_title"));
		text_overlayProgramTitle     = (TextView)     mRootView.findViewById(BNResourceManager.getId("overlay_program_title"));
		text_overlayProgramDateTime  = (TextView)     mRootView.findViewById(BNResourceManager.getId("overlay_program_datetime"));
		mOverlayInfoView	   		 = (RelativeLayout)mRootView.findViewById(BNResourceManager.getId("overlay_info_area"));
		overlayScreenSizeChangeBtn   = (ImageButton)  mRootView.findViewById(BNResourceManager.getId("overlayScreenBtn"));
		
		overlayStatusInfoArea		 = (RelativeLayout)mRootView.findViewById(BNResourceManager.getId("overlayStatusInfoArea"));
		overlayTvSignal				 = (ImageView)mRootView.findViewById(BNResourceManager.getId("overlay_tv_signal"));
		overlayTvBattery			 = (ImageView)mRootView.findViewById(BNResourceManager.getId("overlay_tv_battery"));
		overlayTime					 = (TextView) mRootView.findViewById(BNResourceManager.getId("overlay_time"));
		overlayPhoneBattery			 = (ImageView)mRootView.findViewById(BNResourceManager.getId("overlay_phone_battery"));  
		horizontalVideolistview	 	 = (HorizontalListView) mRootView.findViewById(BNResourceManager.getId("horizontalVideolistview"));     
		horizontalRadiolistview	 	 = (HorizontalListView) mRootView.findViewById(BNResourceManager.getId("horizontalRadiolistview"));     
		overlay_file_current_time	 = (TextView) mRootView.findViewById(BNResourceManager.getId("overlay_file_current_time"));
		overlay_file_duration_time 	 = (TextView) mRootView.findViewById(BNResourceManager.getId("overlay_file_duration_time"));
		
		overlayChannelTvBtn   		 = (ImageButton)  mRootView.findViewById(BNResourceManager.getId("overlayChannelTvBtn"));
		overlayChannelRadioBtn   	 = (ImageButton)  mRootView.findViewById(BNResourceManager.getId("overlayChannelRadioBtn")); 
		overlaySizeModeButton        = (CheckBox) mRootView.findViewById(BNResourceManager.getId("overlaySizeModeBtn"));
	  	overlayMultiWindowBtn   	 = (ImageButton)  mRootView.findViewById(BNResourceManager.getId("overlayMultiWindowBtn"));
	  	setOverlayMultiWindowBtnEnabled(false);
	  	if(Build.VERSION.SDK_INT <= 10) overlayMultiWindowBtn.setVisibility(View.GONE);
		overlayVolumeBtn             = (ImageButton)  mRootView.findViewById(BNResourceManager.getId("overlayVolumeBtn"));
		overlayRecordBtn             = (ImageButton)  mRootView.findViewById(BNResourceManager.getId("overlayRecordBtn"));
		overlayStartBtn              = (ImageButton)  mRootView.findViewById(BNResourceManager.getId("overlayStartBtn"));
		overlayPauseBtn              = (ImageButton)  mRootView.findViewById(BNResourceManager.getId("overlayPauseBtn"));
	  	overlayMultiAudioBtn		 = (ImageButton)  mRootView.findViewById(BNResourceManager.getId("overlayMultiAudioBtn"));
        overlayCaptionOnBtn          = (ImageButton)  mRootView.findViewById(BNResourceManager.getId("overlayCaptionOffBtn"));
        overlayCaptionOffBtn         = (ImageButton)  mRootView.findViewById(BNResourceManager.getId("overlayCaptionOnBtn"));
        seek_bar                     = (SeekBar)      mRootView.findViewById(BNResourceManager.getId("seek_bar"));
        overlay_file_play_progress_area = (FrameLayout) mRootView.findViewById(BNResourceManager.getId("overlay_file_play_progress_area"));
        overlayInfoAreaTop			 = (LinearLayout) mRootView.findViewById(BNResourceManager.getId("overlay_info_area_top"));
        overlay_record_time			 = (TextView)	  mRootView.findViewById(BNResourceManager.getId("overlay_record_time"));
        overlay_recored_time_area	 = (ViewGroup)	  mRootView.findViewById(BNResourceManager.getId("overlay_recored_time_area"));
        bottomBar					 = (LinearLayout) mRootView.findViewById(BNResourceManager.getId("bottombar")); 
	  	loading_spinner = (ImageView) mRootView.findViewById(BNResourceManager.getId("loading_spinner"));
	  	
	  	// The record and screen-size buttons start disabled with dimmed images; the timer tick
	  	// enables them once a channel or file is selected and the signal allows it.
	  	overlayRecordBtn.setEnabled(false);
	  	overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("btn_rec_d"));
	  	overlayScreenSizeChangeBtn.setEnabled(false);
	  	overlayScreenSizeChangeBtn.setImageResource(BNResourceManager.getDrawable("btn_fullscreen_d"));
	  	Util.setViewVisibility(mOverlayInfoView, View.GONE);
		Util.setViewVisibility(mChannelSplashView, View.GONE);  
		Util.setViewVisibility(mWeakSignalView, View.GONE);
		
		
		// Large screens do not show the overlay status area with signal, battery and time.
		if (appDelegate.isLargeScreen(this.getActivity()))
			overlayStatusInfoArea.setVisibility(View.GONE);

		// Removed again in onDestroyView.
		mParentScreen.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		
		dvbt2_logo_layout = (FrameLayout)mRootView.findViewById(BNResourceManager.getId("dvbt2_logo_layout"));

		// The DVB-T2 logo is shown at startup only on large screens when the logo mode is on;
		// setComponentStatusChange later shows it only in fullscreen.
		if(appDelegate.isDVBT2LogoDisplayMode() && appDelegate.isLargeScreen(this.getActivity()))
		dvbt2_logo_layout.setVisibility(View.VISIBLE);
		else dvbt2_logo_layout.setVisibility(View.GONE);
	}

    public void loadAnimation(){
    	BNLogger.i(TAG, "loadAnimation() called.");
    	Animation mLoadingAnimation	= AnimationUtils.loadAnimation(this.getActivity(), R.anim.clockwise_rotation);
		// Runs until clearAnimation is called in hideSplashView or removePlayerEventHandler.
		mLoadingAnimation.setRepeatCount(Animation.INFINITE);
		loading_spinner.startAnimation(mLoadingAnimation);
    }
	
    
	/*
	 * registerUIActionHandler
	 */
	public void registerUIActionHandler() {

		// Only onSingleTapUp of the gesture listener acts; taps on the screen or the touch wrapper
		// toggle the OSD or enter fullscreen.
		final MoviePlayerGestureListener gestureListener = new MoviePlayerGestureListener();
		final GestureDetector gestureDetector = new GestureDetector(gestureListener);

		final OnTouchListener touchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				// Returning true claims the whole touch sequence, which the detector needs to see
				// a tap that started on this view.
				return true;
			}
		};

		overlayMultiWindowBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
	    		// The video view moves to the service's window at the last non-fullscreen width
	    		// before the task goes to the background.
	    		appDelegate.getTivizenService().moveVideoViewToHomeScreen(mVideoView, getLastVideoScreenWidthInNonFullScreenMode());
	    		getActivity().moveTaskToBack(true);
			}
		});

		
		overlayVolumeBtn.setOnClickListener(new OnClickListener() {
	  		public void onClick(View v) {
		  		final AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);  
		  		// ADJUST_SAME with FLAG_SHOW_UI only opens the system volume panel without
		  		// changing the volume.
		  		am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
		  		handleRemoveOSDMsgStart();
	  		}
		});

		overlayRecordBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BNLogger.FUNCTION_CALL(TAG, "Record Button Click");
				handleRecordingButton();
			}
		});

		overlayInfoAreaTop.setOnClickListener(new OnClickListener() {
		  	public void onClick(View v) {
		  		// prevent removal OSD by hiding channel list
		  		if (mChannelSplashView.getVisibility()==View.VISIBLE
		  				|| mWeakSignalView.getVisibility()==View.VISIBLE) {
		  			return;
		  		}
		  		handleRemoveOSDMsgStart();
		  	}
		});

		overlayChannelListAdapterTv    = new OverlayChannelListAdapter(mParentActivity, BNResourceManager.getLayout("cell_overlay_channel_name"));
		overlayChannelListAdapterRadio = new OverlayChannelListAdapter(mParentActivity, BNResourceManager.getLayout("cell_overlay_channel_name"));

		horizontalVideolistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Acts only when a different channel or a different play type is chosen. The play
				// type is set before the stop dialog so that, after OK, startPlay resolves the
				// position in the right list.
				if (appDelegate.getCurrentChIndex() != position || appDelegate.getSelectedPlayType() != AppDelegate.VIDEO_TAB_SELECTED) {
					appDelegate.setSelectedPlayType(AppDelegate.VIDEO_TAB_SELECTED);
					if (recording) {
						showStopRecordDlg(null, false, position, StopRecordDialogOption.Vanilla);
					} else {
						startPlay(position);
					}
				}
			}
		});
		horizontalVideolistview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// prevent removal OSD by hiding channel list
		  		if (mChannelSplashView.getVisibility()==View.VISIBLE
		  				|| mWeakSignalView.getVisibility()==View.VISIBLE) {
			  		return false;
		  		}
				handleRemoveOSDMsgStart();
				// Returning false lets the list keep handling its own scrolling and item clicks.
				return false;
			}
		});
		
		horizontalRadiolistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (appDelegate.getCurrentChIndex() != position || appDelegate.getSelectedPlayType() != AppDelegate.RADIO_TAB_SELECTED) {
					appDelegate.setSelectedPlayType(AppDelegate.RADIO_TAB_SELECTED);
					if (recording) {
						showStopRecordDlg(null, false, position, StopRecordDialogOption.Vanilla);
					} else {
						startPlay(position);
					}
				}
			}
		});
		horizontalRadiolistview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// prevent removal OSD by hiding channel list
		  		if (mChannelSplashView.getVisibility()==View.VISIBLE
		  				|| mWeakSignalView.getVisibility()==View.VISIBLE) {
		  			return false;
		  		}
				handleRemoveOSDMsgStart();
				return false;
			}
		});
		bottomBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleRemoveOSDMsgStart();
			}
		});
		overlayStartBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				handleStartPlayButton();
			}
		});

		overlayPauseBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				handlePauseButton();
			}
		});
		
		overlayScreenSizeChangeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		  		if(mChannelSplashView.getVisibility()!=View.VISIBLE){
		  			handleRemoveOSDMsgStart();
		  		}
		  		// Large screens switch between embedded and fullscreen player, handsets rotate the
		  		// screen.
		  		if (appDelegate.isLargeScreen(MoviePlayerFragment.this.getActivity())) {
		  			mParentActivity.setFullscreenPlayer(!(mParentActivity.isFullscreen()));
		  		} else {
		  			// handset
		  			mParentActivity.toggleScreenOrientation(false);
		  		}
			}
		});

		seek_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				handleOnStopTrackingTouch(seekBar);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				handleOnStartTrackingTouch(seekBar);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				handleOnProgressChanged(seekBar, progress, fromUser);
			}
		});

		overlayChannelTvBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The visible button names the list being shown; tapping it switches the tab type
				// to the other list, which only changes which list the overlay shows and
				// highlights.
				appDelegate.setSelectedTabType(AppDelegate.RADIO_TAB_SELECTED);
				Util.setViewVisibility(overlayChannelTvBtn, View.GONE);
				Util.setViewVisibility(overlayChannelRadioBtn, View.VISIBLE);
				Util.setViewVisibility(horizontalRadiolistview, View.VISIBLE);
				overlayChannelListAdapterRadio.reloadData();
				Util.setViewVisibility(horizontalVideolistview, View.GONE);
				
				// prevent removal OSD by hiding channel list
		  		if (mChannelSplashView.getVisibility()!=View.VISIBLE
		  				&& mWeakSignalView.getVisibility()!=View.VISIBLE) {
					handleRemoveOSDMsgStart();
		  		}
			}
		});
		
		overlayChannelRadioBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appDelegate.setSelectedTabType(AppDelegate.VIDEO_TAB_SELECTED);
				Util.setViewVisibility(overlayChannelTvBtn, View.VISIBLE);
				Util.setViewVisibility(overlayChannelRadioBtn, View.GONE);
				Util.setViewVisibility(horizontalRadiolistview, View.GONE);
				Util.setViewVisibility(horizontalVideolistview, View.VISIBLE);
				overlayChannelListAdapterTv.reloadData();
				
				// prevent removal OSD by hiding channel list
		  		if (mChannelSplashView.getVisibility()!=View.VISIBLE
		  				&& mWeakSignalView.getVisibility()!=View.VISIBLE) {
					handleRemoveOSDMsgStart();
		  		}
			}
		});

  		// A missing saved mode falls back to ASPECT_FIT; the check state is set before the
  		// listener is attached so restoring it does not call setSizeMode.
  		SIZE_MODE mode = mParentActivity.loadSizeMode();
  		if (mode == null) {
  			mode = SIZE_MODE.ASPECT_FIT;
  		}
	    sizeMode = mode;
  		overlaySizeModeButton.setChecked(sizeMode == SIZE_MODE.SCREEN_FIT);
  		overlaySizeModeButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// setSizeMode disables the button while it sets the check state, so this guard
				// ignores those programmatic changes and avoids a loop.
				if (buttonView.isEnabled()) {
					setSizeMode(isChecked ? SIZE_MODE.SCREEN_FIT : SIZE_MODE.ASPECT_FIT);
					handleRemoveOSDMsgStart();
				}
			}
		});

	    // The action bar shows the size mode on large screens, so it is redrawn once the mode is
	    // loaded.
	    if (appDelegate.isLargeScreen(mParentActivity)) {
	    	mParentActivity.refreshActionBar();
	    }
		mParentScreen.setOnTouchListener(touchListener);
		mTouchWrapper.setOnTouchListener(touchListener);
		
		overlayMultiAudioBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openMultiLangList();
				handleRemoveOSDMsgStart();
			}
		});
    }
	
	public void prepareToLoad(){
		// The engine draws into mVideoView from here on.
		engine.setVideoView(mVideoView);
		
		mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        displayCurrentTime();
   	 	// Registers the battery and time receiver and starts getInfohandler polling at once.
   	 	registerInfoReceiver();
	}
	
	public void setOverlayMultiWindowBtnEnabled(boolean enabled) {
		if(overlayMultiWindowBtn!=null) {
			overlayMultiWindowBtn.setEnabled(enabled);
		}
	}
	
	public int getLastVideoScreenWidthInNonFullScreenMode() {
		return lastVideoScreenWidthInNonFullScreenMode;
	}

	public int getVideoViewVisibility() {
		return mVideoView.getVisibility();
	}
	
	public View getVideoView() {
		return this.mVideoView;
	}
	
	public void addVideoView() {
		ViewGroup viewGroup = (ViewGroup)mVideoView.getParent();
		if (viewGroup != null ) {
			// A view can belong to only one parent, so it is detached from its current one before
			// being added.
			viewGroup.removeView(mVideoView);
		}
		// Index 0 places the video under the splash, weak-signal and overlay views.
		mParentScreen.addView(mVideoView, 0);
	}
	
	public void hideVideoView() {
		mVideoView.setVisibility(View.INVISIBLE);
	}
	
	public void showVideoView() {
		mVideoView.setVisibility(View.VISIBLE);
	}
	
	public void setChannelSplashChannelName(String channelName) {
        TextView channelNameTextView = (TextView)mChannelSplashView.findViewById(BNResourceManager.getId("channelName"));
        channelNameTextView.setText(channelName);
	}
	
	public void setChannelSplashProgramName(String programName) {
        TextView programNameTextView = (TextView)mChannelSplashView.findViewById(BNResourceManager.getId("programName"));
        programNameTextView.setText(programName);
	}
	
	/**
	 * The splash names are shown with the loading spinner hidden;
	 * hideChannelSplashChannelAndProgramName does the opposite and leaves the spinner visible.
	 */
	public void showChannelSplashChannelAndProgramName() {
		Util.setViewVisibility(mChannelSplashView, View.VISIBLE);
		ImageView loading_spinner = (ImageView)mChannelSplashView.findViewById(BNResourceManager.getId("loading_spinner"));
		Util.setViewVisibility(loading_spinner, View.INVISIBLE);
	}

	public void hideChannelSplashChannelAndProgramName() {
		Util.setViewVisibility(mChannelSplashView, View.GONE);
		ImageView loading_spinner = (ImageView)mChannelSplashView.findViewById(BNResourceManager.getId("loading_spinner"));
		Util.setViewVisibility(loading_spinner, View.VISIBLE);
	}
	
	public void hideOverlayUI() {
		Util.setViewVisibility(mOverlayInfoView, View.GONE);
		closeMultiLangList();
		handleRemoveOSDMsgStop();
	}
    
	public int getAudioOnlyViewVisibility() {
		return mAudioOnlyView.getVisibility();
	}
	
	public void showAudioOnlyView() {
		Util.setViewVisibility(mAudioOnlyView, View.VISIBLE);
	}
	
	public void hideAudioOnlyView() {
		Util.setViewVisibility(mAudioOnlyView, View.GONE);
	}
	
	public void hideFileOnlyView() {
		Util.setViewVisibility(mFileOnlyView, View.GONE);
	}
	
	public void showStopRecordDlg(final Float velocityX, boolean isAbnormal, final Integer position, final StopRecordDialogOption dialogOption) {
		
		// An abnormal stop ends the recording and the engine at once without asking.
		if (isAbnormal) {
			stopRecord();
			BNLogger.i(TAG, "Call engineStop(). ...1...");
			engineStop(false);
		} else {
			
			// One dialog instance is shared by every dialog in this class, so each caller resets
			// title, texts, buttons and listeners before showing it.
			if (themeAlertDialog == null) {
				themeAlertDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
			}
			
			themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
			themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_record")));
			themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_stop_record")));
			themeAlertDialog.setBtn_submitText(getString(BNResourceManager.getString("caption_ok")));
			themeAlertDialog.setThemeCancelBtnSettext(getString(BNResourceManager.getString("caption_cancel")));
			themeAlertDialog.setThemeCancelBtnVisible(true);
			
			themeAlertDialog.setOKButtonListener(new OnClickListener() {
				@Override
				public void onClick(View v) {	
					if (appDelegate.isLargeScreen(MoviePlayerFragment.this.getActivity())){
						globalPlayerState.setRecordingStop();
					}
					themeAlertDialog.dismiss();
					// stopRecord returns false only for a user-started recording under 10 seconds;
					// then the too-short dialog takes over the continuation, except when the back
					// key started this.
					if (false == stopRecord() && dialogOption != StopRecordDialogOption.FromBackKey) {
						showTooShortFileDurationDlg(true, velocityX, position,
								dialogOption == StopRecordDialogOption.FromChannelEdit,
								dialogOption == StopRecordDialogOption.FromSelectCountry);
						return;
					}
					switch (dialogOption) {
					case FromChannelEdit:
						mParentActivity.channelEditProc();
						break;
					case FromSelectCountry:
						mParentActivity.popUpSelectCountryActivityProc(ScanMode.Normal);
						// Returns before the playback continuation below, so selecting a country
						// does not stop or switch playback here.
						return;
					case FromAppendScan:
						mParentActivity.startToAppendScanResultProc();
						break;
					case FromManualScan:
						mParentActivity.startManualScanProc();
						break;
					case FromBackKey:
						mParentActivity.showExitDialog();
						break;
					default:
						break;
					}
                    // Continuation after the record stop: no position and no swipe stops the
                    // engine and clears the pending channel; a swipe velocity moves to the next or
                    // previous channel; a position starts that file or channel depending on the
                    // selected tab.
                    if (dialogOption != StopRecordDialogOption.FromBackKey) {
                        if (position == null) {
                            if (velocityX == null) {
                                BNLogger.i(TAG, "Call engineStop(). ...2...");
                                engineStop(false);
                            } else {
                                channelSwipe(velocityX);
                            }
                        } else {
                            if (appDelegate.getSelectedTabType() == AppDelegate.FILE_TAB_SELECTED) {
                                startFilePlay(position);
                            } else {
                                startPlay(position);
                            }
                        }
                    }
				}
			});
			
			themeAlertDialog.setCancelButtonListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					themeAlertDialog.dismiss();
					// Cancel keeps the recording running and returns to the playback page; the
					// append-scan path also restores the character set.
					mParentActivity.moveToCurrentPlaybackPage();
					if (dialogOption ==  StopRecordDialogOption.FromAppendScan) {
						mParentActivity.restoreCharacterSet();
					}
				} // onClick
			});
			
			themeAlertDialog.show();
		}
	}
	
    private void showTooShortFileDurationDlg(final boolean isStopMedia, final Float velocityX, final Integer position, final boolean fromChannelEdit, final boolean fromSelectCountry) {

        if (themeAlertDialog == null) {
            themeAlertDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
        }

        themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
        themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_record_failed")));
        themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_record_over_10sec")));
        themeAlertDialog.setBtn_submitText(getString(BNResourceManager.getString("caption_ok")));
        themeAlertDialog.setThemeCancelBtnSettext(getString(BNResourceManager.getString("caption_cancel")));
        themeAlertDialog.setThemeCancelBtnVisible(false);

        themeAlertDialog.setOKButtonListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                themeAlertDialog.dismiss();
                // isStopMedia is false when the record button stopped a short recording, so
                // playback continues untouched; otherwise this continues like the stop dialog,
                // except that after a channel edit or country selection the engine is not stopped.
                if (isStopMedia) {
                    if (position == null) {
                        if (velocityX == null) {
                            if (!(fromChannelEdit || fromSelectCountry)) {
	                            BNLogger.i(TAG, "Call engineStop(). ...3...");
	                            engineStop(true);
                            }
                        } else {
                            channelSwipe(velocityX);
                        }
                    } else {
                        if (appDelegate.getSelectedTabType() == AppDelegate.FILE_TAB_SELECTED) {
                            startFilePlay(position);
                        } else {
                            startPlay(position);
                        }
                    }
                }
            }
        });

        themeAlertDialog.show();
    }
	
    public void showWeakSignalRecordStopDlg(long recordTimeMillis) {

		String msg;
		
		// A zero duration shows the message without a duration; otherwise the recorded time is
		// formatted into the text.
		if(recordTimeMillis == 0)
		{
			BNLogger.w(TAG, "onNotifyRecordStoppedWeekSignal - recordDuration is null");
			msg = getString(BNResourceManager.getString("message_record_stopped_signal_2"));
		}else
		{
	        msg = 
				getString(BNResourceManager.getString("message_record_stopped_signal_disp_dur_2"), Util.getDurationHMSString(recordTimeMillis));
		}
		
		if (themeAlertDialog == null) {
			themeAlertDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		}
		
		themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_stop_record")));
		themeAlertDialog.setThemeMessage(msg);
		themeAlertDialog.setBtn_submitText(getString(BNResourceManager.getString("caption_ok")));
		themeAlertDialog.setThemeCancelBtnSettext(getString(BNResourceManager.getString("caption_cancel")));
		themeAlertDialog.setThemeCancelBtnVisible(false);

		themeAlertDialog.setOKButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				themeAlertDialog.dismiss();
			}
		});

		themeAlertDialog.show();
	}
	
	public void showStorageShortAndRecordSuccessDlg() {
		if (themeAlertDialog == null) {
			themeAlertDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		}
		
		themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_insufficient_storage")));
		themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_record_stopped_storage")));
		themeAlertDialog.setBtn_submitText(getString(BNResourceManager.getString("caption_ok")));
		themeAlertDialog.setThemeCancelBtnSettext(getString(BNResourceManager.getString("caption_cancel")));
		themeAlertDialog.setThemeCancelBtnVisible(false);
		
		themeAlertDialog.setOKButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				themeAlertDialog.dismiss();
			}
		});
		
		themeAlertDialog.show();
	}
	
	public void showStorageShortAndRecordFailDlg() {

		if (themeAlertDialog == null) {
			themeAlertDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		}
		themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_record_failed")));
		themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_record_failed_storage_min_dur")));
		themeAlertDialog.setThemeCancelBtnVisible(false);

		themeAlertDialog.setOKButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				themeAlertDialog.dismiss();
			}
		});
		themeAlertDialog.show();
	}
	
	public void showFileTooLargeDlg() {

		if (themeAlertDialog == null) {
			themeAlertDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		}
		
		themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());		
		themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_stop_record")));
		themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_record_stopped_filesize")));
		themeAlertDialog.setBtn_submitText(getString(BNResourceManager.getString("caption_ok")));
		themeAlertDialog.setThemeCancelBtnSettext(getString(BNResourceManager.getString("caption_cancel")));
		themeAlertDialog.setThemeCancelBtnVisible(false);
		
		themeAlertDialog.setOKButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			themeAlertDialog.dismiss();
			}
		});
		themeAlertDialog.show();
	}
	
	private void displayHdChannelWarningNotifyDialog() {
    	if (appDelegate.isHdChannelMsgShow()) {
			if (themeAlertDialog == null) {
				themeAlertDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
			}
			themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
			// With a hardware decoder available, the dialog adds a button that opens the codec
			// settings and appends a hint to the warning text.
			if (appDelegate.isHardwareDecoderSupported()) {
				themeAlertDialog.setBtn_submitText(getString(BNResourceManager.getString("message_hd_channel_continue")));
				themeAlertDialog.setThemeCancelBtnSettext(getString(BNResourceManager.getString("message_hd_channel_setting")));
				themeAlertDialog.setThemeCancelBtnVisible(true);
			} else {
				themeAlertDialog.setThemeCancelBtnVisible(false);
    		}
			themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_hd_channel")));
			String hdWarnMessage = getString(BNResourceManager.getString("message_hd_channel_warn"))	
									+ (appDelegate.isHardwareDecoderSupported() ? getString(BNResourceManager.getString("message_hd_channel_warn_append_hwdecoder")) : "");
			themeAlertDialog.setThemeMessage(hdWarnMessage);
			themeAlertDialog.setVisibleShowAgainOption(View.VISIBLE);
			themeAlertDialog.setOKButtonListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checking the show-again option turns the warning off for later channels.
					if (themeAlertDialog.isShowAgainOptionChecked()) {
						appDelegate.setIsHdChannelShow(false);
					}
					themeAlertDialog.dismiss();
                    // The option is hidden again because the shared dialog instance is reused by
                    // dialogs that do not have it.
                    themeAlertDialog.setVisibleShowAgainOption(View.GONE);
				}
			});
			if (appDelegate.isHardwareDecoderSupported()) {
				themeAlertDialog.setCancelButtonListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mParentActivity != null) {
							mParentActivity.popupHardwareCodecSettingActivity();
						}
						themeAlertDialog.dismiss();
					}
				});
    		}	
			themeAlertDialog.show();
    	}
	}
	
	private void pauseRecordedFilePlay() {
		// On engine failure nothing changes, so the UI still shows the file as playing.
		if (false == engine.pauseFilePlay()) {
			BNLogger.e(TAG, "file-pause failed");
			return;
		}
		isFilePlaying = false;
		isFilePaused = true;

        FileProgram pgm = appDelegate.getCurrentFile();
        pgm.setPaused(true);
        pgm.setPlaying(false);

		Util.setViewVisibility(overlayStartBtn, View.VISIBLE);
		Util.setViewVisibility(overlayPauseBtn, View.GONE);
		globalPlayerState.setVisibilityPlayButton(View.VISIBLE);
		globalPlayerState.setVisibilityPauseButton(View.GONE);
		// Status 1 is set while a file plays, 2 when paused or stopped and 3 when it played to the
		// end.
		appDelegate.setFilePlayStatus(2);
		handleRemoveOSDMsgStart();
		handleFileModeStop();
	}
	private void resumeRecordedFile() {
		BNLogger.FUNCTION_START(TAG);
		
		if (false == engine.resumeFilePlay()) {
			BNLogger.e(TAG, "file-resume failed");
			return;
		}
		isFilePlaying = true;
		isFilePaused = false;
		
        FileProgram pgm = appDelegate.getCurrentFile();
        pgm.setPaused(false);
		pgm.setPlaying(true);

		Util.setViewVisibility(overlayStartBtn, View.GONE);
		Util.setViewVisibility(overlayPauseBtn, View.VISIBLE);
		globalPlayerState.setVisibilityPlayButton(View.GONE);
		globalPlayerState.setVisibilityPauseButton(View.VISIBLE);
		// Restarts the one-second position poll that pausing stopped.
		appDelegate.setFilePlayStatus(1);
		handleRemoveOSDMsgStart();
		handleFileModeStart();
	}
	
	/**
	 * Seeks within the current file to pos milliseconds from the seek bar, pausing first when
	 * needed and then restarting playback.
	 */
	private void jumpToRecordedFilePlay(int pos) {
		BNLogger.FUNCTION_START(TAG, pos);

        FileProgram pgm = appDelegate.getCurrentFile();
		if (null == pgm) {
			BNLogger.e(TAG, "fail to get current file");
			return;
		}
		
		// A playing file is paused before seeking; a file that is neither playing nor paused has
		// ended, so the seek request is ignored.
		if (isFilePlaying) {
			//먼저 PAUSE를 하고.
			if (false == engine.pauseFilePlay()) {
				BNLogger.e(TAG, "file-pause failed");
				return;
			}
		} else {
			if (pgm.isPaused() == false) {
				BNLogger.w(TAG, "User request seek. but play finished. ignore");
				return;
			}
		}
		
		// POSITION값이 유효할때만 이동한다.
		long posToJump = pos;
		long dur = pgm.getRecordDurationMilli();
		// The engine takes seconds, and the target is kept at least 10 seconds before the end:
		// with a 600000 ms file, a drag to 595000 ms gives 595 s, which is clamped to 590 s. A
		// file with no duration is restarted without moving.
		if (0 < dur) {
			//milli-sec to sec
			posToJump = posToJump / 1000;
			dur = dur / 1000;
			
			// keep the jump target at least 10 seconds before the end
			if(dur - 10 < posToJump) {
				posToJump = dur - 10;
			}
			
			BNLogger.i(TAG, "File's dur is vaild. p%d, d%d", posToJump, dur);
			if (false == engine.setPositionFilePlay(posToJump)) {
				BNLogger.e(TAG, "move file position failed");
				return;
			}
		}
		
		if (false == engine.restartFilePlay()) {
			BNLogger.e(TAG, "file-restart failed");
			return;
		}

		Util.setViewVisibility(overlayStartBtn, View.GONE);
		Util.setViewVisibility(overlayPauseBtn, View.VISIBLE);
		globalPlayerState.setVisibilityPlayButton(View.GONE);
		globalPlayerState.setVisibilityPauseButton(View.VISIBLE);
		appDelegate.setFilePlayStatus(1);
		
		isFilePlaying = true;
		pgm.setPaused(false);
		pgm.setPlaying(true);
		handleFileModeStart();
		BNLogger.FUNCTION_RETURN(TAG);
	}

	public void displayCurrentTime() {
		boolean is24HourFormat;
		SimpleDateFormat sdf;
		long time = System.currentTimeMillis();
		Date d = new Date(time);

		// Follows the system 12/24-hour setting on each call, for example 14:05 or 2:05 PM.
		is24HourFormat = DateFormat.is24HourFormat(getActivity());
		if (is24HourFormat==true) {
			sdf = new SimpleDateFormat("HH:mm");
			overlayTime.setText(sdf.format(d) );
		} else {
			sdf = new SimpleDateFormat("h:mm a");
			overlayTime.setText(sdf.format(d) );
		}
	}
	
	public void startFilePlay(int index)
	{
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());

		if ( ! overlayStartBtn.isEnabled()) {
			overlayStartBtn.setEnabled(true);
		}
		lastAirTimeMilli = 0;
    	currentAirTime = 0;
    	isFirstStarted = true;
		mParentActivity.removeChannelSwipeCallback();

        // Coming from air mode, the engine handler is re-registered for file mode and the engine
        // is switched to stream mode 2; if a file is already open it is stopped first so its
        // position is saved.
        if (appDelegate.isSBMain() == true) {
        	removePlayerEventHandler();
        	appDelegate.setAirPlaymode(false);
            addPlayEventHandler();
            engineStop(false);
	        engine.switchStreamMode(2);
            appDelegate.setIsSBMain(false);
            setFileModeVisibility();
        }
        else {
            stopRecordedFilePlay();
        }
		
		Util.setViewVisibility(overlayTvSignal, View.GONE);
		Util.setViewVisibility(overlayTvBattery, View.GONE);
		Util.setViewVisibility(mFileOnlyView, View.GONE);

		// Tells markBufferingEnded to set up the seek bar and duration once the first audio or
		// video of this file starts.
		isInitFilePlay = true;
		pendingChIndex = index;

        appDelegate.setCurrentFlIndex(pendingChIndex);
		mParentActivity.getMContentView().getChannelListFragment().updateDisplay(AppDelegate.FILE_TAB_SELECTED);

		FileProgram selectedFile = appDelegate.getCurrentFile();
        String filepath = appDelegate.composeRecordingFilePlayString(selectedFile);
        
		BNLogger.v(TAG, "playing file: " + filepath);
        
        // A file start uses the same splash and tune timeout as a channel tune, so a file that
        // never starts ends up in setFailFilePlayInfo.
        markBufferingStarted();

        postTuneTimeoutTimerStart();
        
        text_overlayChannelTitle.setText(selectedFile.getChannelName());
        if(selectedFile.isEmptyEpg()){
        	text_overlayProgramTitle.setText(getString(BNResourceManager.getString("caption_unknown")));
        	text_overlayProgramDateTime.setText("--:--:--~--:--:--");
        }
        else{
        	text_overlayProgramTitle.setText(selectedFile.getProgramName());
        	text_overlayProgramDateTime.setText( Util.getHMString(selectedFile.getEpgStartTime())
                			 + "~" + Util.getHMString(selectedFile.getEpgEndTime()));
        }
        
        updateIplate(selectedFile);
        
        // apply the PES buffering time of the selected country
    	String countryCode = appDelegate.getSelectedCountryCode();
    	// The buffering time comes from the selected country's table.
    	int bufferingTime = CountryBufferingTimeInfo.getPESBufferingTime_Milli(countryCode);
    	int retSuccess = engine.setPESBufferingTimeConfig(bufferingTime);
    	BNLogger.v(TAG, "#### BRENGINE-setPESBufferingTimeConfig() #### selected country="+countryCode+", bufferingTime="+bufferingTime+", success="+retSuccess);
    	
    	String composed = appDelegate.composeRecordingFilePlayString(selectedFile);
    	BNLogger.w("DEBUG", "selected filed : {%s} / composed : {%s}", selectedFile, composed);
    	if(!engine.prepareFilePlay(composed)) {
    		markBufferingFailed();
    		BNLogger.v(TAG, "prepareFilePlay failed");
            
    	} else {
    		
            // resume 10 seconds before the last position;
            // near the end of the file, start 13 seconds before the end
        	long lastPos = selectedFile.getLastPlayPosition();
    		BNLogger.i(TAG, "PPP: File's last pos %d", lastPos);
    		
    		// Resume 10 s before the saved position, or 13 s before the end when under 10 s
    		// remained. Example: 600000 ms file saved at 595000 gives 587000 ms, so 587 s; saved
    		// at 300000 gives 290 s; saved at 0 gives -10000, clamped to 0, so no seek.
    		if(selectedFile.getRecordDurationMilli() - lastPos < 10000) {
    			//milli-sec
    			lastPos = selectedFile.getRecordDurationMilli() - 3000 - 10000;
    		} else {
    			lastPos = lastPos - 10000;
    		}
    		if(lastPos < 0) {
    			lastPos = 0;
    		}
        	BNLogger.i(TAG, "PPP: File's last pos %d", lastPos);
        	
    		if (0 < lastPos) {
    			//milli-sec to sec
    			lastPos = lastPos / 1000;
    			BNLogger.i(TAG, "PPP: File's dur is vaild. %d", lastPos);
    			// If the engine rejects the resume point, playback falls back to the start; only
    			// failing that too counts as a failed start.
    			if (false == engine.setPositionFilePlay(lastPos)) {
    				BNLogger.v(TAG, "PPP: startFilePlay failed. retry from the start.");
    				if (false == engine.setPositionFilePlay(0)) {
    					markBufferingFailed();
    					BNLogger.e(TAG, "PPP: move file position failed.");
    					return;
    				}
    			}
    		}
    		
    		// When the engine start fails, the state stays unchanged and the tune timeout posted
    		// above ends the attempt.
    		if (!engine.startFilePlay()) {
    			BNLogger.v(TAG, "PPP: startFilePlay failed");
    		} else {
                appDelegate.setFilePlayStatus(1);
                isFilePlaying = true;
                isFilePaused = false;
    		}
    	
    	}
	}

	private void setInitValue(int index) {

        // Leaving file mode: the open file is stopped with its position saved, the handler is
        // re-registered for air mode and the engine returns to stream mode 1.
        if(appDelegate.isSBMain() == false)
        {
            stopRecordedFilePlay();

            removePlayerEventHandler();
            appDelegate.setAirPlaymode(true);
            addPlayEventHandler();
            engine.switchStreamMode(1);
            appDelegate.setIsSBMain(true);
            setAirModeVisibility();
        }
		// Resets the per-tune state: no data, no surface, tune not yet sent, and recording
		// disabled until audio or video starts.
		lastAirTimeMilli = 0;
    	currentAirTime = 0;
    	isFirstStarted = true;
        surfaceReceive = false;
        dataReceive = false;
        tuningProc = true;
        isEnableRecord_Signal = false;
		overlayRecordBtn.setEnabled(false);
		overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("btn_rec_d"));
		globalPlayerState.setEnableRecordButton(false);
        
        // The channel becomes current right away for the lists; the TUNE success message commits
        // it again through pendingChIndex.
        pendingChIndex = index;
        appDelegate.setCurrentChInfo(pendingChIndex);
		mParentActivity.getMContentView().getChannelListFragment().updateDisplay(appDelegate.getSelectedPlayType());

        // removePlayerEventHandler empties both overlay lists, so they are refilled here the first
        // time a channel plays after it.
        if (overlayChannelListAdapterTv.getCount() == 0) {
            overlayChannelListAdapterTv.setArrayList(appDelegate.getChannelList(AppDelegate.VIDEO_TAB_SELECTED));
            horizontalVideolistview.setAdapter(overlayChannelListAdapterTv);
            overlayChannelListAdapterTv.reloadData();
        }
        
        if (overlayChannelListAdapterRadio.getCount() == 0) {
            overlayChannelListAdapterRadio.setArrayList(appDelegate.getChannelList(AppDelegate.RADIO_TAB_SELECTED));
            horizontalRadiolistview.setAdapter(overlayChannelListAdapterRadio);
            overlayChannelListAdapterRadio.reloadData();
        }
	}

	public boolean startPlay(int index) {
        boolean started = false;
		BNLogger.i(TAG, "startPlay() called.");

        // A negative index does nothing and returns false; true means a channel existed and its
        // tune was started or queued.
        if (index >= 0) {
	        mParentActivity.removeChannelSwipeCallback();

	        setInitValue(index);
			
	        TvnbChannel selectedChannel = appDelegate.getCurrentChannel();
	        
	        if (selectedChannel == null) {
	        	BNLogger.i(TAG, "startPlay(). selectedChannel is null.");
	        } else {

	            markBufferingStarted();

	            postTuneTimeoutTimerStart();

		        text_overlayChannelTitle.setText(selectedChannel.getName());
		        globalPlayerState.setIplateChannelName(text_overlayChannelTitle.getText());

		        Util.setViewVisibility(mFileOnlyView, View.GONE);
		        if(appDelegate.getSelectedTabType() == AppDelegate.VIDEO_TAB_SELECTED){
		        	Util.setViewVisibility(overlayChannelTvBtn, View.VISIBLE);
		        	Util.setViewVisibility(overlayChannelRadioBtn, View.GONE);

		        	Util.setViewVisibility(horizontalVideolistview, View.VISIBLE);
		        	Util.setViewVisibility(horizontalRadiolistview, View.GONE);
		        }
		        else if(appDelegate.getSelectedTabType() == AppDelegate.RADIO_TAB_SELECTED){
		        	Util.setViewVisibility(overlayChannelTvBtn, View.GONE);
		        	Util.setViewVisibility(overlayChannelRadioBtn, View.VISIBLE);
		        	
		        	Util.setViewVisibility(horizontalVideolistview, View.GONE);
		        	Util.setViewVisibility(horizontalRadiolistview, View.VISIBLE);
		        }
		        overlayChannelListAdapterRadio.reloadData();
		        overlayChannelListAdapterTv.reloadData();
		        
				TvnbEpgProgram epgProgram = appDelegate.getCurrentEpgProgram(appDelegate.getCurrentChIndex(), appDelegate.getSelectedPlayType());
		        if (epgProgram != null) {
			        text_overlayProgramTitle.setText(epgProgram.getName());
			        text_overlayProgramDateTime.setText( epgProgram.getStartTimeHHMMStr()
		                			 + "~" + epgProgram.getEndTimeHHMMStr());
		        }
		        else{
		        	text_overlayProgramTitle.setText("");
		        	text_overlayProgramDateTime.setText("");
		        }

				updateIplate(epgProgram);

		        // If a channel was playing and stopped in time, tuning waits for the engine's
		        // TUNE-stop message, which retunes because pendingChIndex is still set; otherwise
		        // the tune is sent at once.
		        if (engineStop(true) == false) {
		        	tuneChannel();
		        }
		        
		        started = true;
	        }
        }
        
        return started;
	}
	
	
	/**
	 * Reloads the TV and radio channel lists of the overlay.
	 * @return always true
	 */
	public boolean refreshOverlayChannelList() {

        overlayChannelListAdapterTv.setArrayList(appDelegate.getChannelList(AppDelegate.VIDEO_TAB_SELECTED));
        horizontalVideolistview.setAdapter(overlayChannelListAdapterTv);
        overlayChannelListAdapterTv.reloadData();

        overlayChannelListAdapterRadio.setArrayList(appDelegate.getChannelList(AppDelegate.RADIO_TAB_SELECTED));
        horizontalRadiolistview.setAdapter(overlayChannelListAdapterRadio);
        overlayChannelListAdapterRadio.reloadData();

		return true;
	}

	public boolean engineStop(boolean isContinuePlay) {

		BNLogger.FUNCTION_START(TAG, "engineStop()");
        boolean stopped = false;
        // Passing false drops the pending channel so the coming TUNE-stop message does not retune.
        if(isContinuePlay == false) {
        	pendingChIndex = -1;
        }

    	T1Status st = new T1Status();
    	engine.getStatus(st);

    	// Stop is re-sent every 100 ms until the engine reports not playing. After 3000 ms, 30
    	// rounds, the method returns false even though stop was requested, and the caller then
    	// tunes directly.
    	if (st.isPlaying) {
    		// poll until the engine has stopped, for at most 3 seconds
            int totalSleepTime = 0;
    		do {
            	engine.stop();
            	Util.Sleep(100);
                totalSleepTime += 100;
                if (totalSleepTime >= 3000) {
                    BNLogger.i(TAG, "timeout occurred");
                    return stopped;
                }
    	    	engine.getStatus(st);
    		} while(st.isPlaying);

    		BNLogger.FUNCTION_RETURN(TAG, "engineStop()");
            stopped = true;
    	}

    	return stopped;
	}
	
	/**
	 * 사용자가 명시적으로 정지 버튼을 누르거나, 
	 * 시그널을 잃어버린 경우 등 미디어가 정지되는 경우에는 
	 * 녹화중이면 녹화 종료 옵션 다이얼로그를 띄운다.
	 */
	public void stopPlay(boolean isAbnormal) {
		// With a recording running, the stop goes through the dialog so it can be saved or kept;
		// otherwise the engine stops but the pending channel is kept.
		if (recording) {
			showStopRecordDlg(null, isAbnormal, null, StopRecordDialogOption.Vanilla);
		} else {
			BNLogger.i(TAG, "Call engineStop(). ...6...");
			engineStop(true);
		}
	}
	
	public void stopRecordedFilePlay() {
		BNLogger.FUNCTION_START(TAG);
        FileProgram pgm = appDelegate.getCurrentFile();
		// Nothing to do when no file is selected or it is neither playing nor paused.
		if (pgm == null || (pgm.isPlaying() == false && pgm.isPaused() == false))
		{
			return;
		}
		// The engine reports the position in seconds; it is stored in milliseconds so
		// startFilePlay can resume from it.
		pgm.setLastPlayPosition(engine.getPositionFilePlay() * 1000);
		BNLogger.w("DEBUG", "stopFilePlay");
		// On a failed stop the flags stay as they were; on success the list is saved so the
		// position persists.
		if (!engine.stopFilePlay()) {
			BNLogger.e(TAG, "file-stop failed");
		} else {
			isFilePlaying = false;
			pgm.setPlaying(false);
			pgm.setPaused(false);
			appDelegate.setFilePlayStatus(2);
			appDelegate.saveRecordFileList();
			handleFileModeStop();
			Util.setViewVisibility(mAudioOnlyView, View.GONE);
			Util.setViewVisibility(mFileOnlyView, View.VISIBLE);
		}
	}
	
	private void finishRecordedFilePlay() {

		BNLogger.FUNCTION_START(TAG );
		if (false == engine.stopFilePlay()) {
			BNLogger.e(TAG, "stop-file failed");
			return;
		}
		// End of file: the seek bar and time are pinned to the full duration.
		overlay_file_current_time.setText(Util.getDurationHMSString(seek_bar.getMax()));
		seek_bar.setProgress(seek_bar.getMax());
		globalPlayerState.setStartTime(overlay_file_current_time.getText());
		globalPlayerState.setFilePlayProgress(seek_bar.getProgress());
		
		isFilePlaying = false;
		
		appDelegate.setFilePlayStatus(3);
		mParentActivity.getMContentView().getChannelListFragment().updateDisplay(AppDelegate.FILE_TAB_SELECTED);
		
		FileProgram pgm = appDelegate.getCurrentFile();
		// Position 0 and the watched flags mean the next start begins from the beginning.
		pgm.setLastPlayPosition(0);
		pgm.setPaused(false);
		pgm.setPlaying(false);
		pgm.setWatched(true);
		pgm.setWatchCompleted(true);
		appDelegate.saveRecordFileList();
		
		handleFileModeStop();
		handleRemoveOSDMsgStop();
		Util.setViewVisibility(mFileOnlyView, View.VISIBLE);
		Util.setViewVisibility(overlayStartBtn, View.VISIBLE);
		Util.setViewVisibility(overlayPauseBtn, View.GONE);
		globalPlayerState.setVisibilityPlayButton(View.VISIBLE);
		globalPlayerState.setVisibilityPauseButton(View.GONE);

		Util.setViewVisibility(mAudioOnlyView, View.GONE);
		
		BNLogger.FUNCTION_RETURN(TAG );
	}


	public void tuneChannel() {
		// current channel
		TvnbChannel channel = appDelegate.getCurrentChannel();
		if (channel != null) {
	    	try{
		        // apply the PES buffering time of the selected country
		    	String countryCode = appDelegate.getSelectedCountryCode();
		    	int bufferingTime = CountryBufferingTimeInfo.getPESBufferingTime_Milli(countryCode);
		    	int retSuccess = engine.setPESBufferingTimeConfig(bufferingTime);
		    	BNLogger.v(TAG, "#### BRENGINE-setPESBufferingTimeConfig() #### selected country="+countryCode+", bufferingTime="+bufferingTime+", success="+retSuccess);
		    	// Tune parameters come from the channel key; a debug file path from the adapter is
		    	// prefixed to them.
		    	String tuneString = channel.getKey().toTuneString();
		    	
		        BNLogger.v(TAG, "#### BRENGINE-TUNE() #### tune parms="+ tuneString);
		        engine.tune(BREngineAdapter.getDebugFilePath() + tuneString);
		        
				// Cleared only after the tune call returns; if it throws, tuningProc stays true
				// and decoder start events keep being ignored.
				tuningProc = false;
	    	}catch(Exception e){
	    		BNLogger.e(TAG, "#### BRENGINE-TUNE() #### error msg=%s", e.getMessage());
	    	}
		}
	}

	public void addPlayEventHandler() {
		
		// Registration happens only when nothing is registered yet, so repeated calls are
		// harmless.
		if (addEngineCount == 0) {
            if (appDelegate.isAirPlaymode()) {
            	// The QA panel, when enabled, refreshes every second from QASupportMsg while in
            	// air mode.
            	if (appDelegate.isQASupport()) {
            		Util.setViewVisibility(QASupportArea, View.VISIBLE);
            		QASupportMsg.removeMessages(0);
            		QASupportMsg.sendEmptyMessageDelayed(0, QASUPPORT_TIME_CYCLE);
            	}
            	
            	Util.setViewVisibility(bottomBar, View.GONE);
            	Util.setViewVisibility(mFileOnlyView, View.GONE);
            }

            if (null == playerTimer) {
				playerTimer = new Timer();
				setTimerTask();
				currentAirTime = 0;
				// Ticks start one second after registration and repeat every second on the Timer
				// thread; setTimerTask moves the work to the UI thread.
				playerTimer.scheduleAtFixedRate(tivitTimerTask, 1000, 1000);
			}

			engine.addEventHandler(engineHandler);
			tryToTuneCount = 0;
			addEngineCount++;
		}
	}
	
	public void removePlayerEventHandler() {

		// Undoes addPlayEventHandler only when it was done.
		if (addEngineCount != 0) {
			addEngineCount--;

			if (appDelegate.isAirPlaymode()) {
            	if (appDelegate.isQASupport()) {
            		Util.setViewVisibility(QASupportArea, View.GONE);
            		QASupportMsg.removeMessages(0);
            	}
			}
			else{
				// In file mode the signal icon comes back, the TV battery icon only for the
				// EU_DVBT_WIFI package, and the engine is returned to stream mode 1.
				Util.setViewVisibility(overlayTvSignal, View.VISIBLE);
				if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI) {
					Util.setViewVisibility(overlayTvBattery, View.VISIBLE);
				} else {
					Util.setViewVisibility(overlayTvBattery, View.GONE);
				}
				
				engine.switchStreamMode(1);
				appDelegate.setIsSBMain(true);
			}

			// Cancelling the timer and nulling the task makes ticks already queued on the UI
			// thread skip their update.
			if (playerTimer != null)
			{
				playerTimer.cancel();
				tivitTimerTask.cancel();
				playerTimer = null;
				tivitTimerTask = null;
			}
			
			if( loading_spinner != null )
				loading_spinner.clearAnimation();
			hideWeakSignalView();
			hideSplashView();
			cancelTuneTimeoutTimer();
			bPreparingPlay = false;
			engine.removeEventHandler(engineHandler);
			// Counter reset to 0 rather than left at the decremented value.
			addEngineCount = 0;
			
			// clear the overlay channel lists
			overlayChannelListAdapterTv.setArrayList(new ArrayList<TvnbChannel>());
			overlayChannelListAdapterTv.reloadData();
			
			overlayChannelListAdapterRadio.setArrayList(new ArrayList<TvnbChannel>());
			overlayChannelListAdapterRadio.reloadData();
		}
	}

    /**
     * Enters the buffering state: hides controls, restarts the OSD timer and shows the splash with
     * the spinner.
     */
    private void markBufferingStarted() {
        bPreparingPlay = true;
        if (appDelegate.isAirPlaymode()) {
        	hideWeakSignalView();
        }
    	setBottomBarVisible(false);
    	handleRemoveOSDMsgStart();
		showSplashView();

        // In background play mode, multi-window buttons are disabled while buffering on API levels
        // above 10.
        if( Build.VERSION.SDK_INT > 10 ) {
        	if(appDelegate.getBackgroundPlayMode()){
        		mParentActivity.setAllMultiWindowButtonsEnabled(false);
        	}
        }
    }

    private void markBufferingEnded() {
    	// Runs only once per start; later audio or video start events do nothing.
    	if(isFirstStarted){
        	
            if (appDelegate.isAirPlaymode() == false) {
                if (isInitFilePlay == true) {
                    FileProgram fileProgram = appDelegate.getCurrentFile();
                    // With no current file it returns before clearing isFirstStarted, so the next
                    // start event tries again.
                    if (fileProgram == null) {
                        return;
                    }
                    // The seek bar works in milliseconds of the recording; the position poll
                    // starts right away with zero delay.
                    seek_bar.setMax((int)fileProgram.getRecordDurationMilli());
                    globalPlayerState.setFilePlayMax(seek_bar.getMax());
                    handleFileModeMsg.removeMessages(POLL);
                    handleFileModeMsg.sendEmptyMessageDelayed(POLL,0);
                    Util.setViewVisibility(overlayStartBtn, View.GONE);
					Util.setViewVisibility(overlayPauseBtn, View.VISIBLE);
					globalPlayerState.setVisibilityPlayButton(View.GONE);
					globalPlayerState.setVisibilityPauseButton(View.VISIBLE);
                    overlay_file_duration_time.setText(fileProgram.getRecordDurationHHMMStr());
                    globalPlayerState.setEndTime(overlay_file_duration_time.getText());
                    isInitFilePlay = false;

                    appDelegate.getCurrentFile().setPlaying(true);
                    appDelegate.getCurrentFile().setWatched(true);

                    appDelegate.saveRecordFileList();
                }
                isFilePlaying = true;

            }
            
            // Buffering is over: scanning is allowed again, controls return and the splash and
            // weak-signal views are removed.
            isFirstStarted = false;
            bPreparingPlay = false;
            
            mParentActivity.setMenuScanChannelsEnable();
            setBottomBarVisible(true);
			hideWeakSignalView();
			hideSplashView();
			
			if( Build.VERSION.SDK_INT > 10 ) {
				if(appDelegate.getBackgroundPlayMode())
					mParentActivity.setAllMultiWindowButtonsEnabled(true);
			}
    	}
    }
    
	public void showCaptionView() {
	    mCaptionViewL.setVisibility(View.VISIBLE);
	}
	
	public void hideCaptionView() {
		mCaptionViewL.setVisibility(View.GONE);
	}
    public void setFileInitUI() {
        FileProgram fileProgram = appDelegate.getCurrentFile();
		Util.setViewVisibility(mFileOnlyView, View.VISIBLE);
		Util.setViewVisibility(bottomBar, View.VISIBLE);
		mParentActivity.getMContentView().getChannelListFragment().updateDisplay(AppDelegate.FILE_TAB_SELECTED);
        if (fileProgram == null) {
            setInitRecordFileInfo();
        } else {
            seek_bar.setMax((int)fileProgram.getRecordDurationMilli());
            int pos = (int)fileProgram.getLastPlayPosition();
            // A saved position of 0 shows the bar full, the state of a file that was watched to
            // the end.
            if(pos == 0) pos = (int)fileProgram.getRecordDurationMilli();
            seek_bar.setProgress(pos);
            globalPlayerState.setFilePlayMax(seek_bar.getMax());
            globalPlayerState.setFilePlayProgress(seek_bar.getProgress());
            
			Util.setViewVisibility(overlayStartBtn, View.VISIBLE);
			Util.setViewVisibility(overlayPauseBtn, View.GONE);
			globalPlayerState.setVisibilityPlayButton(View.VISIBLE);
			globalPlayerState.setVisibilityPauseButton(View.GONE);
			
            text_overlayChannelTitle.setText(fileProgram.getChannelName());
            if(fileProgram.isEmptyEpg()){
            	text_overlayProgramTitle.setText(getString(BNResourceManager.getString("caption_unknown")));
            	text_overlayProgramDateTime.setText("--:--:--~--:--:--");
            }
            else{
            	text_overlayProgramTitle.setText(fileProgram.getProgramName());
            	text_overlayProgramDateTime.setText( Util.getHMString(fileProgram.getEpgStartTime())
                			 + "~" + Util.getHMString(fileProgram.getEpgEndTime()));
            }
            overlay_file_current_time.setText(Util.getDurationHMSString(pos));
            overlay_file_duration_time.setText(fileProgram.getRecordDurationHHMMStr());
            globalPlayerState.setStartTime(overlay_file_current_time.getText());
            globalPlayerState.setEndTime(overlay_file_duration_time.getText());
        }
	}

    private void markBufferingFailed() {
    	// Marks data and surface as received so channel changes are allowed again after the
    	// failure.
    	dataReceive = true;
        surfaceReceive = true;
    	bPreparingPlay = false;
		setBottomBarVisible(true);
    	// Channels show the weak-signal view; files show the failed-file state instead.
    	if(appDelegate.getSelectedPlayType() != AppDelegate.FILE_TAB_SELECTED) {
    		showWeakSignalView();
    		hideSplashView();
    	}
		else{
			setFailFilePlayInfo();
		}
    }

    public void showSplashView() {
    	BNLogger.i(TAG, "showSplashView() called.");
		showVideoView();
		// Resets the splash to its spinner state before making it visible.
		hideChannelSplashChannelAndProgramName();
		Util.setViewVisibility(mChannelSplashView, View.VISIBLE);
		
        TextView channelNameTextView = (TextView)mChannelSplashView.findViewById(BNResourceManager.getId("channelName"));
        TextView programNameTextView = (TextView)mChannelSplashView.findViewById(BNResourceManager.getId("programName"));
        
        // Needs a current channel in air mode and a current file in file mode.
        if(appDelegate.isAirPlaymode()){
        	BNLogger.w("DEBUG", "air play mode");
            TvnbChannel channel = appDelegate.getCurrentChannel();
            channelNameTextView.setText(channel.getName());
            TvnbEpgProgram p = appDelegate.getCurrentEpgProgram(appDelegate.getCurrentChIndex(), appDelegate.getSelectedPlayType());
            programNameTextView.setText(p != null ? p.getName() : "");
        }
        else{
        	BNLogger.w("DEBUG", "file play mode");
        	FileProgram p = appDelegate.getCurrentFile();
        	channelNameTextView.setText(p.getChannelName());
        	String pn = p.getProgramName();
        	// Names that are only whitespace are shown as empty.
        	if(TextUtils.isEmpty(pn.trim())) {
        		pn = "";
        	}
        	programNameTextView.setText(pn);
        }
		BNLogger.w("DEBUG", "PASS CHECKER");	
		// Posted to the UI thread, so the spinner starts after the current message finishes.
		mParentActivity.runOnUiThread(new Runnable() {
			public void run() {
				loadAnimation();
			}
		});
		
		Util.setViewVisibility(mAudioOnlyView, View.GONE);
    }

    private void hideSplashView() {
    	// Clears the swipe-tune flag that channelSwipe set.
    	appDelegate.setSwipeTune(false);
		loading_spinner.clearAnimation();
    	Util.setViewVisibility(mChannelSplashView, View.GONE);
    	Util.setViewVisibility(mAudioOnlyView, View.GONE);
    }

    private void showWeakSignalView() {
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
    	Util.setViewVisibility(mWeakSignalView, View.VISIBLE);
    	Util.setViewVisibility(mAudioOnlyView, View.GONE);
    }
    
    private void hideWeakSignalView() {
    	Util.setViewVisibility(mWeakSignalView, View.GONE);
    	Util.setViewVisibility(mAudioOnlyView, View.GONE);
    }

    /**
     * Shows the channel lists, record button and record time and hides the file controls.
     */
    public void setAirModeVisibility() {
		Util.setViewVisibility(overlayTvSignal, View.VISIBLE);
		Util.setViewVisibility(horizontalVideolistview, View.VISIBLE);
    	overlayChannelListAdapterTv.reloadData();
		Util.setViewVisibility(horizontalRadiolistview, View.VISIBLE);
		overlayChannelListAdapterRadio.reloadData();
    	Util.setViewVisibility(overlayRecordBtn, View.VISIBLE);
		Util.setViewVisibility(overlay_record_time, View.VISIBLE);
        Util.setViewVisibility(overlayStartBtn, View.GONE);
        Util.setViewVisibility(overlayPauseBtn, View.GONE);
        Util.setViewVisibility(overlay_file_play_progress_area, View.GONE);
        
        globalPlayerState.showAirModeControllers();
    }
    
    /**
     * Hides the channel lists and record controls and shows the pause button and file progress
     * bar.
     */
    public void setFileModeVisibility() {
		Util.setViewVisibility(overlayTvSignal, View.GONE);
		Util.setViewVisibility(horizontalVideolistview, View.GONE);
		Util.setViewVisibility(horizontalRadiolistview, View.GONE);
		Util.setViewVisibility(overlayChannelTvBtn, View.GONE);
		Util.setViewVisibility(overlayChannelRadioBtn, View.GONE);
		Util.setViewVisibility(overlayRecordBtn, View.GONE);
		Util.setViewVisibility(overlay_record_time, View.GONE);
        Util.setViewVisibility(overlayStartBtn, View.GONE);
        Util.setViewVisibility(overlayPauseBtn, View.VISIBLE);
        Util.setViewVisibility(overlay_file_play_progress_area, View.VISIBLE);
        
        globalPlayerState.showFileModeControllers();
    }
	public SIZE_MODE getSizeMode() {
		return sizeMode;
	}
	
	// Resize
	public static final float RATIO_16X9 = 9f / 16f;
	public static final float RATIO_4X3 = 3f / 4f;

	/**
	 * The ordinal order is used by toggleSizeMode to cycle through the modes.
	 */
	public static enum SIZE_MODE {
		ASPECT_FIT,		// Default. 원본비율
		SCREEN_FIT,		// fill the available area
	}
	
	public void relocateVideoScreen(int screenMaxWidth, int screenMaxHeight) {
		boolean portraitAndFullscreen =
				getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
				&& mParentActivity.isFullscreen();
		// Aspect fit is used, once the engine has reported a size, when portrait and fullscreen or
		// when in ASPECT_FIT. Otherwise the video fills the whole area.
		if ((portraitAndFullscreen == true || sizeMode != SIZE_MODE.SCREEN_FIT)
				&& videoScreenSizeFromEngineWidth != 0
				&& videoScreenSizeFromEngineHeight != 0) {
			// Scales by the smaller ratio so the whole frame fits. Example: area 1280x720 with
			// 720x576 video gives ratios 1.78 and 1.25, so 1.25 and a 900x720 video.
			double tempRatioWidth = ((double) screenMaxWidth) / ((double) videoScreenSizeFromEngineWidth);
			double tempRatioHeight = ((double) screenMaxHeight) / ((double) videoScreenSizeFromEngineHeight);
			double resizeRatio = 0;
			if (tempRatioWidth <= tempRatioHeight) {
				resizeRatio = tempRatioWidth;
			} else {
				resizeRatio = tempRatioHeight;
			}
			
			int videoScreenWidth = (int) (videoScreenSizeFromEngineWidth * resizeRatio);
			int videoScreenHeight = (int) (videoScreenSizeFromEngineHeight * resizeRatio);
			resizeVideoScreen(videoScreenWidth, videoScreenHeight);
		} else {
			resizeVideoScreen(screenMaxWidth, screenMaxHeight);
		}
	}
	
	private void resizeVideoScreen(int width, int height) {
		// Only changes the layout when the size differs; every setLayoutParams causes another
		// layout pass, which calls the global layout listener again.
		if(mVideoView.getWidth() != width || mVideoView.getHeight() != height) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
			params.width	= width;
			params.height	= height;
			mVideoView.setLayoutParams(params);	
			
			// The width kept for the home-screen window is capped at the portrait screen width
			// minus 40 dp.
			if(!mParentActivity.isFullscreen()) {
					if(width >= Util.getPortraitScreenWidth() ) {
						lastVideoScreenWidthInNonFullScreenMode = (Util.getPortraitScreenWidth() - (int)getDp(40));
					} else {
						lastVideoScreenWidthInNonFullScreenMode = width;
				}
			}
		}
	}
	
	public void setVideoScreenSizeWithAspectRatio(float rx, float ry) {
		setVideoScreenSizeWithAspectRatio(mParentScreen.getWidth(), mParentScreen.getHeight(), rx, ry);
	}

	/**
	 * Sizes the video to the rx:ry ratio inside the area without checking the decoded resolution.
	 */
	public void setVideoScreenSizeWithAspectRatio(int areaW, int areaH, float rx, float ry) {
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
		float w; float h;
		// A wide area with a wide ratio fills the width, for example 1280x720 at 16:9 gives
		// 1280x720; otherwise the height is filled and the width follows the ratio.
		if ( (areaW > areaH) && (rx > ry) ) {
			w = areaW; h = (w / rx) * ry;
		} else {
			h = areaH; w = (h / ry) * rx;
		}
		params.width = (int) w;
		params.height = (int) h;

		BNLogger.w("DEBUG", "w: %f h: %f", w, h);
		mVideoView.setLayoutParams(params);

	}

	public void applyOrientationLayout(int orientation) {
		applyOrientationLayout(orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	public void applyOrientationLayout(boolean fullscreen) {
		
		if (appDelegate != null){
			setOverlayLayout(fullscreen);
			setComponentStatusChange(fullscreen);

			// Handsets use the fixed landscape or portrait screen size.
			if (!(appDelegate.isLargeScreen(getActivity()))) {
	            setScreenSize(fullscreen ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
			} else {
		        int w = getResources().getDisplayMetrics().widthPixels;
		        int h = getResources().getDisplayMetrics().heightPixels;
		        int orientation = getResources().getConfiguration().orientation;

		        // Large screens use 16:9 boxes. Example at density 1: embedded in a 1280-wide
		        // landscape screen gives w = 640 - 20 = 620 and h = 348.
		        if (fullscreen) {
		        	if(orientation == Configuration.ORIENTATION_PORTRAIT) {
		        		h = (int) ( w * RATIO_16X9);
		        	}
				} else {
					if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
		        		w = w / 2 - getDp(20);
		        		h = (int) ( w * RATIO_16X9);
					}
					else {
		        		w = w - ((int)getDp(160)); // padding offset
		        		h = (int) (w * RATIO_16X9); // portrait, not fullscreen
					}
				}
				BNLogger.w("DEBUG", "[f:%s, o:%d]w:%d h:%d", fullscreen, orientation, w, h);
	            setScreenSize(w, h);
			}
			// Then the screen-size button is adjusted for auto-rotation and the OSD is hidden.
			setScreenSizeChangeButtonByAutoRotationSettings();
			cancelShowingOSD();
		 }
	}

	public void setScreenSizeChangeButtonByAutoRotationSettings()
	{
		
		// Only handsets are affected; with auto-rotate on, rotating the device changes the layout,
		// so the button is shown disabled.
		if( appDelegate.isLargeScreen(mParentActivity) ) return;
		
		if( appDelegate.getAutoRotate() )
		{
			overlayScreenSizeChangeBtn.setEnabled(false);
			overlayScreenSizeChangeBtn.setImageResource((appDelegate.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) ? BNResourceManager.getDrawable("btn_return_from_fullscreen_d") : BNResourceManager.getDrawable("btn_fullscreen_d"));
		}
	}
	
	/**
	 * Passes the HD channel settings to the engine, then shows the warning if enabled; the result
	 * is always true.
	 */
	private boolean checkHDChannelPlay() {
    	appDelegate.setHdChannelInfoToEngine();
 		displayHdChannelWarningNotifyDialog();
		return true;
	}

	public void setOverlayLayout(boolean fullscreen) {
		
		if (fullscreen) {
			BNLogger.i(TAG, "Fullscreen : true");

    	    // The fullscreen overlay cannot show a file tab, so the tab is reset to the playing
    	    // type.
    	    if (appDelegate.getSelectedTabType() == AppDelegate.FILE_TAB_SELECTED)
    	    {
    	    	appDelegate.setSelectedTabType(appDelegate.getSelectedPlayType());
    	    }
    	    
    	    if (appDelegate.getSelectedPlayType() != AppDelegate.FILE_TAB_SELECTED )
    	    {
		        if (appDelegate.getSelectedTabType() == AppDelegate.VIDEO_TAB_SELECTED) {
		        	Util.setViewVisibility(overlayChannelTvBtn, View.VISIBLE);
		        	Util.setViewVisibility(overlayChannelRadioBtn, View.GONE);
		        	
		        	Util.setViewVisibility(horizontalVideolistview, View.VISIBLE);
		        	Util.setViewVisibility(horizontalRadiolistview, View.GONE);
		        } else if (appDelegate.getSelectedTabType() == AppDelegate.RADIO_TAB_SELECTED) {
		        	Util.setViewVisibility(overlayChannelTvBtn, View.GONE);
		        	Util.setViewVisibility(overlayChannelRadioBtn, View.VISIBLE);
		        	
		        	Util.setViewVisibility(horizontalVideolistview, View.GONE);
		        	Util.setViewVisibility(horizontalRadiolistview, View.VISIBLE);
		        	
		        }
		        
		        overlayChannelListAdapterRadio.reloadData();
		        overlayChannelListAdapterTv.reloadData();
    	    }
			setBottomBarVisible(true);

			overlaySizeModeButton.setVisibility(View.VISIBLE);
			// The size-mode switch is visible in fullscreen but can be changed only in landscape.
			overlaySizeModeButton.setEnabled(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		} else {
			BNLogger.i(TAG, "Fullscreen : false");
			// Outside fullscreen in air mode the channel list fragment is reloaded and the overlay
			// bottom bar hidden.
			if (appDelegate.isSBMain()) {
				mParentActivity.getMContentView().getChannelListFragment().reloadData(appDelegate.getSelectedTabType());
				setBottomBarVisible(false);
			}
		}
	}
	
	public void setComponentStatusChange(boolean fullscreen) {
        if (!appDelegate.isLargeScreen(mParentActivity)) {
			if (fullscreen) {
				text_overlayProgramDateTime.setVisibility(View.VISIBLE);
				text_overlayChannelTitle.setVisibility(View.VISIBLE);
				text_overlayProgramTitle.setVisibility(View.VISIBLE);
			} else {
				text_overlayProgramDateTime.setVisibility(View.GONE);
				text_overlayChannelTitle.setVisibility(View.GONE);
            	text_overlayProgramTitle.setVisibility(View.GONE);
			}
        }
		if (fullscreen) {
           	overlayScreenSizeChangeBtn.setImageResource(BNResourceManager.getDrawable("small_screen_button"));
        } else {
            overlayScreenSizeChangeBtn.setImageResource(BNResourceManager.getDrawable("full_screen_button"));
        }
		
		
		//dvbt2 logo change 
		if(appDelegate.isDVBT2LogoDisplayMode() && fullscreen){
			dvbt2_logo_layout.setVisibility(View.VISIBLE);
		}
		else {
			dvbt2_logo_layout.setVisibility(View.GONE);
		}
			
	}
	
	/**
	 * Handsets use the fixed screen size of the given orientation.
	 */
	public void setScreenSize(int orientation) {
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			relocateVideoScreen(Util.getLandscapeScreenWidth(), Util.getLandscapeScreenHeight());
		} else {
			relocateVideoScreen(Util.getPortraitScreenWidth(), Util.getPortraitScreenHeight());
		}
	}
	
	public void setScreenSize(int w, int h) {
	    // A taller-than-wide area is replaced by a 4:3 box of the same width: 720x1280 becomes
	    // 720x540.
	    relocateVideoScreen(w, h > w ? (int)(w/4f*3f) : h);
	}
	
	public void setFailFilePlayInfo(){
		// Ends the file attempt: no timeout, no buffering, the file stopped and the splash gone.
		cancelTuneTimeoutTimer();
		bPreparingPlay = false;
		stopRecordedFilePlay();
		hideSplashView();
		
        FileProgram fileProgram = appDelegate.getCurrentFile();
        if( fileProgram != null ){
            seek_bar.setMax((int)fileProgram.getRecordDurationMilli());
            overlay_file_duration_time.setText(fileProgram.getRecordDurationHHMMStr());
        }
        else{
        	// With no file, the bar and times are zeroed.
        	seek_bar.setMax(0);
        	overlay_file_duration_time.setText("00:00:00");
        }
    	globalPlayerState.setEndTime(overlay_file_duration_time.getText());
        seek_bar.setProgress(0);
        overlay_file_current_time.setText("00:00:00");
        globalPlayerState.setFilePlayMax(seek_bar.getMax());
        globalPlayerState.setFilePlayProgress(seek_bar.getProgress());
        globalPlayerState.setStartTime(overlay_file_current_time.getText());

		Util.setViewVisibility(overlayPauseBtn, View.GONE);
        Util.setViewVisibility(mAudioOnlyView, View.GONE);
		Util.setViewVisibility(overlayStartBtn, View.VISIBLE);
		Util.setViewVisibility(mFileOnlyView, View.VISIBLE);
		globalPlayerState.setVisibilityPlayButton(View.VISIBLE);
		globalPlayerState.setVisibilityPauseButton(View.GONE);
		setBottomBarVisible(true);
	}
	
	public void setInitRecordFileInfo() {
    	seek_bar.setMax(0);
    	seek_bar.setProgress(0);
    	overlay_file_current_time.setText("00:00:00");
    	overlay_file_duration_time.setText("00:00:00");
    	globalPlayerState.setStartTime(overlay_file_current_time.getText());
    	globalPlayerState.setEndTime(overlay_file_duration_time.getText());
		
		text_overlayChannelTitle.setText("");
		text_overlayProgramTitle.setText("");
		text_overlayProgramDateTime.setText("");

		Util.setViewVisibility(overlayPauseBtn, View.GONE);
        Util.setViewVisibility(overlayStartBtn,View.VISIBLE);
        // Start stays disabled until a file is chosen; startFilePlay re-enables it.
        overlayStartBtn.setEnabled(false);
    }

    private void setBottomBarVisible(boolean value) {
        if (!(appDelegate.isLargeScreen(this.getActivity()))) {
            if (value) {
            	// Showing is limited to landscape or fullscreen, or to file mode, while hiding is
            	// always done.
            	if (appDelegate.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE || !appDelegate.isAirPlaymode())
            		Util.setViewVisibility(bottomBar, View.VISIBLE);
            } else {
            	Util.setViewVisibility(bottomBar, View.GONE);
            }
        } else {
            if (value) {
            	if (mParentActivity.isFullscreen() || !appDelegate.isAirPlaymode()){
            		Util.setViewVisibility(bottomBar, View.VISIBLE);
            	}
            } else {
                Util.setViewVisibility(bottomBar, View.GONE);
            }
        }
    }

    private void postTuneTimeoutTimerStart() {
		// Removing first keeps a single pending timeout that counts from this call.
		handler_TuneTimeout.removeMessages(0);
		handler_TuneTimeout.sendEmptyMessageDelayed(0, tuneTimeoutMilli);
	}

	/**
	 * Also resets the -603 retry counter.
	 */
	private void cancelTuneTimeoutTimer() {
		tryToTuneCount = 0;
		handler_TuneTimeout.removeMessages(0);
	}

	public View getMoviePlayerFragmentView() {
		return mRootView;
	}

	private void channelSwipe(Float velocityX) {
		appDelegate.setSwipeTune(true);
		int chIndex = appDelegate.getCurrentChIndex();
		// A negative velocity, a fling to the left, goes to the next channel, wrapping from the
		// last to 0; otherwise to the previous, wrapping from 0 to the last. Example with 5
		// channels: index 4 goes to 0.
		if (velocityX < 0) {
			chIndex++;
			if (chIndex > appDelegate.getChannelList(appDelegate.getSelectedPlayType()).size() - 1) {
				chIndex = 0;
			}
		} else {
			chIndex--;
			if (chIndex < 0) {
				chIndex = appDelegate.getChannelList(appDelegate.getSelectedPlayType()).size() - 1;
			}
		}
		startPlay(chIndex);
	}

	private final class MoviePlayerGestureListener implements OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) { return false; }

		@Override
		public void onLongPress(MotionEvent e) {}

		@Override
		public boolean onScroll( MotionEvent e1
							   , MotionEvent e2
							   , float distanceX
							   , float distanceY) { return false; }

		@Override
		public void onShowPress(MotionEvent e) {}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Taps are ignored while the splash is shown.
			if(mChannelSplashView.getVisibility() != View.VISIBLE){
				if (appDelegate.isLargeScreen(getActivity())) {
					// Large screens: in fullscreen, taps toggle the OSD; embedded, a tap enters
					// fullscreen unless edit mode is on.
					if(mParentActivity.isFullscreen()) {
						if(mOverlayInfoView.getVisibility() == View.GONE) {
							showOSDForAWhile();
						} else {
							cancelShowingOSD();
						}
					} else {
						if(false == appDelegate.isEditMode()) {
							mParentActivity.setFullscreenPlayer(true);
						}
						
					}
				} else {
		    		// Handsets: a tap shows the OSD for 3 seconds with the record time moved below
		    		// it, a second tap hides it.
		    		if(mOverlayInfoView.getVisibility() == View.GONE){
		    			showOSD();
		    			setRecordTextAreaPosition(MOVED_RECORD_TIME_POSITION);
		    			handleRemoveOSDMsgStart();
		    		}
		    		else { 
		    			handleRemoveOSDMsgStop();
		    			hideOSD();
		    			setRecordTextAreaPosition(DEFAULT_RECORD_TIME_POSITION);
		    		}
				}
			}
			return false;
		}

		@Override
		public boolean onFling( MotionEvent e1
							  , MotionEvent e2
							  , float velocityX
							  , float velocityY) {
			// Flings are only logged; swiping channels goes through channelSwipe from the dialogs.
			BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());

			return false;
		}
	}

    
	/**
	 * Row view holder reused through the convertView tag.
	 */
	public static class OverLayChannelListHolder { 
		public FrameLayout overlayChannelCell;
    	public TextView channelName;
    } 
    
	/**
	 * Backs the overlay TV and radio channel strips.
	 */
	public class OverlayChannelListAdapter extends BNBaseAdapter<TvnbChannel> {  
			
	   	public OverlayChannelListAdapter(Context context, int layout) {  
	   		super(context, layout); 
	   	}
	    
		@Override  
		public View getView(int position, View convertView, ViewGroup parent) {  
			OverLayChannelListHolder holder = null; 
			  
			// Rows are inflated once and then recycled with their holder.
			if (convertView == null) {
				convertView = mInflater.inflate(mLayout, null); //convertView to layout
				holder = new OverLayChannelListHolder();  
				
				holder.overlayChannelCell 	= (FrameLayout) convertView.findViewById(BNResourceManager.getId("overlayChannelCell"));
		   		holder.channelName 			= (TextView)  convertView.findViewById(BNResourceManager.getId("overlay_channel_name"));		   		
				
		   		convertView.setTag(holder);  
			}
			else {  
				holder = (OverLayChannelListHolder) convertView.getTag();
			} 
	   		     
	   		// The playing channel is highlighted only in the list of the type being played,
	   		// matched by index.
	   		if(appDelegate.getSelectedPlayType() == appDelegate.getSelectedTabType()) { 	
	   			if (position == appDelegate.getCurrentChIndex()){ 
		   			holder.channelName.setTextColor(appDelegate.getResources().getColor(BNResourceManager.getColor("C_White")));
		   			holder.overlayChannelCell.setBackgroundResource(BNResourceManager.getColor("C_Orange3"));
	   			} 
	   			else{   	
		   			holder.channelName.setTextColor(appDelegate.getResources().getColor(BNResourceManager.getColor("C_Orange1")));
		   			holder.overlayChannelCell.setBackgroundResource(BNResourceManager.getColor("C_Transparent"));
		   		}
	   		}
	   		else{
	   			holder.channelName.setTextColor(appDelegate.getResources().getColor(BNResourceManager.getColor("C_Orange1")));
	   			holder.overlayChannelCell.setBackgroundResource(BNResourceManager.getColor("C_Transparent"));
	   		}
	   			
	   		holder.channelName.setText(getItem(position).getName()); 	

			return convertView; 
			
		}  
	}  

    public void setTimerTask() {
		tivitTimerTask = new TimerTask() {
	   		public void run() {
	   			mParentActivity.runOnUiThread(new Runnable() {
	   				public void run() {
	   					// Skips ticks queued before removePlayerEventHandler nulled the task.
	   					if(tivitTimerTask != null){
	   						
	   						playerScreenUIUpdater();
	   					} 
	   				} 
	   			});
	   		} 
			@Override
			public boolean cancel() {
				return super.cancel();
			}
	   	}; 
	}

    /**
     * Background loop that requests EPG data for each queued service id and then sleeps for
     * interval milliseconds.
     */
    public class EpgUpdaterThread extends Thread {
    	public long interval;
    	public boolean done;

    	public EpgUpdaterThread(long interval) {
    		this.interval = interval;
    	}

    	@Override
    	public void run() {
    		BNLogger.w("DEBUG", "EpgUpdaterThread/START");
    		// Exits on done, on a pending interrupt, or when a sleep is interrupted.
    		while (!done) {
    			if (Thread.interrupted()) {
    				break;
    			}
        		try {
        			this.update();
        			Thread.sleep(this.interval);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    				break;
    			}
    		}
    		BNLogger.w("DEBUG", "EpgUpdaterThread/DONE");
    	}

    	public void update() throws InterruptedException {
    		while (serviceIdQueue.size() > 0) {
    			// Failures are logged per id, and the flag is set anyway so the UI tick refreshes.
    			final int serviceId = serviceIdQueue.remove();
    			try {
    				BNLogger.w("DEBUG", "SERVICE ID : %d", serviceId);
    				if (!appDelegate.retrieveEpgProgramListByService(serviceId)) {
    					BNLogger.e(TAG, "{SERVICE ID: %d} retrieving epg program list was failed.", serviceId);
    				}
    			} catch (Exception e) {
    				BNLogger.e("DEBUG", "retrieveEpgProgramList/ERROR:%s", e);
    			}
    			epgProgramInfoUpdated = true;

    			// Pauses 500 ms between lookups; an interrupt here ends the thread through run.
    			Thread.sleep(500);
    		}
    	}
    }

	/**
	 * One-second tick on the UI thread: first the screen-size button state, then for channels the
	 * record button, recording status, automatic splits and EPG refresh.
	 */
	public void playerScreenUIUpdater() {
	    TvnbEpgProgram epgProgram;

	    boolean bUiChanged = false;
	    
        // Edit mode always disables the button; outside fullscreen it is enabled only while a file
        // or channel index is selected.
        if (appDelegate.isEditMode() == true)
        {
	        overlayScreenSizeChangeBtn.setEnabled(false);
	        overlayScreenSizeChangeBtn.setImageResource(BNResourceManager.getDrawable("btn_fullscreen_d"));
        }
	    else if ((appDelegate.isEditMode() == false)
	            && (appDelegate.getSelectedPlayType() == AppDelegate.FILE_TAB_SELECTED)
				&& (mParentActivity.isFullscreen() == false) )
		{
			if ( appDelegate.getCurrentFlIndex() < 0 )
			{
				overlayScreenSizeChangeBtn.setEnabled(false);
				overlayScreenSizeChangeBtn.setImageResource(BNResourceManager.getDrawable("btn_fullscreen_d"));
				
				bUiChanged = true;
			}
			else 
			{
				if ( overlayScreenSizeChangeBtn.isEnabled() == false )
				{
					overlayScreenSizeChangeBtn.setEnabled(true);
					overlayScreenSizeChangeBtn.setImageResource(BNResourceManager.getDrawable("full_screen_button"));
	
					bUiChanged = true;
				}
			}
			
		}
		else if ((appDelegate.isEditMode() == false)
		        && (appDelegate.getSelectedPlayType() != AppDelegate.FILE_TAB_SELECTED)
				&& (mParentActivity.isFullscreen() == false) )
		{
			if ( appDelegate.getCurrentChIndex() < 0 )
			{
				overlayScreenSizeChangeBtn.setEnabled(false);
				overlayScreenSizeChangeBtn.setImageResource(BNResourceManager.getDrawable("btn_fullscreen_d"));
				
				bUiChanged = true;
			}
			else 
			{
				if ( overlayScreenSizeChangeBtn.isEnabled() == false )
				{
					overlayScreenSizeChangeBtn.setEnabled(true);
					overlayScreenSizeChangeBtn.setImageResource(BNResourceManager.getDrawable("full_screen_button"));
	
					bUiChanged = true;
				}
			}
			
		}

		// A change re-applies the auto-rotation rule, which may disable the button again on
		// handsets.
		if (bUiChanged == true)
		{
        	setScreenSizeChangeButtonByAutoRotationSettings();
        }

	    if (appDelegate.getSelectedPlayType() != AppDelegate.FILE_TAB_SELECTED)
		{
			boolean needUIUpdate = false;
			
		    // Counts ticks since the last EPG refresh.
		    ++epgUpdateTime;

			// Skipped while buffering or while the device is not connected.
			if ((bPreparingPlay == false) && (appDelegate.isDeviceNotconnect() == false))
			{
				
		        // A zero air time from the last tick means no broadcast time yet, so the record
		        // button shows its idle image.
		        if ((currentAirTime == 0) && (recording == false))
		        {
	            	BNLogger.i(TAG, "RECORD: Change to start_button");
	            	overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("record_start_button"));
	            	globalPlayerState.setRecordingStop();
		        }
		        
		        currentAirTime = appDelegate.getAirTimeMilli(false);

		        // The large-screen embedded player shows program progress, refreshed on every
		        // tick.
		        if ((currentAirTime > 0) && (appDelegate.isLargeScreen(this.getActivity())) && (mParentActivity.isFullscreen() == false)) {
			        epgProgram = appDelegate.getCurrentEpgProgram(appDelegate.getCurrentChIndex(), appDelegate.getSelectedPlayType());
			        updateIplateAirProgress(epgProgram);
		        }

				// While recording, the time label and periodic saves are updated and the
				// program-end split is checked.
				if (recording == true) {
					updateRecordingStatus();

					updateEpgRecording();
				} else if (isEnableRecord_Signal == true
						&& appDelegate.isEditMode() == false) {
					// With signal and outside edit mode, the record button is enabled; otherwise
					// it is disabled.
					overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("record_start_button"));
					globalPlayerState.setRecordingStop();
					if( overlayRecordBtn.isEnabled() == false ) {
						overlayRecordBtn.setEnabled(true);
						globalPlayerState.setEnableRecordButton(true);
					}
				} else {
					if( overlayRecordBtn.isEnabled() ) {
						overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("btn_rec_d"));
						overlayRecordBtn.setEnabled(false);
						globalPlayerState.setEnableRecordButton(false);
					}
				}
				
				if (currentAirTime == 0) {
					lastAirTimeMilli = currentAirTime;
				}
				else {
					lastAirTimeMilli = currentAirTime;

					// in fullscreen, refresh the EPG only while the update interval is still short
					if ((UI_UPDATE_INTERVAL < 10) || (mParentActivity.isFullscreen() == false)) {
						// Back-off example: a refresh after 2 ticks raises the interval to 3, the
						// next needs 3 ticks and raises it to 4, up to 30; in fullscreen refreshes
						// stop once the interval reaches 10.
						if ((epgProgramInfoUpdated || channelInfoUpdated) && (epgUpdateTime >= UI_UPDATE_INTERVAL)) {
							epgProgramInfoUpdated = false;
							channelInfoUpdated = false;

							needUIUpdate = true;
							epgUpdateTime = 0;
							if (UI_UPDATE_INTERVAL < 30) {
								++UI_UPDATE_INTERVAL;
							}
						}

						// Also refreshes when the shown program has ended; nProgramFinishTime
						// starts at -1, so the first tick with air time always refreshes.
						if (nProgramFinishTime < appDelegate.getAirTimeMilli(true)) {
							BNLogger.i(TAG, "FINISH  TIME: %d", nProgramFinishTime);
							BNLogger.i(TAG, "CURRENT TIME: %d", appDelegate.getAirTimeMilli(true));
							needUIUpdate = true;
						}

						if ( needUIUpdate ) {
							updateUIEpg();
						}
					}
				}
			}
	    }
	}
	private TextView text_overlayChannelTitle;
	private TextView text_overlayProgramTitle;
	private TextView text_overlayProgramDateTime;
	/**
	 * Set by startFilePlay and cleared by markBufferingEnded once the seek bar is set up.
	 */
	private boolean isInitFilePlay;
    /**
     * Message what used by the file poll and the info poll.
     */
    private static final int POLL = 0;

    // 핸들러 모음
    private Handler removeOSDMsg = new Handler() { 
    	public void handleMessage(Message msg) {
    		hideOSD();
    		setRecordTextAreaPosition(DEFAULT_RECORD_TIME_POSITION);
    	}
    };
    private Handler handleFileModeMsg = new Handler() {
    	public void handleMessage(Message msg) {
            // The engine reports seconds; the bar and label use milliseconds, and 0 is skipped so
            // the bar is not reset at the start.
            long pos = engine.getPositionFilePlay();
            if (pos > 0) {
            	seek_bar.setProgress((int)(pos*1000));
                overlay_file_current_time.setText(Util.getDurationHMSString(pos*1000));
                globalPlayerState.setFilePlayProgress(seek_bar.getProgress());
                globalPlayerState.setStartTime(overlay_file_current_time.getText());
            }
    		// Schedules itself again after 1 second until handleFileModeStop removes it.
    		handleFileModeStart();
    	}
    };
    private Handler handler_TuneTimeout = new Handler() {
    	public void handleMessage(Message msg) {
    		// Channel: stop playback, or offer to stop recording, and show weak signal. File: stop
    		// the file and show the failed state.
    		if (appDelegate.isAirPlaymode() == true) {
                stopPlay(false);
            	markBufferingFailed();
    		}
    		else {
    			if (false == engine.stopFilePlay()) {
        			BNLogger.e(TAG, "cannot stopFilePlay()");
            	}
    			setFailFilePlayInfo();
    		}
    	}
    };

    private Handler getInfohandler = new Handler() {
    	public void handleMessage(Message msg) {
    		// File mode has no device to poll, so it only reschedules.
    		if(appDelegate.isSBMain() == false){
    			getInfohandler.sendEmptyMessageDelayed(POLL, GET_INFO_TIME_CYCLE);
    			return;
    		}
    		int level;
        	String res;
        	int res_;
        	// Device battery is read only for the EU_DVBT_WIFI package; a value outside 0..100
        	// skips the signal reading too and reschedules.
        	if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI) {
            	level  = engine.getBatteryLevel();
            	if (level >= 0 && level <= 100) {
            		// Tens digit of the level as a two-character suffix: 57 gives 05 and 100 gives
            		// 10.
            		res_ = level/10;
            		if(res_ < 10) res = "0"+res_;
            		else res = Integer.toString(res_);

            		String batteryLevel = getString(BNResourceManager.getString("caption_battery_level"));
            		String batteryCharging = getString(BNResourceManager.getString("caption_charging"));
            		if (appDelegate.isIplugDevice() == false) {
            			// The icon and notification change only when the charge state or level
            			// changed; iplug devices skip the display.
            			if (((currentBatteryCharging != engine.isBatteryCharging()) || (currentBatteryLevel != level))) {
            				if (engine.isBatteryCharging()) {
	    					overlayTvBattery.setImageResource(BNResourceManager.getDrawable("battery_tv_charge_"+res));
	    					startNotification(BATTERY_NOTIFICATION, BNResourceManager.getDrawable("notify_battery_tv_charge_"+res), batteryLevel, batteryLevel + ": " + batteryCharging);
            				} else {
	    					overlayTvBattery.setImageResource(BNResourceManager.getDrawable("battery_tv_"+res));
	    					startNotification(BATTERY_NOTIFICATION, BNResourceManager.getDrawable("notify_battery_tv_"+res), batteryLevel, batteryLevel + ": " + (level < 0 ? 0 : level));
            				}
            			}
            		}
            		currentBatteryCharging = engine.isBatteryCharging();
            		currentBatteryLevel = level;
            	} else {
            		getInfohandler.sendEmptyMessageDelayed(POLL, GET_INFO_TIME_CYCLE);
            		return;
            	}
    		}
    		
        	// Signal buckets: 81..100 gives 5, 61..80 gives 4, 41..60 gives 3, 21..40 gives 2,
        	// 1..20 gives 1, 0 gives 0; for example 45 gives 3.
        	level  = engine.getSignalStrength();
        	if (level >= 0 && level <= 100) {
        		if(level > 80) res_ = 5;
        		else if(level > 60) res_ = 4;
        		else if(level > 40) res_ = 3;
        		else if(level > 20) res_ = 2;
        		else if(level > 0) res_ = 1;
        		else res_ = 0;

        		if (overlayTvSignal != null) {
        			overlayTvSignal.setImageResource(BNResourceManager.getDrawable("signal_"+res_));
        		}
        		
        		// A notification is posted only when the raw level changes.
        		if(currentSignal != level) {
        			String s = getString(BNResourceManager.getString("caption_signal_level"));
        			startNotification(SIGNAL_NOTIFICATION, BNResourceManager.getDrawable("notify_signal_tv_0"+res_), s, s + ": " + (level < 0 ? 0 : level));
        		}
        		currentSignal = level;
        	}
        	// Polls again after 5 seconds.
        	getInfohandler.sendEmptyMessageDelayed(POLL, GET_INFO_TIME_CYCLE);
    	}

    };
    private Handler QASupportMsg = new Handler(){
    	public void handleMessage(Message msg) {
    		if(QASupportStrTitle == null)
    			QASupportStrTitle = new StringBuffer();
    		else
    			QASupportStrTitle.setLength(0);
    		
    		if(QASupportStrValue == null)
    			QASupportStrValue = new StringBuffer();
    		else
    			QASupportStrValue.setLength(0);
    		
    		QASupportStrTitle.append("INB\n");
    		QASupportStrTitle.append("SNR\n");
    		QASupportStrTitle.append("BER\n");
    		QASupportStrTitle.append("EV \n");
    		QASupportStrTitle.append("PV \n");
    		QASupportStrTitle.append("BUF");
    		
    		
    		// Six value rows match the six title rows line by line.
    		QASupportStrValue.append(" : " + engine.getInbandPower() + "dBm\n");
    		QASupportStrValue.append(" : " + engine.getSNR() + "dB\n");
    		QASupportStrValue.append(" : " + engine.getBER() + "\n");
    		QASupportStrValue.append(" : " + appDelegate.engineNativeVersion + "\n");
    		QASupportStrValue.append(" : " + appDelegate.playerVersion + "\n");
    		QASupportStrValue.append(" : " + engine.getBufferedBytes() + "%");
    		
    		text_QASupportAreaTitle.setText(QASupportStrTitle.toString());
    		text_QASupportAreaValue.setText(QASupportStrValue.toString());
    		
    		// Repeats every second until removeMessages in removePlayerEventHandler or
    		// addPlayEventHandler.
    		QASupportMsg.sendEmptyMessageDelayed(0, QASUPPORT_TIME_CYCLE);
    	}
    };
    /**
     * Receives engine events on the UI thread; the numbers are engine message codes named in the
     * case comments.
     */
    private Handler engineHandler = new Handler() { 
    	// Audio or video arrived, so recording is allowed and both the tune timeout and the
    	// weak-signal record timeout are cancelled.
    	private void handle_AVStart() {
            isEnableRecord_Signal = true;
            cancelRecordWeakSignalTimeoutTimer();
            cancelTuneTimeoutTimer();
    	}

		public void handleMessage(Message msg) {
			switch( msg.what){	
			case 1001: { // Receiver.TUNE
				bHdMsgDisplayedForThisChannel = false;
				// arg1 is 1 for a completed tune, 0 for stop or failure; arg2 tells who started it
				// or what failed.
				if(msg.arg1 == 1 ) {
					isAlreadyTuned = true;
					// Tunes started by the engine itself are not played again here.
					if(msg.arg2 == 1 ) { //by engine
						BNLogger.w(TAG, "Recv TUNE but not initiated by app. engine self oper. ignore it");						
					}
					else { //by app
						BNLogger.v(TAG, "#### BRENGINE - T1Message.Receiver.TUNE #### tune success");
						if (false == engine.play()) {
							BNLogger.e(TAG, "engine play failed");
						}
						// Commits the channel chosen in startPlay now that its tune succeeded.
						if (pendingChIndex != -1) {
		                    appDelegate.setCurrentChInfo(pendingChIndex);
		                    pendingChIndex = -1;
		                } 
						appDelegate.clearAirTimeDiffObtainFlag();
	                }
				}
				else if(msg.arg1 == 0 ){
					// A finished stop retunes only if startPlay left a pending channel; this is
					// how a channel change continues after engineStop.
					if(msg.arg2 == 0 ) {
						BNLogger.v(TAG, "#### BRENGINE - T1Message.Receiver.TUNE #### tune stop");
						if(pendingChIndex >= 0) {
							tuneChannel();
						}
					}
					else if(msg.arg2 == 1 ) {
						BNLogger.v(TAG, "#### BRENGINE - T1Message.Receiver.TUNE #### Re tune Failed");
					} else if (msg.arg2 == -603) {
						BNLogger.v(TAG, "#### BRENGINE - T1Message.Receiver.TUNE #### -603");
						
						// Result -603 retries with a new timeout; the tenth in a row gives up and
						// shows weak signal.
						if(++tryToTuneCount == 10){
							cancelTuneTimeoutTimer();
							markBufferingFailed();
							tryToTuneCount = 0;
						}
						else{
							postTuneTimeoutTimerStart();
							tuneChannel();
						}
						isEnableRecord_Signal = false;
					} else {
						// Any other result fails the tune at once.
						BNLogger.v(TAG, "#### BRENGINE - T1Message.Receiver.TUNE ####" + msg.arg2);
						cancelTuneTimeoutTimer();

						mParentActivity.runOnUiThread(new Runnable() {
							public void run() {
								markBufferingFailed();
								isEnableRecord_Signal = false;
							}
						});
					}
				}
				break;
			} 
			case 1002: { // Receiver.RECEIVE_DATA
				// Non-zero arg1 means data arrived for the current tune.
				if( msg.arg1 != 0 ) {  
					BNLogger.v(TAG, "#### BRENGINE - T1Message.Receiver.RECEIVE_DATA #### ");
					dataReceive = true;
					if (dataReceive && surfaceReceive && appDelegate.isAirPlaymode()) {
						setBottomBarVisible(true);
					}
				}
				break;
			} 
			case 1200: { // Decoder.VIDEO_RES_CHANGED
				BNLogger.v(TAG, "#### BRENGINE - T1Message.Decoder.VIDEO_RES_CHANGED ####");

                // arg1 and arg2 carry the decoded width and height.
                videoScreenSizeFromEngineWidth = msg.arg1;
                videoScreenSizeFromEngineHeight = msg.arg2;
                
                boolean isHDDecoderOn = appDelegate.getHardwareCodecMode();
				// Live video at least 720 lines high without the hardware decoder triggers the HD
				// warning once per channel.
				if (isFilePlaying == false && videoScreenSizeFromEngineHeight >= 720 && isHDDecoderOn == false) {
					if(bHdMsgDisplayedForThisChannel == false) {
						bHdMsgDisplayedForThisChannel = true;
						checkHDChannelPlay();
					}
				}
				
                // Handsets resize immediately; on large screens the size comes from setScreenSize
                // calls driven by layout.
                if ((appDelegate.isLargeScreen(MoviePlayerFragment.this.getActivity())) == false ) {
                    setScreenSize(appDelegate.getScreenOrientation());
                }
				break;
			} 
			case 1201: { // Decoder.AUDIO_STARTED
				BNLogger.v(TAG, "#### BRENGINE - T1Message.Decoder.AUDIO_STARTED ####");
					// Ignored until the tune has been sent; the audio-only view is shown after
					// markBufferingEnded has cleared the splash.
					if(tuningProc == false) {
						markBufferingEnded();
                        Util.setViewVisibility(mAudioOnlyView, View.VISIBLE);
						
					    handle_AVStart();
					}
				break;
			} 
			case 1202: { // Decoder.AUDIO_STOPPED
				BNLogger.v(TAG, "#### BRENGINE - T1Message.Decoder.AUDIO_STOPPED ####");
	             // Losing audio on a channel blocks recording and, while recording, starts the
	             // 30-second stop timer; in file mode it means the file ended.
	             if (appDelegate.isAirPlaymode() == true ) {
					isEnableRecord_Signal = false;
					// A recording waits 30 s for the signal to come back.
					if (recording) postRecordWeakSignalTimeoutTimerStart();
	             }
	             else
	             {
	            	 finishRecordedFilePlay();
	             }
				break;
			} 
			case 1203: { // Decoder.VIDEO_STARTED
				BNLogger.v(TAG, "#### BRENGINE - T1Message.Decoder.VIDEO_STARTED ####");

					if(tuningProc == false) {
					    markBufferingEnded();
	
					    handle_AVStart();
						// Video starting resets the EPG refresh back-off.
						UI_UPDATE_INTERVAL = 2;
					}
				break;
			} 
			case 1204: { // Decoder.VIDEO_STOPPED
				BNLogger.v(TAG, "#### BRENGINE - T1Message.Decoder.VIDEO_STOPPED ####");
	             if (appDelegate.isAirPlaymode() == true) {
                 	isEnableRecord_Signal = false;
                 	if (recording) postRecordWeakSignalTimeoutTimerStart();
	             }
	             else
	             {
	            	 finishRecordedFilePlay();
	             }
				break;
			} 
			// Surface arrival; together with data it brings back the bottom bar in air mode.
			case 1205: { // Receiver.SURFACE_CHANGED
				BNLogger.v(TAG, "#### BRENGINE - T1Message.Receiver.SURFACE_CHANGED #### ");
				surfaceReceive = true;
				if (dataReceive && surfaceReceive && appDelegate.isAirPlaymode()) {
					setBottomBarVisible(true);
				}
				break;
			} 
            case 2002: // channel update
                channelInfoUpdated = true;
                break;
			case 2007: { // Demux.PMT_UPDATED
				BNLogger.v(TAG, "#### BRENGINE - T1Message.Demux.PMT_UPDATED ####");
				break;
			}
			case 2008: { // Demux.EIT_UPDATED
				int serviceId = msg.arg1;
				BNLogger.w("DEBUG", "EIT_UPDATED/%d", serviceId);
				// Queues the service for an EPG lookup on the worker thread.
				requestEPGUpdate(serviceId);
				break;
			} 
            case 4000: // STORAGE_LACK
            	BNLogger.i(TAG, "BRENGINE - STORAGE_LACK Message");
            	// Out of storage while recording: the recording is stopped and the dialog tells
            	// whether it was kept.
            	if (recording) {
            		if (stopRecord() == true) {
            			showStorageShortAndRecordSuccessDlg();
            		} else {
            			showStorageShortAndRecordFailDlg();
            		}
            	}
                break;
        
            // Size limit reached: the channel recording stops and the user is told.
            case 4001: // FILE_TOO_LARGE
            	BNLogger.i(TAG, "BRENGINE - FILE_TOO_LARGE Message");
            	if ((appDelegate.isAirPlaymode() == true) && (recording == true)) {
            		stopRecord();
            		showFileTooLargeDlg();
            	}
            	break;
			default:
				break;
			}
		}
	};

	private BroadcastReceiver mIntentFilterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            // Phone battery icon uses the same tens-digit suffix as the device battery, with a
            // charging variant.
            if(action.equals(Intent.ACTION_BATTERY_CHANGED)){
                int level = intent.getIntExtra("level",0);
                int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
                final int STATUS_BATTERY_PHONE_LEVEL = 10; 
                String res;
                int res_;
                
            	if (level >=0 && level <= 100)
            	{
            		res_ = level / STATUS_BATTERY_PHONE_LEVEL;
            		if(res_ < 10) res = "0"+res_;
            		else res = Integer.toString(res_);
            		
            		if(status == BatteryManager.BATTERY_STATUS_CHARGING){
            	        overlayPhoneBattery.setImageResource(BNResourceManager.getDrawable("battery_phone_charge_"+res));
        			}
                	else{
                        overlayPhoneBattery.setImageResource(BNResourceManager.getDrawable("battery_phone_"+res));
                	}
            	}
            }
            else if (action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            	// Any time tick, time change or zone change redraws the clock; the Wi-Fi actions
            	// in the filter are not handled here.
            	displayCurrentTime();
            }
        }
    };
    
    private Handler handler_RecordWeakSignalTimeout = new Handler() { 
    	public void handleMessage(android.os.Message msg) { 
    		// Runs 30 seconds after signal loss while recording; the message shows how long the
    		// recording ran.
    		if (recording == true) {
				 BNLogger.e(TAG, "#@#@#@#@#@#@#@#@#@# Recording Week-Signal timeout by app level timer @#@#@#@#@#@#@#@#@#@#@#@#@#");
				 stopRecord();	
				 showWeakSignalRecordStopDlg(System.currentTimeMillis() - recordStartTime);
            }
    	}
	};
    
	/**
	 * Undoes registerInfoReceiver, including the device info polling.
	 */
	public void unRegisterInfoReceiver(){
		mParentActivity.unregisterReceiver(mIntentFilterReceiver);
		getInfohandler.removeMessages(POLL);
	}
	
	public void registerInfoReceiver(){
		mParentActivity.registerReceiver(mIntentFilterReceiver, mIntentFilter);
		getInfohandler.sendEmptyMessageDelayed(POLL, 0);
	}
	
    public void startNotification(int nid, int icon, String title, String text){
    	mParentActivity.startNotify(nid, icon, title, text);
    }
    public void stopNotification(int nid){
    	mParentActivity.stopNotify(nid);
    }

	/**
	 * Steps to the next mode and wraps: ASPECT_FIT goes to SCREEN_FIT, SCREEN_FIT goes back to
	 * ASPECT_FIT.
	 */
	public void toggleSizeMode() {
		int count = SIZE_MODE.values().length;
		int current = sizeMode.ordinal();
		setSizeMode(SIZE_MODE.values()[(current + 1) % count]);
	}
	
	public void setSizeMode(SIZE_MODE mode) {
		sizeMode = mode;
		// Disabling around setChecked makes the listener's isEnabled check ignore this
		// programmatic change.
		overlaySizeModeButton.setEnabled(false);
		overlaySizeModeButton.setChecked(sizeMode == SIZE_MODE.SCREEN_FIT);
		overlaySizeModeButton.setEnabled(true);
		
		// Resizes at once and stores the mode for the next start.
		setScreenSize(mParentScreen.getWidth(), mParentScreen.getHeight());
		mParentActivity.saveSizeMode(sizeMode);
		mParentActivity.refreshActionBar();
	}

	public void updateUIEpg() {
        
        TvnbEpgProgram epgProgram = appDelegate.getCurrentEpgProgram(appDelegate.getCurrentChIndex(), appDelegate.getSelectedPlayType());
        // With no program, the old text and finish time stay; the iplate is still cleared below.
        if (epgProgram != null) {
			text_overlayProgramTitle.setText(epgProgram.getName());
			text_overlayProgramDateTime.setText( epgProgram.getStartTimeHHMMStr()
			 + "~" + epgProgram.getEndTimeHHMMStr());
			// The next UI tick after this time refreshes the EPG again.
			nProgramFinishTime = epgProgram.getEndTimeInMilli();
        }

		updateIplate(epgProgram);
        
        mParentActivity.reloadData();
        mParentActivity.getMContentView().getChannelListFragment().updateDisplay(appDelegate.getSelectedPlayType());
    }
	
    /* *********************************************************
     *  Record Functionality
     * *********************************************************/

	private void setRecordTextAreaPosition(int type)
	{
	    // The default sits at the top; the moved position is padded down by the height of the OSD
	    // top bar so the time stays visible under it.
	    if (type == DEFAULT_RECORD_TIME_POSITION)
	    {
	    	overlay_recored_time_area.setPadding(0, 0, 0, 0);
	    }
	    else 
	    {
	    	overlay_recored_time_area.setPadding(0, overlayInfoAreaTop.getHeight(), 0, 0);
	    }   
	}
	
	/**
	 * Used after a failed prepare or start: not recording, no program, and the start time reset.
	 */
	private void clearRecordVariables() {
		recordStartTime = System.currentTimeMillis();
		currentRecordProgram = null;
		recording = false;
	}
	
	private void updateEpgRecording()
	{
        // Without a known finish time, every tick tries to find a program to bound the recording.
        if ( nRecordFinishTime < 0)
        {
        	scheduleRecord();
        }
        else {
	        // Once air time passes the finish time, the next file is prepared and the recording
	        // restarted in the same tick; startRecord then schedules the next finish time.
	        if (nRecordFinishTime < (appDelegate.getAirTimeMilli(true) + 3))
	        {
                bRecordPrepared = prepareRecord();
	        }
	        
	        if (nRecordFinishTime < appDelegate.getAirTimeMilli(true))
	        {
	            restartRecord();
	        }
        }
	}
	
	private boolean prepareRecord() {

		boolean success = false;
		// Builds the next file's entry from the current air time and asks the engine to prepare
		// it.
		long currentAirTime_for_record = appDelegate.getAirTimeMilli(false);
        nextRecordProgram = appDelegate.buildNewFileProgram(currentAirTime_for_record);
        BNLogger.i(TAG, "RECORD: PrepareString: " + appDelegate.composeRecordingFilePrepareString(nextRecordProgram));

		if (false == engine.prepareRecord(appDelegate.composeRecordingFilePrepareString(nextRecordProgram))) {
			BNLogger.e(TAG, "RECORD: Prepare record failed");
			boolean isError = false;
			T1Error err = new T1Error();
			// Error code 29 from the engine, or a missing record folder, is reported as a storage
			// problem; other failures are only logged.
			if (engine.getLastError(err) && err.errorCode == 29) {
				isError = true;	
			}

			if (!isError && appDelegate.getRecordFileLocation().exists() == false) {
				isError = true;
			}

			if (isError) {
				showStorageShortAndRecordFailDlg();
			}

    		// Any failure leaves the recorder cleared, so the button handler reverts to the start
    		// image.
    		clearRecordVariables();
		} else {
			success = true;
		}

		return success;
	}
	
	private void startRecord() {
        currentRecordProgram = nextRecordProgram;
 
    	// Uses the program that prepareRecord built; a failed start clears all recording state.
    	if (false == engine.startRecord()) {
            BNLogger.e(TAG, "RECORD: Start record failed");
    		clearRecordVariables();
    	} else {
    		bRecordFirstSave = true;
    		// Sets the finish time for the automatic split of this recording.
    		scheduleRecord();
    		
    		// Resets the start time and label before recording is flagged, so the first tick shows
    		// a fresh duration.
    		clearRecordingStatus();
    		Util.setViewVisibility(overlay_recored_time_area, View.VISIBLE);
    		
			recording = true;
			
            AppDelegate.forceMediaScanToPhone(mParentActivity);
    	}
	}
	
	private void restartRecord() {
		if (bRecordPrepared) {
	    	// Marks the split as automatic so a too-short piece is dropped without the too-short
	    	// dialog; the finished file is saved before the next one starts.
	    	bAutoRecordStarted = true;
	    	storeRecordInfo(bRecordFirstSave, true);
        	startRecord();
		}
	}
	
	/*
	 * 사용자나 예외상황에서 녹화를 멈추기 위해 
	 */
	public boolean stopRecord() {
	    // Returns what storeRecordInfo returns: false only for a user-started recording under 10
	    // seconds.
	    engine.stopRecord();
		
	    recording = false;
	    Util.setViewVisibility(overlay_recored_time_area, View.GONE);

        // A visible file list is reloaded so the new or removed recording shows.
        if (appDelegate.getSelectedTabType() == AppDelegate.FILE_TAB_SELECTED) {
        	mParentActivity.getMContentView().getChannelListFragment().reloadData(AppDelegate.FILE_TAB_SELECTED);
        }
		
		return storeRecordInfo(bRecordFirstSave, true);
	}
	
	
	private void scheduleRecord() {

        // Uses the program on air now; a program ending within 10 seconds, counting a 5-second
        // margin, is swapped for the one given by the lookup with 20.
        epgRecordProgram = appDelegate.getCurrentEpgProgram(appDelegate.getCurrentChIndex(), appDelegate.getSelectedPlayType());
        if (epgRecordProgram == null)
        {
            nRecordFinishTime = -1;
        }
        else 
        {
			// Example: a program ending 8000 ms ahead gives 8 + 5 = 13 s, which is long enough;
			// 3000 ms ahead gives 8 s, too short.
			long nRecordSecond = (epgRecordProgram.getEndTimeInMilli() - appDelegate.getAirTimeMilli(true) ) / 1000 + 5;
			BNLogger.i(TAG, "RECORD REMAIN SECOND: %d", nRecordSecond);
			if (nRecordSecond >= MIN_RECORD_SECOND) {
				nRecordFinishTime = epgRecordProgram.getEndTimeInMilli();
			}
			else
			{
	            epgRecordProgram = appDelegate.getCurrentEpgProgram(appDelegate.getCurrentChIndex(), appDelegate.getSelectedPlayType(), 20);
	            if (epgRecordProgram == null) {
	            	nRecordFinishTime = -1;
	            } else {
	            	nRecordFinishTime = epgRecordProgram.getEndTimeInMilli();
	            }
			}
        }
		BNLogger.i(TAG, "RECORD FINISH TIME: " + nRecordFinishTime);
		if (nRecordFinishTime > 0) {
			BNLogger.i(TAG, "RECORD FINISH TIME: " + Util.getDurationHMSString(nRecordFinishTime));
		}
	}
	
	/**
	 * Saves the latest recording info: periodically while recording,
	 * and once more when the recording ends.
	 * Called while recording too, so it must be able to update the entry saved before.
	 */
	private boolean storeRecordInfo(boolean bFirstSave, boolean bFinalSave) {

		// The extra 1000 ms is added before the 10-second check: 9.2 s becomes 10200 and is kept,
		// 8.5 s becomes 9500 and is deleted.
		boolean res;
		BNLogger.i(TAG, "bFirstSave = " + bFirstSave + ", bFinalSave = " + bFinalSave);
		BNLogger.i(TAG, "RECORD: RecordingFile: " + appDelegate.composeRecordingFilePlayString(currentRecordProgram));

		long duration = (System.currentTimeMillis() - recordStartTime) + 1000;

		if (duration < (1000 * MIN_RECORD_SECOND)) {
			BNLogger.i(TAG, "RECORD: duration = " + (duration/1000));

			// A short file is deleted in both cases; only the user-started case returns false so
			// the too-short dialog appears.
			if(bAutoRecordStarted == false) {
				// 녹화중지 버튼에 의한 종료시 "10초이상 녹화된 파일만 저장 가능" Dialog 표시용
				res = false;
			} else {
				res = true;
			}
			appDelegate.deleteRecordedFile(currentRecordProgram);
		} else {
			res = true;

			if (epgRecordProgram == null) {
				// no EPG info for this recording
	        	currentRecordProgram.setEmptyEpg( true );
			} else {
			    // Start time on the air-time clock: air time now minus the time elapsed since
			    // recordStartTime.
			    long nStartTime = appDelegate.getAirTimeMilli(true) - System.currentTimeMillis() + recordStartTime;
				
				currentRecordProgram.setEpgStartTimeMilli( nStartTime );
				currentRecordProgram.setEpgEndTimeMilli ( epgRecordProgram.getEndTimeInMilli() );
				currentRecordProgram.setProgramName( epgRecordProgram.getName() );
				currentRecordProgram.setEmptyEpg ( false );
			}

			currentRecordProgram.setRecordDurationMilli(duration);

			currentRecordProgram.setIsAudioOnly(appDelegate.getCurrentChannel().isAudioOnly());

			// The first save adds the entry at the front; later saves replace the front entry,
			// which this recording is expected to occupy.
			if (bFirstSave == true) {
				if (appDelegate.getRecordFileList()!= null) {
					appDelegate.getRecordFileList().addToFirst(currentRecordProgram);
					bRecordFirstSave = false;
				}
			} else {
				appDelegate.getRecordFileList().replaceFirst(currentRecordProgram);
			}
		}
		
		appDelegate.saveRecordFileList();

		// The final save lets the media scanner index the finished file.
		if (bFinalSave) {
            AppDelegate.forceMediaScanToPhone(mParentActivity, appDelegate.composeRecordingFilepath(currentRecordProgram));
		}

		if (appDelegate.getSelectedTabType() == AppDelegate.FILE_TAB_SELECTED) {
	    	mParentActivity.getMContentView().getChannelListFragment().reloadData(appDelegate.getSelectedTabType());
		}

		return res;
	}
	
	/**
	 * Called every tick while recording: updates the label and saves the entry when the elapsed
	 * seconds hit a multiple of RECORD_SAVE_TERM.
	 */
	public void updateRecordingStatus()
	{
        long duration = System.currentTimeMillis() - recordStartTime;
		if (1000 < duration)
		{
			String str = Util.getDurationHMSString(duration);
			overlay_record_time.setText(str);
			// Integer seconds: at 60.4 s, 60 % 60 is 0 and the entry is saved.
			if (((duration/1000)%RECORD_SAVE_TERM) == 0) {
				storeRecordInfo(bRecordFirstSave, false);
				// After the first periodic save the term becomes 36000000 seconds, so later
				// periodic saves come only at multiples of that.
				RECORD_SAVE_TERM = 36000000;
			}
		}
	}
	
	/**
	 * Zeroes the recording clock and label.
	 */
	public void clearRecordingStatus() {
		BNLogger.FUNCTION_CALL(TAG);
		recordStartTime  = System.currentTimeMillis();
		overlay_record_time.setText("00:00:00");
	}

	private void postRecordWeakSignalTimeoutTimerStart() {
		// Posted only if none is pending, so the 30 seconds count from the first loss.
		if (handler_RecordWeakSignalTimeout.hasMessages(0) == false) {
			handler_RecordWeakSignalTimeout.sendEmptyMessageDelayed(0, NO_SIGNAL_RECORD_STOP_MILLI_SECOND);
		}
	}

	private void cancelRecordWeakSignalTimeoutTimer() {
		handler_RecordWeakSignalTimeout.removeMessages(0);
	}

	/**
	 * Shows the OSD with the record time moved below it for 3 seconds.
	 */
	public void showOSDForAWhile() {
		showOSD();
		setRecordTextAreaPosition(MOVED_RECORD_TIME_POSITION);
		handleRemoveOSDMsgStart();
	}

	public void cancelShowingOSD() {
		handleRemoveOSDMsgStop();
		hideOSD();
		setRecordTextAreaPosition(DEFAULT_RECORD_TIME_POSITION);
	}

    public void showOSD() {
        Util.setViewVisibility(mOverlayInfoView, View.VISIBLE);
        mParentActivity.setSystemBarVisibility(true);
    }

	public void hideOSD() {
	    Util.setViewVisibility(mOverlayInfoView, View.GONE);
	    mParentActivity.setSystemBarVisibility(false);
	    closeMultiLangList();
	}

	/**
	 * Each call restarts the 3-second hide timer, so the OSD stays while the user interacts.
	 */
	private void handleRemoveOSDMsgStart() {
		removeOSDMsg.removeMessages(0);
		removeOSDMsg.sendEmptyMessageDelayed(0, 3000);
	}
	private void handleRemoveOSDMsgStop() {
		removeOSDMsg.removeMessages(0);
	}
	
    /**
     * Next position poll in one second, replacing any pending one.
     */
    public void handleFileModeStart() {
    	handleFileModeMsg.removeMessages(POLL);
    	handleFileModeMsg.sendEmptyMessageDelayed(POLL, 1000);
    }
    
    public void handleFileModeStop() {
    	handleFileModeMsg.removeMessages(POLL);
    }
	
    private void handleRecordingButton() {
    	if(recording){
    		// Stopping a user recording under 10 seconds shows the too-short dialog without
    		// changing playback.
    		if (false == stopRecord()) {
				showTooShortFileDurationDlg(false, null, null, false, false);
    		}
    		overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("record_start_button"));
    		globalPlayerState.setRecordingStop();
    	}else{
    		// A user-started recording, so a too-short stop reports failure.
    		bAutoRecordStarted = false;
    		// The stop image is set first and reverted if the prepare fails.
    		overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("record_stop_button"));
    		globalPlayerState.setRecordingStart();
    		if(false == prepareRecord()){
    			overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("record_start_button"));
    			globalPlayerState.setRecordingStop();
    			return;
    		}
    		
    		startRecord();
    	}
    	handleRemoveOSDMsgStart();
    }
    
    private void handleStartPlayButton() {

		handleRemoveOSDMsgStart();
        FileProgram pgm = appDelegate.getCurrentFile();
       if (pgm != null) {
			// A file that is neither paused nor playing gets a full start from its saved position;
			// a paused one resumes.
			if ((pgm.isPaused()== true || pgm.isPlaying()== true) != true ) {
				startFilePlay(appDelegate.getCurrentFlIndex());
				handleRemoveOSDMsgStart();
			} else {
				resumeRecordedFile();
				appDelegate.saveRecordFileList();
			}
			mParentActivity.getMContentView().getChannelListFragment().updateDisplay(AppDelegate.FILE_TAB_SELECTED);
        } 
    }

    private void handlePauseButton() {

		handleRemoveOSDMsgStart();

		// Progress equal to max means the file ended, so pause is skipped.
		if(seek_bar.getProgress() != seek_bar.getMax()) {
			pauseRecordedFilePlay();
			appDelegate.saveRecordFileList();
		}	
		mParentActivity.getMContentView().getChannelListFragment().updateDisplay(AppDelegate.FILE_TAB_SELECTED);

	}

    /**
     * Dropping the seek bar jumps to the chosen position and saves the list.
     */
    private void handleOnStopTrackingTouch(SeekBar seekBar) {
    	BNLogger.i("DEBUG", "handleOnStopTrackingTouch : %d", seekBar.getProgress());
		jumpToRecordedFilePlay(seekBar.getProgress());
		handleRemoveOSDMsgStart();
		appDelegate.saveRecordFileList();
	}
    private void handleOnStartTrackingTouch(SeekBar seekBar) {
    	BNLogger.i("DEBUG", "handleOnStartTrackingTouch : %d", seekBar.getProgress());
		// Grabbing the seek bar pauses the file, which also stops the position poll.
		pauseRecordedFilePlay();
		handleRemoveOSDMsgStart();
	}
    private void handleOnProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    	// User drags stop the poll and show the dragged time; engine-driven updates pass through.
    	if (fromUser) {
        	handleFileModeStop();
    		overlay_file_current_time.setText(Util.getDurationHMSString(progress));
    		globalPlayerState.setStartTime(overlay_file_current_time.getText());
    	}
	}

	/**
	 * Converts dp to pixels for the current density: 40 dp at density 2 gives 80.
	 */
	public float getDp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

    public int getDp(int dp) {
    	return (int)getDp((float)dp);
    }

    public void updateFileIndex() {
		mParentActivity.runOnUiThread(new Runnable() {
			public void run() {
				mParentActivity.getMContentView().getChannelListFragment().updateFileUiIndex();
			}
		});
	}
    /**
     * Files without EPG show an unknown channel name and empty program text.
     */
    public void updateIplate(FileProgram p) {
    	globalPlayerState.setIplateChannelName(p.isEmptyEpg() ? getString(BNResourceManager.getString("caption_unknown")) : p.getChannelName());
    	globalPlayerState.setIplateProgramName(p.isEmptyEpg() ? "" : p.getProgramName());
    	globalPlayerState.setIplateSynopsis(p.isEmptyEpg() ? "" : p.getDescription());
    }
    public void updateIplate(TvnbEpgProgram p) {
    	globalPlayerState.setIplateProgramName(p != null ? p.getName() : "");
    	globalPlayerState.setIplateSynopsis(p != null ? p.getDescription() : "");
        globalPlayerState.setStartTime(p != null ? p.getStartTimeHHMMStr() : "00:00");
        globalPlayerState.setEndTime(p != null ? p.getEndTimeHHMMStr() : "00:00");
        updateIplateAirProgress(p);
    }
    /**
     * Program length and elapsed air time in milliseconds, both 0 without a program.
     */
    public void updateIplateAirProgress(TvnbEpgProgram p) {
    	globalPlayerState.setIplateAirMax(p != null ? (int)p.getDurationInMilli() : 0);
    	globalPlayerState.setIplateAirProgress(p != null ? (int)(appDelegate.getAirTimeMilli(false)-p.getStartTimeInMilli()) : 0);
    }
    
    ////////////////////////////
    // MultiLang
    ////////////////////////////
    
    public void openMultiLangList() {
		// The list view, its adapter and the click handler are set up on first open only.
		if(multiLangListView == null) {
			multiLangListView = (ListView) mRootView.findViewById(BNResourceManager.getId("multiLangList"));
			// init
			multiLangListView.setAdapter(new MultiLangItemAdapter(mParentActivity, multiLangList));
			
			multiLangListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					int code = multiLangList.get(position);
					// Selecting a language applies it through the activity and hides the OSD.
					mParentActivity.setMultiAudioCode(code, true);
					hideOSD();
				}
			});
		}
		// Languages are read from the engine on each open, so the list matches the current stream.
		multiLangList.clear();
		MultiSoundLangInfo msli = engine.getMultiSoundLangInfo();
		if (msli != null) {
			for (int i = 0; i < msli.mNumberOfLang; i++) {
				multiLangList.add(msli.mLangCodeList[i]);
			}
		}
		// The list width is the widest display name at medium text size plus 72 dp.
		float max = 0;
		for (Integer integer : multiLangList) {
			String enc = MultiAudio.getAudioEnc(integer);
			// measure
			Paint paint = new Paint();
			TypedArray styled = mParentActivity.obtainStyledAttributes(android.R.style.TextAppearance_Medium, new int[] { android.R.attr.textSize });
			paint.setTextSize(styled.getDimensionPixelSize(0, -1));
			String name = MultiAudio.getEncodeDisplayName(mParentActivity, enc);
			float measured = paint.measureText(name);
			BNLogger.w("DEBUG", "[%s] name:%s => %f", enc, name, measured);
			if (measured > max) {
				max = measured;
			}
		}
		
		int[] location = new int[2];
		overlayMultiAudioBtn.getLocationOnScreen(location);
		BNLogger.w("DEBUG", "(%d %d)", location[0], location[1]);
		
		int paddingRight = (location[0] + overlayMultiAudioBtn.getWidth());
		BNLogger.w("DEBUG", "padding : %d", paddingRight);
		

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)multiLangListView.getLayoutParams();
		params.width = (int)max + getDp(72);
		
		((MultiLangItemAdapter)multiLangListView.getAdapter()).notifyDataSetChanged();
		
		// closeMultiLangList hides it again, including when the OSD hides.
		multiLangListView.setVisibility(View.VISIBLE);
    }
    public void closeMultiLangList() {
		if(multiLangListView != null) {
			multiLangListView.setVisibility(View.GONE);
		}
    }
    
    /**
     * Created on first openMultiLangList.
     */
    private ListView multiLangListView;
    
    /**
     * The radio button is checked for the language the engine is using.
     */
    public class MultiLangItemAdapter extends ArrayAdapter<Integer> {
    	private int layout = BNResourceManager.getLayout("listitem_multilang_radio");
    	private LayoutInflater inflater;
    	public MultiLangItemAdapter(Context context, List<Integer> list) {
    		super(context, BNResourceManager.getLayout("listitem_multilang_radio"), list);
    		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View v    = convertView;
            if(v == null){
                v = inflater.inflate(layout, null);
            }
            
            int selectedLangCode = engine.getMultiSoundLang();
            int code = getItem(position);
            
            TextView text = (TextView)v.findViewById(BNResourceManager.getId("text"));
            RadioButton radio = (RadioButton)v.findViewById(BNResourceManager.getId("radio"));

            // the list row handles the click, not the radio button
            radio.setFocusable(false);
            radio.setFocusableInTouchMode(false);
            radio.setClickable(false);
            
            String enc = MultiAudio.getAudioEnc(code);
            
            text.setText(MultiAudio.getEncodeDisplayName(mParentActivity, enc));
            // Compared with the code read from the engine on each row bind.
            radio.setChecked(selectedLangCode == code);

        	return v; 
    	}
    }
    
    /**
     * Language codes shown by the list; cleared and refilled by openMultiLangList.
     */
    private List<Integer> multiLangList = new ArrayList<Integer>();
    
    ////////////////////////////
    // end of Multilang
    ////////////////////////////
    
    ////////////////////////////
    // EPG Updater Thread
    ////////////////////////////
    
    public void requestEPGUpdate(int serviceId) {
    	// A service already waiting is not queued again.
    	if (!serviceIdQueue.contains(serviceId)) {
    		serviceIdQueue.add(serviceId);
    	}
    }
    
    ////////////////////////////
    // end of EPG Updater Thread
    ////////////////////////////

    private AppDelegate.PlayerStateObserver playerStateObserver = new AppDelegate.PlayerStateObserver() {

        // Commands from other views are forwarded to the fragment's own handlers; the state
        // setters below are empty because this fragment only sends that state.
        @Override
        public void handleStartPlayButton() {
            MoviePlayerFragment.this.handleStartPlayButton();
        }

        @Override
        public void handleRecordingButton() {
            MoviePlayerFragment.this.handleRecordingButton();
        }

        @Override
        public void handlePausePlayButton() {
            MoviePlayerFragment.this.handlePauseButton();
        }

        @Override
        public void handleOnStopTrackingTouch(SeekBar seekBar) {
            MoviePlayerFragment.this.handleOnStopTrackingTouch(seekBar);

        }

        @Override
        public void handleOnStartTrackingTouch(SeekBar seekBar) {
            MoviePlayerFragment.this.handleOnStartTrackingTouch(seekBar);
        }

        @Override
        public void handleOnProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            MoviePlayerFragment.this.handleOnProgressChanged(seekBar, progress, fromUser);
        }

		@Override
		public void setVisibilityPlayButton(int visibility) { }

		@Override
		public void setVisibilityPauseButton(int visibility) { }

		@Override
		public void setStartTime(CharSequence charSequence) { }

		@Override
		public void setEndTime(CharSequence charSequence) { }

		@Override
		public void setIplateChannelName(CharSequence name) { }

		@Override
		public void setIplateProgramName(CharSequence name) { }

		@Override
		public void setIplateSynopsis(CharSequence synopsis) { }

		@Override
		public void setIplateAirMax(int progress) { }

		@Override
		public void setIplateAirProgress(int progress) { }

		@Override
		public void setFilePlayProgress(int progress) { }

		@Override
		public void setFilePlayMax(int max) { }

		@Override
		public void setRecordingStop() { }

		@Override
		public void setRecordingStart() { }

		@Override
		public void showAirModeControllers() { }

		@Override
		public void showFileModeControllers() { }

		@Override
		public void setEnableRecordButton(boolean enable) { }
        
    };
}
