/*
 * Holds the process-wide state of a TV tuner app as its application object: the native engine, the
 * scanned channel list split into video and radio lists, the current channel and recorded-file
 * indices, EPG lookups, recording metadata and persisted settings. onCreate reads marker files in
 * a fixed folder to switch logging and modes, then init creates the engine and a call-state
 * listener; initData and reloadData later pull channels from the engine, sort and renumber them,
 * and restore the saved selection. Most setters also write SharedPreferences or the TvnbPreference
 * wrapper, so values survive restarts. Air time is taken once from the engine clock as an offset
 * to the device clock and reused for EPG queries. A nested singleton forwards player UI events to
 * registered observers.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.SeekBar;

import com.valups.brengine.BREngine;
import com.valups.brengine.T1Error;
import com.valups.brengine.channellist.DVBTChannelKey;
import com.valups.brengine.channellist.T1ChannelInfo;
import com.valups.brengine.channellist.T1ChannelListRetriever;
import com.valups.brengine.epg.T1EpgListRetriever;
import com.valups.brengine.epg.T1EventInfo;
import com.valups.brengine.scanlist.T1ScanDataInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import kr.co.brivivex.baristar.BNAppDelegate;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.brengine.BREngineAdapter;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgramList;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbEpgProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.ActivityToFinishListManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.CountryChannelListInfo;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.StringUtil;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.tetheringutil.WifiTetheringWorker;

/**
 * One instance serves the whole process and is created by the platform, which is why it can call
 * getSharedPreferences, startService and bindService on itself. Callers are expected to run init
 * (from onCreate) before anything that touches engine, preference, wifiManager or
 * telephonyManager, since those fields stay null until then.
 */
public class AppDelegate extends BNAppDelegate{

	private static final String TAG = AppDelegate.class.getSimpleName();

	/**
	 * These values double as tab types and play types; getChannelList maps 1 to the video list and
	 * 2 to the radio list and returns null for anything else, FILE_TAB_SELECTED included.
	 */
	public static final int VIDEO_TAB_SELECTED = 1;
	public static final int RADIO_TAB_SELECTED = 2;
	public static final int FILE_TAB_SELECTED = 3;

	/**
	 * Singleton that fans every PlayerStateObserver call out to each registered observer, in
	 * registration order. It implements the same interface, so a caller can drive all player
	 * screens through one object without knowing how many are attached.
	 */
	public static class GlobalPlayerState implements PlayerStateObserver{
		private static final GlobalPlayerState instance = new GlobalPlayerState();
		
		/**
		 * Plain ArrayList with no locking, so registration and dispatch are meant to happen on one
		 * thread; an observer added twice is called twice and needs two unregister calls.
		 */
		private List<PlayerStateObserver> observers = new ArrayList<PlayerStateObserver>();
		
		private GlobalPlayerState(){}
		
		public static GlobalPlayerState getInstance(){
			return instance;
		}
		
		/**
		 * Drops every observer at once, for example when all player screens are being torn down.
		 */
		public void clearObservers(){
			observers.clear();
		}
		
		/**
		 * Observers must not register or unregister from inside a callback: the for-each loops
		 * below would then throw ConcurrentModificationException.
		 */
		public void registerObserver(PlayerStateObserver observer){
			observers.add(observer);
		}
		
		/**
		 * Removes only the first matching entry, compared with equals.
		 */
		public void unregisterObserver(PlayerStateObserver observer){
			observers.remove(observer);
		}
		
		
		/**
		 * Each override below only loops over the observers and forwards its arguments unchanged;
		 * no state is kept here, so a late observer doesn't learn earlier values.
		 */
		@Override
		public void setEnableRecordButton(boolean enable) {
			for(PlayerStateObserver o : observers){
				o.setEnableRecordButton(enable);
			}
		}

		@Override
		public void setRecordingStart() {
			for(PlayerStateObserver o : observers){
				o.setRecordingStart();
			}
		}

		@Override
		public void setRecordingStop() {
			for(PlayerStateObserver o : observers){
				o.setRecordingStop();
			}
		}
		
		@Override
		public void showFileModeControllers() {
			for(PlayerStateObserver o : observers){
				o.showFileModeControllers();
			}
		}

		@Override
		public void showAirModeControllers() {
			for(PlayerStateObserver o : observers){
				o.showAirModeControllers();
			}
		}

		@Override
		public void setFilePlayProgress(int progress) {
			for(PlayerStateObserver o : observers){
				o.setFilePlayProgress(progress);
			}
		}

		@Override
		public void setFilePlayMax(int max) {
			for(PlayerStateObserver o : observers){
				o.setFilePlayMax(max);
			}
		}

		@Override
		public void handleRecordingButton() {
			for(PlayerStateObserver o : observers){
				o.handleRecordingButton();
			}
		}

		@Override
		public void handleStartPlayButton() {
			for(PlayerStateObserver o : observers){
				o.handleStartPlayButton();
			}
		}

		@Override
		public void handlePausePlayButton() {
			for(PlayerStateObserver o : observers){
				o.handlePausePlayButton();
			}
		}

		@Override
		public void setVisibilityPlayButton(int visibility) {
			for(PlayerStateObserver o : observers){
				o.setVisibilityPlayButton(visibility);
			}
		}

		@Override
		public void setVisibilityPauseButton(int visibility) {
			for(PlayerStateObserver o : observers){
				o.setVisibilityPauseButton(visibility);
			}
		}

		@Override
		public void setStartTime(CharSequence text) {
			for(PlayerStateObserver o : observers){
				o.setStartTime(text);
			}
		}

		@Override
		public void setEndTime(CharSequence text) {
			for(PlayerStateObserver o : observers){
				o.setEndTime(text);
			}
		}

		/**
		 * The seek bar instance from the calling screen is passed through as is, so every observer
		 * receives the same widget reference.
		 */
		@Override
		public void handleOnStopTrackingTouch(SeekBar seekBar) {
			for(PlayerStateObserver o : observers){
				o.handleOnStopTrackingTouch(seekBar);
			}
		}

		@Override
		public void handleOnStartTrackingTouch(SeekBar seekBar) {
			for(PlayerStateObserver o : observers){
				o.handleOnStartTrackingTouch(seekBar);
			}
		}
		
		@Override
		public void handleOnProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			for(PlayerStateObserver o : observers){
				o.handleOnProgressChanged(seekBar, progress, fromUser);
			}
		}
		
		@Override
		public void setIplateChannelName(CharSequence text) {
			for(PlayerStateObserver o : observers){
				o.setIplateChannelName(text);
			}
		}

		@Override
		public void setIplateProgramName(CharSequence text) {
			for(PlayerStateObserver o : observers){
				o.setIplateProgramName(text);
			}
		}

		@Override
		public void setIplateSynopsis(CharSequence text) {
			for(PlayerStateObserver o : observers){
				o.setIplateSynopsis(text);
			}
		}

		@Override
		public void setIplateAirMax(int max) {
			for(PlayerStateObserver o : observers){
				o.setIplateAirMax(max);
			}
		}

		@Override
		public void setIplateAirProgress(int progress) {
			for(PlayerStateObserver o : observers){
				o.setIplateAirProgress(progress);
			}
		}
		
	}
	
	/**
	 * Callback set for one player screen: record button state, file versus live controls, file
	 * playback progress and times, seek bar events, and the info plate (channel, program,
	 * synopsis, live progress).
	 */
	public static interface PlayerStateObserver{
		void setEnableRecordButton(boolean enable);
		void setRecordingStart();
		void setRecordingStop();
		void showFileModeControllers();
		void showAirModeControllers();
		void setFilePlayProgress(int progress);
		void setFilePlayMax(int max);
		void handleRecordingButton();
		void handleStartPlayButton();
		void handlePausePlayButton();
		void setVisibilityPlayButton(int visibility);
		void setVisibilityPauseButton(int visibility);
		void setStartTime(CharSequence text);
		void setEndTime(CharSequence text);

		void handleOnStopTrackingTouch(SeekBar seekBar);
		void handleOnStartTrackingTouch(SeekBar seekBar);
		void handleOnProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
		
		void setIplateChannelName(CharSequence text);
		void setIplateProgramName(CharSequence text);
		void setIplateSynopsis(CharSequence text);
		void setIplateAirMax(int max);
		void setIplateAirProgress(int progress);
		
	}
	
	/**
	 * Only the presence of each file under this folder is checked in onCreate; their contents are
	 * never read.
	 */
	private static final String CONFIGURATION_DIR_PATH = "/mnt/sdcard/TivizenAndroidPhoneConfiguration/";
	private static final String CONFIGURATION_APP_LOG_FILE_NAME = "hasAppLog.txt";
	private static final String CONFIGURATION_ENGINE_LOG_TO_FILE_NAME = "hasEngineLogToFile.txt";
	private static final String CONFIGURATION_FILE_MODE_FILE_NAME = "hasFileMode.txt";
	private static final String CONFIGURATION_SIGNAL_FILE_NAME = "hasSignal.txt";
	private static final String CONFIGURATION_EXTERNAL_METADATA_FILE_NAME = "externalMetaData.txt";
	private static final String CONFIGURATION_USE_DVBT2_LOGO = "useDVBT2Logo.txt";
	
	/**
	 * Cable (DVBC) transponder indices live in their own preferences file, separate from satellite
	 * and general settings.
	 */
	private final static String PREF_NAME_DVBC = "pref_dvbc";
	private final static String PREF_KEY_DVBC_INDEX = "pref_key_dvbc_index";
	
	private final static String PREF_KEY_PREVIOUS_DVBC_INDEX = "pref_key_previous_dvbc_index";
	
	/**
	 * Stores the selected satellite index; read in init with a default of 1.
	 */
	private final static String PREF_NAME_SATIP = "pref_satip";
	private final static String PREF_KEY_SATIP_INDEX = "pref_key_satip_index";
	
	/**
	 * General flags: previous country code, abnormal-exit marker, scan-in-progress marker and
	 * hardware decoder state.
	 */
	private final static String PREF_NAME = "pref_appdelegate";
	private final static String PREF_KEY_PREVIOUS_COUNTRY_CODE = "pref_key_previous_country_code";
	private final static String PREF_KEY_ABNORMAL_EXIT = "pref_key_abnormal_exit";
	private final static String PREF_KEY_SCAN_FLAG = "pref_key_scan_flag";
	private final static String PREF_KEY_HARDWARE_DECODER_MODE_STATE = "pref_key_hardware_decoder_mode_state";
	
	/**
	 * Snapshot of the persisted abnormal-exit flag taken in onCreate before the stored flag is
	 * cleared.
	 */
	private boolean abnormallyExit = false;

	/**
	 * True once the engine has reported a usable air time and the offset was stored; cleared by
	 * clearAirTimeDiffObtainFlag so the engine is asked again.
	 */
	private boolean airTimeDiffObtained = false;
	/**
	 * Stays true once any valid offset was computed, so the last offset keeps being used even
	 * after a re-query finds no engine time.
	 */
	private boolean airTimeDiffValid = false;
	/**
	 * Engine air time minus device time, in milliseconds; added to the device clock in
	 * getCurrentAirTime.
	 */
	private long nAirTimeDiff = 0;
	/**
	 * Extra shift in milliseconds added on top of nAirTimeDiff when computing air time.
	 */
	private long airTimeShiftMilli = 0;
	
	/**
	 * Shared engine singleton; init takes a reference with incRefCount and exitProgramNormally
	 * gives it back.
	 */
	private BREngine engine;

    /**
     * channelList holds every retrieved channel, hidden ones included; the video and radio lists
     * are rebuilt from it by createChannelList and leave hidden channels out.
     */
    private List<TvnbChannel> channelList = new ArrayList<TvnbChannel>();
    private List<TvnbChannel> videoChannelList = new ArrayList<TvnbChannel>();
    private List<TvnbChannel> radioChannelList = new ArrayList<TvnbChannel>();
    
	private TvnbPreference preference;

	/**
	 * selectedTabType is the list being browsed, selectedPlayType the one being played; initData
	 * sets them equal, and only the play type is persisted.
	 */
	public int selectedTabType = VIDEO_TAB_SELECTED;
	public int selectedPlayType = VIDEO_TAB_SELECTED;
	public int platformId = -1;
	public String firmwareVersion = "";
	public String engineJavaVersion = "";
	public String engineNativeVersion = "";
	public String playerVersion = "";

	public boolean isHomeNetworkMode;
	public boolean isShownHomeNetworkDialog;
	/**
	 * Optional listener told about edit mode and engine mode changes; null means nobody is told.
	 */
	public UIEventHandler uiEventHandler;

	/**
	 * recordFileList is rebuilt by loadRecordFileList from the metadata file in
	 * recordFileLocation; recordingMetadataFilename names that file inside the folder.
	 */
	protected FileProgramList recordFileList;
	private File recordFileLocation;
	private String recordingMetadataFilename;
	private boolean recordFileOnlyMode = false;
	private int screenOrientation = 1;

	private boolean editMode = false;

	/**
	 * Set by sortBySeqNo when at least one channel in the video or radio list has an LCN other
	 * than 99999.
	 */
	private boolean EXIST_LCN_CHANNEL = false;
	private boolean EXIST_LCN_RADIO = false;
	/**
	 * One-shot switch: when true, the next sortBySeqNo ignores stored sequence numbers and
	 * renumbers, then sets it back to false.
	 */
	private boolean DO_IGNORE_SEQNO_IN_SORTING = false;

	private boolean scanChannelActivityPopup = false;

	private boolean bIsMeron = false;

	private int currentChannelListCheckIndex;

	private boolean isSBMain = true;	

	private boolean isEpgBack = false;

	private boolean isNormallyExit = true;

	private boolean isDeviceNotconnect = false;

	private boolean hasEverPaired = true;

	private boolean isBluetoothMsgShow = true;	

	private boolean isHdChannelMsgShow = true;	

	private boolean isAutoRotate = true;

	private boolean isBackgroundPlayMode = true;

	private boolean isHardwareCodecOn = false;
	
	private boolean isAirPlayMode = true;
	
	private boolean secondaryMode = false;
	
	private boolean recordedFileOnly = false;
	
	private boolean isIplugDevice = false;
	
	private boolean swipeTune = false;
	
	private boolean isCaptionEnable = false;
	////////////////////////////////////////////////////////////////////
	//Static Variable for Checking Activity Process ///////////////////
	////////////////////////////////////////////////////////////////////
	public static int killChecker = 0;
	////////////////////////////////////////////////////////////////////
	private int filePlayStatus = 2;

	/**
	 * volatile because these are written during init and may be read from other threads, such as
	 * the service or EPG threads.
	 */
	private volatile TelephonyManager telephonyManager;
	private volatile WifiTetheringWorker wifiTetheringWorker;
	private volatile WifiManager wifiManager;
	private volatile WifiManager.WifiLock wifiLock;
	
	/**
	 * Does nothing before init has created both the telephony manager and the listener.
	 */
	public void telephonyVolumeControlOn(){
		BNLogger.i("TelephonyControl","call telephonyVolumeControlOn");
		if(null != telephonyManager && null != phoneStateListener){
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	
	public void telephonyVolumeControlOff(){
		BNLogger.i("TelephonyControl","call telephonyVolumeControlOff");
		if(null != telephonyManager && null != phoneStateListener){
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}
	
	/**
	 * Created in init; it mutes the music stream while a call is off hook and unmutes it
	 * afterwards.
	 */
	private PhoneStateListener phoneStateListener;
	
	//----------------------------------------------------------------
	
	private boolean isQASupport = false;
	private boolean isExternalMetadata = false;
	private boolean isDVBT2LogoDisplayMode = false;

	private String previousCS = "";

	/**
	 * Previous indices are kept only in memory; the selected satellite index is persisted, and
	 * transponder indices are re-read from preferences by their getters.
	 */
	private int previousSatelliteIndex = 1;
	private int selectedSatelliteIndex = 1;
	private int previousTransponderIndex = 1;
	private int selectedTransponderIndex = 1;
	//----------------------------------------------------------------

	private String selectedCountryCode;
	private String previousSelectedCountryCode;
	
	//----------------------------------------------------------------
	//tivizenService
	
	private TivizenService tivizenService = null;
	private boolean isTivizenServiceBound = false;
	
	private Constants.PlayMode playMode = Constants.PlayMode.CHANNEL;
	
	//----------------------------------------------------------------
	private ServiceConnection tivizenServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			BNLogger.i(TAG, "[%s]",  new Throwable().getStackTrace()[0].getMethodName());
			tivizenService =null;
		}
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			BNLogger.i(TAG, "[%s]",  new Throwable().getStackTrace()[0].getMethodName());
			// The binder is cast to the service's own binder class, so this only works for an
			// in-process service bound through startTivizenService.
			tivizenService = ((TivizenService.TivizenServiceBinder) service).getService();			
		}
	};
	
	/**
	 * Reflects the flag as stored at the previous shutdown; a key that was never written reads as
	 * true, so a first launch reports an abnormal exit.
	 */
	public boolean wasAbnormallyExited(){
		return this.abnormallyExit;
	}
	
	public File getRecordFileLocation() {
		return recordFileLocation;
	}
	
	public boolean isRecordFileOnlyMode() {
		return recordFileOnlyMode;
	}
	
	public void setRecordFileOnlyMode(boolean val) {
		this.recordFileOnlyMode = val;
	}
	
	public int getScreenOrientation() {
		return screenOrientation;
	}

	public void setScreenOrientation(int screenOrientation) {
		this.screenOrientation = screenOrientation;
	}
	public void setIgnoreSeqno(boolean doIgnore){
		DO_IGNORE_SEQNO_IN_SORTING = doIgnore;
	}
	public boolean isEditMode() {
		return editMode;
	}
	
	public boolean existsChannelLCN() {
		return EXIST_LCN_CHANNEL;
	}
	
	public boolean existsRadioLCN() {
		return EXIST_LCN_RADIO;
	}
	
	/**
	 * Listeners are notified after the field changes, so onEditModeChanged sees the new value
	 * through isEditMode.
	 */
	public void setEditMode(boolean val) {
		this.editMode = val;
		if(this.uiEventHandler != null){
			this.uiEventHandler.onEditModeChanged();
		}
	}
	
	public boolean isScanChannelActivityPopup() {
		return scanChannelActivityPopup;
	}
	
	public void setScanChannelActivityPopup(boolean val) {
		this.scanChannelActivityPopup = val;
	}
	
	public boolean getIsMeron(){
		BNLogger.i(TAG, "IsMeron = " + bIsMeron);
		return this.bIsMeron;
	}

	public void setIsMeron(boolean val){
		BNLogger.i(TAG, "Set IsMeron to " + val);
		this.bIsMeron = val;
	}	
	
	public void setCurrentChannelListCheckIndex(int currentChannelListCheckIndex) {
		this.currentChannelListCheckIndex = currentChannelListCheckIndex;
	}

	public int getCurrentChannelListCheckIndex() {
		return currentChannelListCheckIndex;
	}
	
	public FileProgramList getRecordFileList() {
		return recordFileList;
	}
	
	public boolean isSwipeTune(){
		return swipeTune;
	}
	
	public void setSwipeTune(boolean val) {
		BNLogger.i(TAG,  "setSwipeTune: " + val);
		swipeTune =val;
	}
	
	public void setIsCaptionEnable(boolean isCaptionEnable) {
		this.isCaptionEnable = isCaptionEnable;
	}
	
	public boolean isCaptionEnable() {
		return isCaptionEnable;
	}
	public int getFilePlayStatus(){
		return this.filePlayStatus;
	}
	
	public void setFilePlayStatus( int status ){
		this.filePlayStatus = status;
	}
	

	/**
	 * Order matters: the exit flag is read before it is cleared, marker files are checked before
	 * logging is set up, and init runs last so the engine is created with the chosen unit type or
	 * file mode.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		BNLogger.e("DEBUG", "Kill checker!! %d", killChecker++);
		
		boolean hasAppLogFlag;
		
		// Loading first keeps the previous session's outcome in abnormallyExit; clearing right
		// away means the next start reads false unless setAbnormallyExitFlag is called during this
		// session.
		loadAbnormallyExitFlag();
		unsetAbnormallyExitFlag();
		
		// The same flag switches the error, info, trace and warn logs together below.
		hasAppLogFlag = new File ( CONFIGURATION_DIR_PATH + CONFIGURATION_APP_LOG_FILE_NAME ).exists();
		
		// File mode wins: when the marker exists, the USB unit type check is skipped even for the
		// USB package.
		if(new File(CONFIGURATION_DIR_PATH + CONFIGURATION_FILE_MODE_FILE_NAME).exists()){
			BNLogger.i(TAG, "MODE: FILE MODE");
			BREngineAdapter.switchToFileMode();
		} else if(Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_USB) {
			BNLogger.i(TAG, "MODE: DVBT_USB_GLAD_GM");
			BREngineAdapter.setUnitType(BREngineAdapter.UNIT_TYPE.DVBT_USB_GLAD_GM);
		}
		
		// These three markers only turn on QA signal support, external metadata and the DVB-T2
		// logo; nothing here turns them off again.
		if(new File(CONFIGURATION_DIR_PATH + CONFIGURATION_SIGNAL_FILE_NAME).exists()){
			isQASupport = true;
		}
		
		if(new File(CONFIGURATION_DIR_PATH + CONFIGURATION_EXTERNAL_METADATA_FILE_NAME).exists()){
			isExternalMetadata = true;
		}
		
		if(new File(CONFIGURATION_DIR_PATH + CONFIGURATION_USE_DVBT2_LOGO).exists()){
			isDVBT2LogoDisplayMode = true;
		}
		
		
		// Only an in-memory default; getHardwareCodecMode later reloads the stored value.
		isHardwareCodecOn = false;
		
		BNLogger.setUseErrorLog( hasAppLogFlag );
		BNLogger.setUseInfoLog( hasAppLogFlag );
		BNLogger.setUseTraceLog( hasAppLogFlag );
		BNLogger.setUseWarnLog( hasAppLogFlag );
		
		BNLogger.i(TAG, " ");
		BNLogger.i(TAG, " ");
		BNLogger.i(TAG, " ");
		BNLogger.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		BNLogger.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		BNLogger.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		BNLogger.i(TAG, "#                                                                       #");
		BNLogger.i(TAG, "#                           APPLICATION START                           #");
		BNLogger.i(TAG, "#                                                                       #");
		BNLogger.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		BNLogger.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		BNLogger.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
		BNLogger.i(TAG, " ");
		BNLogger.i(TAG, " ");
		BNLogger.i(TAG, " ");
		
		// init creates the engine, so it must follow the mode and unit type choices made above.
		init();
	}
	
	//---------------------------------------------------------------------------------
	
	private void loadAbnormallyExitFlag(){
		// Default true, so missing preferences count as an abnormal exit.
		this.abnormallyExit = getSharedPreferences(PREF_NAME, 0).getBoolean(PREF_KEY_ABNORMAL_EXIT, true);
	}
	
	/**
	 * commit writes synchronously, so the flag is on disk even if the process is killed right
	 * after.
	 */
	public void setAbnormallyExitFlag(){
		getSharedPreferences(PREF_NAME, 0).edit().putBoolean(PREF_KEY_ABNORMAL_EXIT, true).commit();
	}
	
	public void unsetAbnormallyExitFlag(){
		getSharedPreferences(PREF_NAME, 0).edit().putBoolean(PREF_KEY_ABNORMAL_EXIT, false).commit();
	}
	
	/**
	 * Does nothing unless isNormallyExit is set. Otherwise it clears the abnormal-exit flag, stops
	 * the service, releases the engine reference taken in init, and kills the process. The event
	 * handler is detached on both paths before the kill.
	 */
	public void exitProgramNormally(){
		if(isNormallyExit)
		{
			unsetAbnormallyExitFlag();
			stopTivizenService();
			
			try{
				BNLogger.i(TAG, "[%s]",  new Throwable().getStackTrace()[0].getMethodName());
				engine.decRefCount();
				engine.setEventHandler(null);
				android.os.Process.killProcess(android.os.Process.myPid());
				
			}catch(Exception ex){
				BNLogger.i(TAG, "[%s] %s",  new Throwable().getStackTrace()[0].getMethodName(), ex.toString());
				engine.setEventHandler(null);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			
		}
		
	}
	
	/**
	 * Unlike exitProgramNormally it leaves the exit flag and the engine reference untouched and
	 * closes the screens through ActivityToFinishListManager.
	 */
	public void exitProgramAbnormally(){
		BNLogger.i(TAG, "[%s]",  new Throwable().getStackTrace()[0].getMethodName());
		stopTivizenService();
		ActivityToFinishListManager.CentralizedActivityFinish(0);
		
	}
	//---------------------------------------------------------------------------------
	
	
	
	public TivizenService getTivizenService() {		
		return this.tivizenService;
	}

	
	/**
	 * Starts the service and then binds it, so it keeps running after unbinding until stopService
	 * is called. The wifi lock is taken first for the wifi package only.
	 */
	public void startTivizenService() {		
		
		BNLogger.i(TAG, "[%s]",  new Throwable().getStackTrace()[0].getMethodName());
		
		if( Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI )
			keepWifiOn();
		
		
		Intent intent = new Intent(this, TivizenService.class);
		
		startService(intent);
		
		Intent intentForBinding = new Intent(this, TivizenService.class);
		
		bindService(intentForBinding, tivizenServiceConnection, Context.BIND_AUTO_CREATE);
		
		// Set before onServiceConnected arrives, so stopTivizenService unbinds even if the
		// connection never completed.
		this.isTivizenServiceBound = true;
		
	}//end function	
	
	/**
	 * Releases the wifi lock for the wifi package, stops the service and unbinds only when bound,
	 * because the platform throws IllegalArgumentException when unbinding a connection that isn't
	 * bound.
	 */
	public void stopTivizenService() {		
		
		BNLogger.i(TAG, "[%s]",  new Throwable().getStackTrace()[0].getMethodName());
		
		if( Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI )
			keepWifiOff();
		
		Intent intent = new Intent(this, TivizenService.class);
		
		stopService(intent);
		
		if(this.isTivizenServiceBound){
			unbindService(tivizenServiceConnection);
			this.isTivizenServiceBound = false;
		}
			
		
	}//end function
	
	/**
	 * Needs wifiManager from init. A lock is created only when none exists, so repeated calls keep
	 * the single lock; keepWifiOff releases it and clears the field, letting the next call create
	 * a new one.
	 */
	public void keepWifiOn() {
		BNLogger.i(TAG, "[%s]",  new Throwable().getStackTrace()[0].getMethodName());
		
        // The lock is created as WIFI_MODE_FULL and acquired once; isHeld guards against a second
        // acquire.
        if ( wifiLock == null ){      
        	wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "TivizenWifi");
        	
    		if ( !wifiLock.isHeld() )
    			wifiLock.acquire();
    				
			BNLogger.i(TAG, "[%s] wifiLock=%s",  new Throwable().getStackTrace()[0].getMethodName(), "" + wifiLock);	
        	
        }
        
	}
	
	/**
	 * Safe to call without a prior keepWifiOn: with no lock it only logs.
	 */
	public void keepWifiOff() {
			BNLogger.i(TAG, "[%s]",  new Throwable().getStackTrace()[0].getMethodName());
	       if ( wifiLock != null ) {
				BNLogger.i(TAG, "[%s] wifiLock=%s",  new Throwable().getStackTrace()[0].getMethodName(), "" + wifiLock);	    	   
	           wifiLock.release();
	           wifiLock = null;
	       }
	}
	
	//---------------------------------------------------------------------------------
	public void init() {

		// The preference wrapper must exist before the flags below read from it and before any
		// getter that delegates to it.
		preference = new TvnbPreference(this);
		
		BNLogger.i(TAG, "tvnb preference created");

		isShownHomeNetworkDialog = false;
		isBluetoothMsgShow = preference.isBluetoothMsgShow();
		hasEverPaired = preference.hasEverPaired();
		// incRefCount is paired with decRefCount in exitProgramNormally; jcfgStandard is set
		// before create so the engine starts with the chosen standard.
		engine = BREngine.getInstance();
		engine.incRefCount();
		engine.jcfgStandard = BREngineAdapter.getEngineStandard();
		BNLogger.i(TAG, "\t pref: jcfg standard=%s", engine.jcfgStandard);
		
		engine.create(this);
		
		BNLogger.v(TAG, "#### BRENGINE-CREATE() ####");

		// Defaults to satellite index 1 when nothing was saved.
		this.selectedSatelliteIndex = getSharedPreferences(PREF_NAME_SATIP, 0).getInt(PREF_KEY_SATIP_INDEX, 1);
		
		// Version strings are split on spaces and StringUtil.getLastToken picks the part stored;
		// the full string is only logged.
		String engStringWithVersion = engine.getEngineNativeVersion();
		this.engineNativeVersion = StringUtil.getLastToken(engStringWithVersion.split(" "));
		
		BNLogger.i("@@@@@ ENV", engStringWithVersion);
		
		String playerStringWithVersion = engine.getPlayerVersion();
		this.playerVersion = StringUtil.getLastToken(playerStringWithVersion.split(" "));
				
		
		BNResourceManager.setContext(this);
		BNLogger.i(TAG, "resouce manager init");
		
		// Needed by keepWifiOn; without init that call fails on a null manager.
		wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		
		// mute music playback while a call is active
		phoneStateListener = new PhoneStateListener() {
			// Remembers whether this listener muted the stream, so it only unmutes what it muted
			// itself and doesn't mute twice; a ringing state changes nothing.
			private boolean muted = false;

			public void onCallStateChanged(int state, String incomingNumber) {
				AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
				BNLogger.i("CALL STATE CHANGED","call state [state : " + state + "]");
				
				if (audioManager != null) {
					if (state == TelephonyManager.CALL_STATE_IDLE && muted == true) {
						audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
						muted = false;
					}
					if (state == TelephonyManager.CALL_STATE_OFFHOOK && muted == false) {
						audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
						muted = true;
					}
				}
			}
		};
		
		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		// Listening starts here; telephonyVolumeControlOff stops it with LISTEN_NONE.
		telephonyVolumeControlOn();
	}
	
	public void initPlayer(BREngine brEngine) {
		// 24*60*60*8 is 691200 seconds, eight days of EPG kept by the engine.
		engine.setEpgSaveTerm(24*60*60*8);//8day
        engine.setAACSupport(true);
        engine.setH264Support(true);
        engine.setAC3Support(true);
        engine.setVideoResolutionLimitConfig(2);
        engine.setEnableSnapShot(true);
	}

	/**
	 * Discards the current list and asks the engine up to three times while the result is empty; a
	 * null result (engine failure) leaves the empty list in place. Example: first call null,
	 * second returns 5 channels, so the loop stops after two tries and createChannelList splits
	 * those 5.
	 */
	public void reloadData () {
		BNLogger.i(TAG, "[%s]",  new Throwable().getStackTrace()[0].getMethodName());
		int retryCount = 0;
		// Because the list is reset before retrieving, the EPG refresh inside retrieveChannelList
		// sees an empty channelList on the first pass and is not started.
		channelList = new ArrayList<TvnbChannel>();
		
		if (null != channelList) {
			do {
				BNLogger.i(TAG, "retrieve channel list: retry count=" + retryCount);
				TvnbPreference.ChannelModeType channelMode = preference.getChannelMode();
				List<TvnbChannel> list = retrieveChannelList(channelMode);
				if (null != list) {
					channelList = list;
				}
				retryCount++;
			} while ((channelList.size() == 0) && (retryCount < 3));

			// Rebuilds the video and radio lists and sorts them, which can renumber channels and
			// write them back to the engine.
			this.createChannelList();
		}
	}

	/**
	 * Restores state at startup. When the scan flag shows the app stopped during a scan, the
	 * engine storage is rolled back, the first scan entry's language code becomes the selected
	 * country, channels are reloaded and the flag is cleared.
	 */
	public void initData () {
		BNLogger.i(TAG, "[%s]",  new Throwable().getStackTrace()[0].getMethodName());
		if( getScanFlag() ) {
			BNLogger.w("DEBUG", "Rollback! cause the app was terminated while channel scanning");
			// Rolled back before reading scan data so the count and list reflect the state before
			// the interrupted scan.
			this.engine.rollbackDataStorage();
			int size = this.engine.getNumOfScanData();
			BNLogger.w("DEBUG", "Size of scan data : %d", size);
			
			if( size > 0 ) {
				List<T1ScanDataInfo> list = this.engine.getScanDataList();
				T1ScanDataInfo info = list.get(0);
				String code = StringUtil.smartString(info.mLangCode);
				this.setSelectedCountryCode(code, false);
				this.engine.selectScan(info.mID);
				BNLogger.w("DEBUG", "Restored lang code : %s", code);
				// Removing the previous code makes the read below fall back to the restored
				// selection.
				this.getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit().remove(PREF_KEY_PREVIOUS_COUNTRY_CODE).commit();
			} else {
				// With no scan data left, the stored country is cleared, so getSelectedCountryCode
				// below reads the preference's empty state.
				this.preference.setSelectedCountryCode(null);
			}
			
			this.reloadData();
			
			// Cleared only after the reload, so a crash during recovery triggers recovery again on
			// the next start.
			this.setScanFlag(false);
		}
		
        currentChIndex = preference.getCurrentChIndex();
        selectedPlayType = preference.getSelectedPlayType();
        currentFlIndex = preference.getCurrentFlIndex(); 

       	isHdChannelMsgShow = preference.isHdChannelMsgShow();
       	isAutoRotate = preference.isAutoRotate();
       	isBackgroundPlayMode = preference.isBackgroundPlayMode();
       	 
		this.selectedCountryCode = preference.getSelectedCountryCode();

		SharedPreferences pref = this.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		// Defaults to the current selection and is written back, so the key always exists after
		// this point.
		this.previousSelectedCountryCode = pref.getString(PREF_KEY_PREVIOUS_COUNTRY_CODE, this.selectedCountryCode);
		pref.edit().putString(PREF_KEY_PREVIOUS_COUNTRY_CODE, this.previousSelectedCountryCode).commit();
		
		BNLogger.w("DEBUG", "previousSelectedCountryCode:%s", previousSelectedCountryCode);
		
		selectedTabType = selectedPlayType;
		
		BNLogger.i(TAG, "In initData, selectedTabType = %d", selectedTabType);

		// Starting in file playback means not in the main engine mode and not playing live air.
		if(selectedPlayType == FILE_TAB_SELECTED){
			isSBMain = false;
			isAirPlayMode = false;
		}
		
		// Returns early without touching the current channel when no channels exist; if a lookup
		// throws, the exception is logged and setCurrentChInfo still runs and handles the bad
		// index.
		if (currentChIndex >= 0) {
			try {
				if (channelList.size() == 0) return;
				
				BNLogger.i(TAG, "In initData, Call getChannelList");
				if(this.getChannelList(selectedTabType).size() == 0) {
					return;
				}
			} catch (Exception e) { 
				BNLogger.i(TAG, "channelList is null.");
				e.printStackTrace();
			}
			setCurrentChInfo(currentChIndex);
		}
	}
		
	public BREngine getTvnbEngine() {
		return engine;
	}	
	
	/**
	 * Engine events go to a single handler; registering another replaces it, and
	 * unregisterEngineEventHandler sets it to null.
	 */
	public void registerEngineEventHandler(Handler handler) {
		BNLogger.i(TAG, "#### BRENGINE-SET_EVENT_HANDLER() ####");
		engine.setEventHandler(handler);
	}
	
	public void unregisterEngineEventHandler() {
		BNLogger.i(TAG, "#### BRENGINE-SET_EVENT_HANDLER(NULL) ####");
		engine.setEventHandler(null);
	}
	
	public TvnbPreference getTvnbPreference () {
		return preference;
	}	
	
    public String getLastDeviceSSID() {
    	return preference.getLastDeviceSSID();
    }
    
    public void setLastDeviceSSID(String wifiDeviceSSID) {
    	preference.setLastDeviceSSID(wifiDeviceSSID);
    }
    
    public String getDevicePassword() {
    	return preference.getDevicePassword();
    }
    
    public void setDevicePassword(String devicePassword) {
		preference.setDevicePassword(devicePassword);
    }	
	    
	public Constants.PlayMode getPlayMode(){
		return this.playMode;
	}
	
	public void setPlayMode( Constants.PlayMode playMode ){
		this.playMode = playMode;
	}
	
	public FileProgramList getFileList(){
		return this.recordFileList;
	}
	
	public void setFileList( FileProgramList fileList ){
		this.recordFileList = fileList;
	}
	
	/**
	 * Returns null for an empty or missing list and for any index outside 0..size-1, so callers
	 * must check.
	 */
	public FileProgram getFile( int index ){		
		if( recordFileList == null || recordFileList.size() <=0 )
			return null;
		
		if( index < 0 || index >= recordFileList.size() )
			return null;
		
		return recordFileList.get( index );		
	}
	
	public FileProgram getCurrentFile(){
		return getFile( currentFlIndex );
	}
	
    /**
     * Hidden channels are skipped; audio-only channels go to radio, the rest to video; each list
     * is then sorted on its own.
     */
    public void createChannelList() {
    	videoChannelList.clear();
    	radioChannelList.clear();
    	
    	for (TvnbChannel ch : channelList){
    		BNLogger.i("CHANNEL", "{%s %d}",ch.getName(), ch.getT1ChannelInfo().sequenceNo);
    		if (ch.isHidden()) {
    			continue;
    		}
    		if(ch.isAudioOnly()){
    			radioChannelList.add(ch);
    		}else{
    			videoChannelList.add(ch);
    		}
    	}
    	
    	this.sortBySeqNo(videoChannelList, VIDEO_TAB_SELECTED);    	
    	this.sortBySeqNo(radioChannelList, RADIO_TAB_SELECTED);    	
    }
    	
	/**
	 * Returns the internal list itself, so changes a caller makes affect this class; any type
	 * other than video or radio yields null.
	 */
	public List<TvnbChannel> getChannelList( int type ) {
		List<TvnbChannel> retList = null;
		
		if(type == VIDEO_TAB_SELECTED)
			retList = videoChannelList;
		else if(type == RADIO_TAB_SELECTED)
			retList = radioChannelList;			
		else{
			BNLogger.i(TAG, "NO TAB Selected.");
			retList = null;
		}
	
		return  retList;
	}
	
	/**
	 * Unlike getChannelList it includes hidden channels and copies each channel's hidden state
	 * into its temporary flag, so edits can be made and undone before saveChannelListToEngine
	 * applies them.
	 */
	public List<TvnbChannel> getChannelListForEdit(int type) {
		List<TvnbChannel> retList = new ArrayList<TvnbChannel>();
    	
		if(type == VIDEO_TAB_SELECTED){
			for (TvnbChannel ch : channelList){
				ch.setIsTempHidden( ch.isHidden() );
				if(!ch.isAudioOnly()){
					retList.add(ch);
				}
			}
		}else if(type == RADIO_TAB_SELECTED){
			for (TvnbChannel ch : channelList){
				ch.setIsTempHidden( ch.isHidden() );
				if(ch.isAudioOnly()){
					retList.add(ch);
				}
			}
		}
		
		// Sorting here can renumber the channels and save them to the engine, so orderTemp below
		// takes the numbers after that.
		this.sortBySeqNo( retList, type );
		
		for(TvnbChannel ch : retList)
		{
			BNLogger.w("DEBUG", "channel[ch:%s seq:%d]", ch.getName(), ch.getT1ChannelInfo().sequenceNo);
			// orderTemp is the edit copy of the order; saveChannelListToEngine(true) writes it
			// back to sequenceNo.
			ch.orderTemp = ch.getT1ChannelInfo().sequenceNo;
		}
    	
		return retList;
	}
	
	public void printListDebug( String title, List<TvnbChannel> list ) {
	}
	
	/**
	 * Sorts a video or radio list in place. If the first entry already has a sequence number and
	 * seqno sorting isn't suppressed, channels are ordered by that number, unnumbered ones last.
	 * Otherwise they are ordered by LCN and name when any LCN is set, duplicates are moved to the
	 * end, every channel is renumbered from 1, and the result is written to the engine.
	 */
	public void sortBySeqNo( List<TvnbChannel> list, int type ) {
		BNLogger.w("DEBUG", "sortBySeqNo! list size:%d/type:%d", list.size(), type);
		
		if(list.size() > 0) {
			boolean LCNExists = false;
			
			// Reset first so the flag reflects only this list's contents.
			if(type == VIDEO_TAB_SELECTED)
				this.EXIST_LCN_CHANNEL = false;
			else
				this.EXIST_LCN_RADIO = false;
			
			for(TvnbChannel ch : list)			{
				// An LCN of 99999 doesn't count as set; the loop stops at the first channel with
				// any other value.
				if(ch.getT1ChannelInfo().logicalChannelNumber == 99999)
					continue;
				
				if(type == VIDEO_TAB_SELECTED)
					this.EXIST_LCN_CHANNEL = true;
				else
					this.EXIST_LCN_RADIO = true;
				
				LCNExists = true;
				break;
			}
			
			printListDebug("ORIGINAL", list);
			
			// Only the first entry's number is checked, so a list whose first entry is numbered
			// takes this path even when later entries are 0; SEQ_SORT puts those last.
			if( list.get(0).getT1ChannelInfo().sequenceNo > 0 && DO_IGNORE_SEQNO_IN_SORTING == false ) {
				BNLogger.w("DEBUG", "sort by sequence number:sequence number is assigned");
				Collections.sort(list, SEQ_SORT);
			} else {
				if( LCNExists ) {
					BNLogger.w("DEBUG", "sort by LCN");
					Collections.sort(list, LCN_NAME_SORT);
					printListDebug("LCN & Name SORT", list);
				}
				
				BNLogger.w("DEBUG", "Let channel down signal bad");
				
				// duplicated channels (same LCN and name) keep the strongest signal in place, the rest go to the end
				List<TvnbChannel> listForDownSignalPriority = new ArrayList<TvnbChannel>();
				// Example: [A lcn 1 signal 30, B lcn 1 same name signal 50, C lcn 2]. At i=0, B is
				// stronger, so A is taken out, B moves to slot 0 and its old slot is removed,
				// giving [B, C] with A queued; after the appended queue the list is [B, C, A] and
				// gets numbers 1, 2, 3.
				for( int i = 0 ; i < list.size() - 1 ; i++ ) {					
					TvnbChannel baseChannel = list.get(i);
					int lcn = baseChannel.getT1ChannelInfo().logicalChannelNumber;
					String name = baseChannel.getName();
					
					for( int j = i + 1 ; j < list.size() ; j++ ) {
						TvnbChannel targetChannel = list.get(j);
						
						if( targetChannel.getT1ChannelInfo().logicalChannelNumber == lcn &&
								targetChannel.getName().equalsIgnoreCase(name) ) {
							if( targetChannel.getT1ChannelInfo().signalStrength > baseChannel.getT1ChannelInfo().signalStrength ) {
								// Replacing the base with the stronger duplicate keeps the
								// position, so later duplicates are compared against the strongest
								// seen so far.
								list.remove(i);
								list.add(i, targetChannel);
								// j is decremented after removing so the element that slid into
								// slot j is checked next.
								list.remove(j--);
								listForDownSignalPriority.add(baseChannel);
								baseChannel = targetChannel;
							} else {
								list.remove(j--);
								listForDownSignalPriority.add(targetChannel);
							}
						}
					}					
				}
				
				// Weaker duplicates go after all unique channels, in the order they were found.
				if( listForDownSignalPriority.size() > 0 )
					list.addAll(listForDownSignalPriority);
				
				printListDebug("Duplicated channel ordering", list);		
				
				BNLogger.w("DEBUG", "set sequence number");
				// Sequence numbers start at 1, so a renumbered list always takes the sequence path
				// on the next sort unless seqno sorting is suppressed.
				for( int i = 0 ; i < list.size() ; i++ ) {
					list.get(i).getT1ChannelInfo().sequenceNo = i + 1;
				}
				
				// Clearing here makes the suppress flag apply to a single renumbering only.
				this.DO_IGNORE_SEQNO_IN_SORTING = false;
				
				// Writes the whole channelList, not just this list, so the other tab's numbers are
				// saved too.
				saveChannelListToEngine(false);
			}
		}
	}
	
	/**
	 * Ascending LCN, then name ignoring case; an LCN of 99999 sorts after any smaller LCN.
	 */
	private final Comparator<TvnbChannel> LCN_NAME_SORT = new Comparator<TvnbChannel>() {
		public int compare( TvnbChannel lhs, TvnbChannel rhs ) {
			
			if( lhs.getT1ChannelInfo().logicalChannelNumber > rhs.getT1ChannelInfo().logicalChannelNumber )
				return 1;
			else if( lhs.getT1ChannelInfo().logicalChannelNumber < rhs.getT1ChannelInfo().logicalChannelNumber )
				return -1;
			
			return lhs.getName().compareToIgnoreCase((rhs.getName()));
		}	
	};
	
	/**
	 * Numbers above 0 sort ascending and before channels numbered 0; two channels with 0 compare
	 * equal and keep their order, since Collections.sort is stable.
	 */
	private final Comparator<TvnbChannel> SEQ_SORT = new Comparator<TvnbChannel>() {
		public int compare( TvnbChannel lhs, TvnbChannel rhs ) {
			if( lhs.getT1ChannelInfo().sequenceNo > 0 && rhs.getT1ChannelInfo().sequenceNo == 0 )
				return -1;
			else if( lhs.getT1ChannelInfo().sequenceNo == 0 && rhs.getT1ChannelInfo().sequenceNo > 0 )
				return 1;
			else if( lhs.getT1ChannelInfo().sequenceNo > rhs.getT1ChannelInfo().sequenceNo )
				return 1;
			else if( lhs.getT1ChannelInfo().sequenceNo < rhs.getT1ChannelInfo().sequenceNo )
				return -1;			
			
			return 0;
		}	
	};
	
	public void setSelectedTabType(int tabType) {
		selectedTabType = tabType;				
	}

	public int getSelectedTabType() {
		return selectedTabType;				
	}

	/**
	 * Persisted through the preference wrapper, unlike setSelectedTabType which only changes
	 * memory.
	 */
	public void setSelectedPlayType(int playType) {
		preference.setSelectedPlayType(playType);
		selectedPlayType = playType;				
	}

	public int getSelectedPlayType() {
		return selectedPlayType;				
	}
	
	public void setIsEpgBack(boolean isEpgBack) {
		this.isEpgBack = isEpgBack;
	}

	public boolean isEpgBack() {
		return isEpgBack;				
	}
	
	/**
	 * Searches the list for selectedPlayType, which must be video or radio since other types give
	 * a null list. Returns 0 when nothing matches, the same value as a match at index 0.
	 */
	public int findMatchedChannelIndex(int frequency, int programNumber) {		
		int retValue = 0;
		List<TvnbChannel> channelList = getChannelList(selectedPlayType);	
		int idx = 0;
		for( TvnbChannel tmpTvnbChannel : channelList ) {
			if( frequency == tmpTvnbChannel.getFrequency() &&
				  programNumber == tmpTvnbChannel.getProgramNumber() ) {
				retValue = idx;
				break;
			}
			idx++;
		}		
		return retValue;
	}	
	
	
	/**
	 * Both registration methods lock the list, the same lock the polling runnable holds while
	 * sending, so changes never interleave with a send loop; null handlers are ignored.
	 */
	public void registerSharedFrequencyChangedHandler(Handler handler){
		if(null != handler){
			synchronized (sharedChangedHandlerList) {
				sharedChangedHandlerList.add(handler);
			}
		}
	}
	public void unregisterSharedFrequencyChangedHandler(Handler handler){
		if(null != handler){
			synchronized (sharedChangedHandlerList) {
				sharedChangedHandlerList.remove(handler);
			}
		}
	}
	
	/**
	 * Always returns 0; the values tracked by SharedInfoCheckRunnable are not read here.
	 */
	public int getSharedFrequency() {
		return 0;
	}
	
	public int getSharedProgramNumber() {
		return 0;
	}
	
	/**
	 * true starts a new thread running the shared runnable; false clears doLoop, and the loop ends
	 * at its next check, after at most one 1000 ms sleep.
	 */
	public void setSecondaryMode(boolean mode){
		this.secondaryMode = mode;
		if(mode == true){
			if( sharedInfoCheckRunnable == null ){
				sharedInfoCheckRunnable = new SharedInfoCheckRunnable();
			}
			
			sharedInfoCheckRunnable.doLoop = true;
			
			new Thread(sharedInfoCheckRunnable).start();
		} else if( sharedInfoCheckRunnable != null ){
			sharedInfoCheckRunnable.doLoop = false;
		}
	}
	
	/**
	 * Returns false whatever setSecondaryMode stored.
	 */
	public boolean isSecondaryMode(){
		return false;
	}
	
	public void setRecordedFileOnly(boolean arg){
		this.recordedFileOnly = arg;
	}
	
	public boolean isRecordedFileOnly(){
		return this.recordedFileOnly;
	}
	
	/**
	 * Looks up the browsed tab's list; a negative index returns null, but an index at or past the
	 * end throws IndexOutOfBoundsException.
	 */
	public TvnbChannel getEpgList(int chIndex){
		if(chIndex < 0) 
			return null;
	
		return getChannelList(selectedTabType).get(chIndex);
	}
	
	private TvnbChannel currentChannel;
	
	public TvnbChannel getCurrentChannel(){
		return currentChannel;
	}
	
	/**
	 * Matches the program number on the current channel's frequency, searching the full list
	 * including hidden channels; returns null without a current channel or a match.
	 */
	public TvnbChannel getChannelByService(int serviceId){
		if(null != currentChannel){
			DVBTChannelKey dvbtChannel = this.currentChannel.getKey();
			
			for(TvnbChannel ch : channelList){
				if( serviceId == ch.getKey().programNumber && dvbtChannel.frequency == ch.getKey().frequency ){
					return ch;
				}
			}
		}
		return null;
	}
	
	/**
	 * -1 means no channel is selected; setCurrentChInfo also falls back to -1 when the index can't
	 * be resolved.
	 */
	private int currentChIndex;
	
	private int currentFlIndex;
	
	public int getCurrentChIndex(){
		return currentChIndex;
	}	
	public boolean isSBMain() {
		return isSBMain;
	}
	
	/**
	 * Listeners receive 1 for the main mode and 2 otherwise.
	 */
	public void setIsSBMain(boolean val) {
		this.isSBMain = val;
		
		if(uiEventHandler != null){
			uiEventHandler.onEngineModeChanged(val ? 1 : 2);
		}
	}
	
	public boolean isQASupport(){
		return this.isQASupport;
	}
	
	public boolean isExternalMetadata(){
		return this.isExternalMetadata;
	}
	
	public boolean isDVBT2LogoDisplayMode(){
		return this.isDVBT2LogoDisplayMode;
	}
	
	public boolean isDeviceNotconnect() {
		return isDeviceNotconnect;
	}
	
	public void setIsDeviceNotconnect(boolean val) {
		this.isDeviceNotconnect = val;
	}
	
	public void setIsBluetoothShow(boolean val) {
		preference.setBluetoothMsgShow(val);
		this.isBluetoothMsgShow = val;
	}
	
	public boolean isBluetoothMsgShow() {
		return isBluetoothMsgShow;
	}	
	
	public void setHasEverPaired(boolean val) {
		preference.setHasEverPaired(val);
		this.hasEverPaired = val;
	}
	
	public boolean hasEverPaired() {
		return hasEverPaired;
	}	
	
	public void setIsHdChannelShow(boolean val) {
		preference.setHdChannelMsgShow(val);
		this.isHdChannelMsgShow = val;
	}
	
	public boolean isHdChannelMsgShow() {
		return isHdChannelMsgShow;
	}	
	
	public void setAutoRotate(boolean bAutoRotate) {
		preference.setAutoRotate(bAutoRotate);
		isAutoRotate = bAutoRotate;
	}
	
	public boolean getAutoRotate() {
		return isAutoRotate;
	}
	
	public void setBackgroundPlayMode(boolean bBackgroundPlayMode){
		preference.setBackgroundPlayMode(bBackgroundPlayMode);
		isBackgroundPlayMode = bBackgroundPlayMode;
	}
	
	public boolean getBackgroundPlayMode(){
		return isBackgroundPlayMode;
	}
	
	///////////////////////////
	//Hardware Codec
	
	Method methodSetEnableHWDecoding = null;
	/**
	 * Looked up by name on the engine's runtime class on every setHardwareCodecMode call, so the
	 * engine build decides whether hardware decoding can be switched.
	 */
	Method methodGetEnableHWDecoding = null;
	
	// looks up the engine's hardware decoding accessors by reflection
	private boolean retrieveHardwareDecoderAPI(){
		boolean bRet = false;
		
		if( engine != null ){
			// getDeclaredMethods lists only methods declared on that class, not inherited ones;
			// the loop stops once both names are found.
			Method[] wmMethods = engine.getClass().getDeclaredMethods();
			for (Method method : wmMethods) {				
				if ( method.getName().equals("setEnableHWDecoding") ){
					methodSetEnableHWDecoding = method;					
				}				
				
				if ( method.getName().equals("getEnableHWDecoding") ){
					methodGetEnableHWDecoding = method;
				}
				
				if ( methodSetEnableHWDecoding != null &&
						 methodGetEnableHWDecoding != null	) {
					break;
				}
			}			
			
			if ( methodSetEnableHWDecoding == null ||
				 methodGetEnableHWDecoding == null	) {
			} else {
				bRet = true;				 		
			}			
		}
		
		return bRet;
	}
	
	/**
	 * Sets the requested mode, then reads the engine's actual state back and stores that, so the
	 * saved value can differ from the argument. If the accessors aren't found or a call fails,
	 * nothing is saved.
	 */
	public void setHardwareCodecMode(boolean bHardwareCodec) {
		
		if( engine != null ){
			
			if( retrieveHardwareDecoderAPI() ){
				try{
					methodSetEnableHWDecoding.invoke( engine, bHardwareCodec  );
					
					// A null argument array is accepted by Method.invoke for a method with no
					// parameters.
					isHardwareCodecOn = ((Boolean)methodGetEnableHWDecoding.invoke( engine, null  )).booleanValue();
					
					SharedPreferences.Editor editor = getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit();
					editor.putBoolean(PREF_KEY_HARDWARE_DECODER_MODE_STATE, isHardwareCodecOn);
					editor.commit();
		
				}catch(ClassCastException e){
					e.printStackTrace();
				}catch(IllegalArgumentException e){
					e.printStackTrace();
				}catch(IllegalAccessException e){
					e.printStackTrace();
				}catch(InvocationTargetException e){
					e.printStackTrace();
				}
			}	
		}
	}
	
	
	/**
	 * The stored value, default false, overwrites the in-memory field each time, so it reflects
	 * the last successful setHardwareCodecMode.
	 */
	public boolean getHardwareCodecMode() {
		SharedPreferences pref = this.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		isHardwareCodecOn = pref.getBoolean(PREF_KEY_HARDWARE_DECODER_MODE_STATE, false); 
		return isHardwareCodecOn;		
	}	
	
	/**
	 * Hardware decoding is reported as supported from API level 16 up.
	 */
	public boolean isHardwareDecoderSupported(){
		
		return Build.VERSION.SDK_INT >= 16;
	}
	//
	///////////////////////////
	
	public void setCurrentChannel( TvnbChannel ch ) {
		this.currentChannel = ch;
	}
	
	/**
	 * With saveToPrevious, the code being replaced is stored first. Example: selected DE,
	 * setSelectedCountryCode("FR", true) stores DE as previous and selects FR;
	 * restoreSelectedCountryCode then selects DE and leaves previous as DE.
	 */
	public void setSelectedCountryCode( String countryCode, boolean saveToPrevious ) {
		
		if( saveToPrevious ) {
			SharedPreferences.Editor editor = this.getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit();
			editor.putString(PREF_KEY_PREVIOUS_COUNTRY_CODE, this.selectedCountryCode);
			editor.commit();
		}
		
		this.selectedCountryCode = countryCode;
		this.preference.setSelectedCountryCode(this.selectedCountryCode);
		CountryChannelListInfo.setSelectedCountryCode(countryCode);
	}	
	
	public void restoreSelectedCountryCode() {
		// Falls back to the current selection when no previous code was saved, so the restore then
		// changes nothing.
		String previousCountryCode = this.getSharedPreferences(PREF_NAME, MODE_PRIVATE).getString(PREF_KEY_PREVIOUS_COUNTRY_CODE, this.selectedCountryCode);		
		this.setSelectedCountryCode(previousCountryCode, false);
	}
	
	public String getSelectedCountryCode() {
		return this.selectedCountryCode;
	}
	
	
	/**
	 * Must run before any compose*Filepath call, which reads recordFileLocation. Clears the
	 * file-only mode and rebuilds the list from disk.
	 */
	public void initializeRecordFileInfo(File fileLocation, String metadataFilename) {
		
		recordFileOnlyMode = false;
		recordFileList = null;
		recordFileLocation = fileLocation;
		recordingMetadataFilename = metadataFilename;

		// make the folder if it does not exist
		if (!recordFileLocation.exists()) {
			// mkdir creates only the last folder, so the parent must already exist.
			recordFileLocation.mkdir();
		}
		
		loadRecordFileList();
	}
	
	/**
	 * The engine path is set with a trailing slash; if the folder is missing and can't be created,
	 * the engine is left without a dump path.
	 */
	public void setEngineDumpTsPath() {
		File engineLogFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "TivizenDump");
		
		if(!engineLogFile.exists()) {			
			if(engineLogFile.mkdir()) {
				engine.setDumpTsPath(engineLogFile.getAbsolutePath() + "/");	
			}
		} else {			
			engine.setDumpTsPath(engineLogFile.getAbsolutePath() + "/");			
		}
	}
	
	
	/**
	 * The EPG program is looked up from currentChIndex in the list for selectedPlayType, so both
	 * must describe the channel being recorded.
	 */
	public FileProgram buildNewFileProgram ( long currentAirTimeMilli ) {
		
		TvnbChannel currCh = getCurrentChannel();
		FileProgram res = new FileProgram(currCh, getCurrentEpgProgram(currentChIndex, selectedPlayType));
		res.setRecordAtAirtimeMilli( currentAirTimeMilli );

		return res;
	}
	
	
	private String composeRecordingMetadataFilepath() {

		return recordFileLocation.getAbsolutePath() + File.separator + recordingMetadataFilename;
	}

	
	public String composeRecordingFilepath (FileProgram pgm) {
		BNLogger.i(TAG, String.format("%s%s%s", recordFileLocation.getAbsolutePath(), File.separator, pgm.getFilename()));
		return String.format("%s%s%s", recordFileLocation.getAbsolutePath(), File.separator, pgm.getFilename());
	}

	/**
	 * Swaps the last three characters for a png name. Example: rec_01.ts becomes rec_01.png in the
	 * recording folder; names shorter than three characters give null.
	 */
	public String composeThumbnailFilepath (FileProgram pgm) {
		String filename = pgm.getFilename();
		
		if (filename == null || filename.length() < 3) {
			return null;
		}
		filename = filename.substring(0, filename.length()-3);
		
		return String.format("%s%s%s.png", recordFileLocation.getAbsolutePath(), File.separator, filename);
	}

	
	/**
	 * Returns an empty string with no current channel. Otherwise the file path comes first,
	 * isAudioOnly=1 is inserted for radio, and the channel key's tune string follows.
	 */
	public String composeRecordingFilePrepareString(FileProgram pgm) {
		TvnbChannel curr = getCurrentChannel();
		
		if (curr == null) {
			return "";
		} else {
			if( curr.isAudioOnly() )
				return String.format(
						"file=%s; isAudioOnly=1; %s", composeRecordingFilepath(pgm)
						, curr.getKey().toTuneString());
			else
				return String.format(
						"file=%s; %s", composeRecordingFilepath(pgm)
						, curr.getKey().toTuneString());
		}
	}
	
	public String composeRecordingFilePlayString(FileProgram pgm) {
		return String.format("file=%s", composeRecordingFilepath(pgm));
	}

	/**
	 * -1 clears the current channel; an index outside the played list makes get throw, and the
	 * catch resets both channel and index. With an empty channelList a non-negative index keeps
	 * the previous channel. The final index is persisted in every case.
	 */
	public void setCurrentChInfo(int chIndex) {
		BNLogger.i(TAG, "Current channel index = %d", chIndex);
		currentChIndex = chIndex;
		
		try {
			if (currentChIndex == -1) {
				setCurrentChannel(null);
			} else if(channelList!=null && channelList.size()>0){
				setCurrentChannel(getChannelList(selectedPlayType).get(currentChIndex));
			}
		} catch (Exception e) {
			e.printStackTrace();
			setCurrentChannel(null);
			currentChIndex = -1;
		}
		preference.setCurrentChIndex(currentChIndex);
	}
	
	public void setCurrentFlIndex(int flIndex) {
		currentFlIndex = flIndex;
		preference.setCurrentFlIndex(currentFlIndex);
	}
	
	public int getCurrentFlIndex(){
		return currentFlIndex;
	}
	
	public void setAirPlaymode(boolean bAirPlaymode){
		isAirPlayMode = bAirPlaymode;
	}
	
	public boolean isAirPlaymode(){
		return isAirPlayMode;
	}
	
	public void setIsIplugDevice(boolean val){
		isIplugDevice = val;
	}
	
	public boolean isIplugDevice() {
		return isIplugDevice;
	}
	
	public void setPreviousCS(String cs) {
		this.previousCS = cs;
	}
	
	public String getPreviousCS() {
		return previousCS;
	}

	public interface UIEventHandler {
		public void onEditModeChanged();
		public void onEngineModeChanged(int mode);
	}
	
	/**
	 * Returns the channel's own EPG list after removing programs already past at air time;
	 * getAirTimeMilli(false) is used, so it gives 0 while the engine time is unknown.
	 */
	public TvnbChannel.TvnbEpgProgramList getCurrentEpgProgramList(int chIndex, int type) {
		TvnbChannel ch = null;
		TvnbChannel.TvnbEpgProgramList epgProgramList = null;
		
		if (chIndex >= 0 && getChannelList(type) != null){
			try {
				ch = getChannelList(type).get(chIndex);
				
				if (ch == null){
					return epgProgramList;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return epgProgramList;
			}
			long currentAirTime = getAirTimeMilli(false);
			epgProgramList = ch.getEpgProgramList();	
			epgProgramList.cleanUpPastProgram(currentAirTime);
		}
		
		return epgProgramList;
	}
	
	/**
	 * Appends to the current channel's EPG list; with no current channel the program is dropped.
	 */
	public void setCurrentEpgProgram(TvnbEpgProgram epgProgram) {
		TvnbChannel ch = getCurrentChannel();
		
		if( ch != null ){
			
			TvnbChannel.TvnbEpgProgramList epgProgramList = ch.getEpgProgramList();
			
			epgProgramList.add( epgProgram );
		}
		
	}	
	
	public TvnbEpgProgram getCurrentEpgProgram(int chIndex, int type) {
		return getCurrentEpgProgram(chIndex, type, 0);
	}
	
	public TvnbEpgProgram getCurrentEpgProgram(int chIndex, int type, int secondOffset) {
		
		// 1000L makes the multiplication long, so large offsets don't overflow int. Example:
		// secondOffset 30 adds 30000 ms to the air time.
		long currentAirTime = getAirTimeMilli(true) + secondOffset * 1000L;

		TvnbChannel.TvnbEpgProgramList epgProgramList = getCurrentEpgProgramList(chIndex, type);
		
		if (epgProgramList != null && epgProgramList.size() > 0){
			return epgProgramList.getCurrentProgram(currentAirTime);
		} else {
			return null;
		}
	}

	/**
	 * With the flag set, each channel's edited order in orderTemp becomes its sequence number.
	 * Every channel's temporary hidden state is then applied, so edit-time changes are committed
	 * here. The list is sent in channelList order; a failed save is only logged.
	 */
	public void saveChannelListToEngine (boolean updateSequenceNumberFromOrderTemp) {
		if (null == channelList || channelList.size() == 0) {
			return;
		}
		if( updateSequenceNumberFromOrderTemp ){
			for (TvnbChannel ch : channelList) {
				ch.getT1ChannelInfo().sequenceNo = ch.orderTemp;
			}
		}
		
		T1ChannelListRetriever t1ChList = new T1ChannelListRetriever();
		t1ChList.standard = BREngineAdapter.getChannelListStandard();
		for (TvnbChannel ch : channelList) {
			java.lang.Thread.yield();
			ch.setHidden(ch.isTempHidden());
			t1ChList.addChannelInfo( ch.getT1ChannelInfo() );
			BNLogger.w("CHANNEL", "%s, %d from saveChannelListToEngine()", ch.getName(), ch.getT1ChannelInfo().sequenceNo);
		}
		t1ChList.count = channelList.size();
		if (!engine.setChannelList( 1, t1ChList )) {
			BNLogger.e(TAG, "Fail to save channel list to BREngine");
		}
	}
	
	/**
	 * Marks the video channel at currentChIndex as HD and saves the full list. The index is
	 * matched against the video list, and its key is used to find the same channel in channelList.
	 */
	public void setHdChannelInfoToEngine () {
		if (null == channelList || channelList.size() == 0) {
			return;
		}
		T1ChannelListRetriever t1ChList = new T1ChannelListRetriever();
		t1ChList.standard = BREngineAdapter.getChannelListStandard();
		int nChIndex = 0;
		
		String channelKey = null;
		
		//-------------------------------------------------------------------------
		//-------비디오 채널 중 current 채널의 키를 찾아 놓는다------------
		//-------------------------------------------------------------------------
		for (TvnbChannel ch : videoChannelList) {
			java.lang.Thread.yield();
			// If currentChIndex is beyond the video list, channelKey stays null and the list is
			// saved unchanged.
			if (nChIndex == currentChIndex) {
				channelKey = ch.getKey().toString();
				break;
			}
			nChIndex++;
		}
		
		// mark the current channel as HD; nothing is saved if it already was
		for (TvnbChannel ch : channelList){
			java.lang.Thread.yield();
			if (channelKey != null && channelKey.equals(ch.getKey().toString())) {
				// Already HD means nothing to change, so the method returns before any save.
				if (ch.isHdChannel()) {
					return;
				}
				ch.setHdChannel(true);
			} 
			t1ChList.addChannelInfo(ch.getT1ChannelInfo());
			nChIndex++;
		}
		
		t1ChList.count = channelList.size();
		if (!engine.setChannelList( 1, t1ChList )) {
			BNLogger.e(TAG, "Fail to save channel list to BREngine");
		}
	}
	
	/**
	 * AUTO mode reads channels from the engine in pages; any engine failure or an empty result
	 * returns null, which callers treat as keep the old list. Other modes return an empty list.
	 */
	public List<TvnbChannel> retrieveChannelList (TvnbPreference.ChannelModeType channelMode) {
		List<TvnbChannel> listData = new ArrayList<TvnbChannel>();
		
		if (channelMode == TvnbPreference.ChannelModeType.AUTO) {
			BNLogger.i(TAG, "trying retrieve channel list from engine");
			T1ChannelListRetriever listRetriever = new T1ChannelListRetriever();
			listRetriever.standard = BREngineAdapter.getChannelListStandard();
			// Asks for up to 10 channels per page; remain reports how many are still pending.
			listRetriever.count = 10;
			// get first channel list & channel remain count
			if (false == engine.getChannelListFirst( listRetriever )) {
				BNLogger.w(TAG, "error during getChannListFirst(). keep previous channel list");
				return null;
			}
			
			while (true) {
				// Loops until the engine reports nothing remaining.
				if (0 == listRetriever.remain) {
					break;
				}
				if (false == engine.getChannelListNext(listRetriever)) {
					BNLogger.w(TAG, "error during getChannelListNext(). keep previous channel list");
					// getChannelListEnd is still called after a failed page so the engine can end
					// the session.
					engine.getChannelListEnd(listRetriever);
					return null;
				}
			}
			
			if (false == engine.getChannelListEnd(listRetriever)) {
				BNLogger.w(TAG, "error during getChannelListEnd(). keep previous channel list");
				return null;
			}
			
			if (null == listRetriever.getChannelList() || listRetriever.getChannelList().size() <= 0)
			{
				BNLogger.w(TAG, "retrieved channel list was empty. keep previous channels.");
				return null;
			}
			
			for (T1ChannelInfo channelInfo : listRetriever.getChannelList()) {
				listData.add(new TvnbChannel(channelInfo));
			}
			BNLogger.i(TAG, "total %d channels founded from engine", listData.size());
		} 

		// The EPG refresh runs on the channelList held before this result replaces it.
		if( null != channelList && channelList.size() > 0 ) {
			BNLogger.i(TAG, "Retrieve EPG: Call retrieveAll");
			retrieveEpgProgramListAll();
		}
		
		
		return listData;
	}
	
	/**
	 * Runs on a new thread and returns true immediately, whether or not EPG data was found. Any
	 * exception, including one raised while reading channelList, ends the pass and is only logged.
	 */
	public boolean retrieveEpgProgramListAll(){
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				SystemClock.uptimeMillis();
				try{
					if ( getAirTimeMilli(true) != 0  && null != channelList && channelList.size() > 0) {
						for (TvnbChannel ch : channelList) {
							retrieveEpgProgramList(ch);							
						}
					}
				}catch (Exception e) {
					BNLogger.e(TAG, "AAA: updateUIEpg Thread Error : "+e.getMessage());
				}
				
			}
		});

		thread.start();
		return true;
	}
	
	/**
	 * Negative ids and an unknown air time return false; true only means an attempt was made, even
	 * when no channel matched.
	 */
	public boolean retrieveEpgProgramListByService(int serviceId){
		TvnbChannel ch = null;
		
		if( serviceId < 0)
			return false;
		
		if ( getAirTimeMilli(true) == 0 ) {
			BNLogger.w(TAG, "AAA: air time was not detected. skip EPG retrieving");
			return false;
		}
		
		ch = getChannelByService(serviceId);
		
		if( null != ch ) {
			BNLogger.w("DEBUG", "SERVICE ID:%d / name:%s", serviceId, ch.getName());
			retrieveEpgProgramList(ch);
		}
		
		return true;
	}

	/**
	 * Fetches the channel's EPG in pages of 50. A failure on the first page clears the channel's
	 * programs; later failures and an empty result keep the old list and return false.
	 */
	public boolean retrieveEpgProgramList (TvnbChannel ch) {

		if (null == ch) {
			Log.w(TAG, "channel is null.");
			return false;
		}
		
		T1EpgListRetriever listRetriever = new T1EpgListRetriever();
		listRetriever.standard = BREngineAdapter.getChannelListStandard();
		listRetriever.count = 50;

		// The channel key's tune string identifies the channel to the engine.
		if (false == engine.getEpgListFirst( ch.getKey().toTuneString(), listRetriever) ) {
			Log.w(TAG, "@@ Error during getEpgListNext(). clear program list");
			ch.clearEpgProgramList();
			return false;
		}
		
		while (true) {
			if (0 == listRetriever.remain) {
				break;
			}
			if (false == engine.getEpgListNext(listRetriever)) {
				Log.w(TAG, "@@ Error during getEpgListNext(). keep previous program list");
				engine.getEpgListEnd(listRetriever);
				// getEpgListEnd is still called after a failed page so the engine can end the
				// session.
				return false;
			}
		}
		
		if (false == engine.getEpgListEnd(listRetriever)) {
			Log.w(TAG, "@@ Error during getEpgListEnd(). keep previous program list");
			return false;
		}
		
		List<T1EventInfo> listData = listRetriever.getEventList();
		
		if (null == listData || listData.size() <= 0)
		{
			return false;
		}
		
		// The new list replaces the old one only when at least one event was returned.
		ch.setEpgProgramList(listData);
		return true;
	}	


	/**
	 * Overwrites the metadata file with the whole list serialized; failures are logged and leave
	 * whatever was written. The object stream is closed before the file stream, each in its own
	 * try.
	 */
	public void saveRecordFileList() {
		FileOutputStream fileOut = null;
		ObjectOutputStream objOut = null;
		try {
			fileOut = new FileOutputStream( composeRecordingMetadataFilepath() );
			objOut = new ObjectOutputStream(fileOut);
			objOut.writeObject(recordFileList);
		} catch (Exception e) {
			e.printStackTrace();
			BNLogger.e(TAG, "Exception catched during saving recording metadata - %s", e.getMessage());
		} finally {
			try {
				if (null != objOut) { objOut.close(); }
			} catch (Exception e) {}
			try {
				if (null != fileOut) { fileOut.close(); }
			} catch (Exception e) {}
		}
	}	
	

	/**
	 * Rebuilds recordFileList from the metadata file and the recording folder. Entries are kept
	 * only if their file still exists in the folder, and .ts files without an entry are added by
	 * name. Without a metadata file only the .ts files are listed. Any other exception is only
	 * logged and leaves the list as filled so far.
	 */
	private void loadRecordFileList() {
		FileInputStream fileIn = null;
		ObjectInputStream objIn = null;
		ObjectInputStream objIn2 = null;
		
		try {
			// The field is replaced at once, so if loading fails later it holds only the entries
			// added so far.
			recordFileList = new FileProgramList();

			//loading file_program_list which is been saved on other packages
			FileProgramList tempTargetList = new FileProgramList();
			
			try{
				fileIn = new FileInputStream(composeRecordingMetadataFilepath());
				objIn = openRecordMetadataStream(fileIn);
				
				final Object readObject = objIn.readObject();
				
				// Lists saved by related packages are converted entry by entry into this package's
				// FileProgram, with the eighth constructor argument set to true for each.
				if(readObject instanceof kr.co.brivivex.tivizen.OnesegPhoneUsb.data.FileProgramList){
				
					BNLogger.w(TAG, "readObject is of type kr.co.brivivex.tivizen.OnesegPhoneUsb.data.FileProgramList");
				
					kr.co.brivivex.tivizen.OnesegPhoneUsb.data.FileProgramList usbSavedList = (kr.co.brivivex.tivizen.OnesegPhoneUsb.data.FileProgramList)readObject;
				
				
					for(int i = 0 ;i< usbSavedList.size();i++ ){

						kr.co.brivivex.tivizen.OnesegPhoneUsb.data.FileProgram pgm = usbSavedList.get(i);
						
					
						FileProgram newProg = new FileProgram(pgm.getLogicalChannelNumber(),
								pgm.getFilename()
								, pgm.getChannelName()
								, pgm.getProgramName()
								, pgm.getDescription()
								, pgm.getEpgStartTimeMilli()
								, pgm.getEpgEndTimeMilli()
								, true
								, pgm.isAudioOnly()
								, pgm.isEmptyEpg()
								, pgm.getRecordDurationMilli()
								, pgm.getLastPlayPosition()
								, pgm.isWatched()
								, pgm.isWatchCompleted());
						
						tempTargetList.add(newProg);
					}
					
				}else if(readObject instanceof kr.co.brivivex.tivizen.OnesegPhoneWifi.data.FileProgramList){
					BNLogger.w(TAG, "readObject is of type kr.co.brivivex.tivizen.OnesegPhoneWifi.data.FileProgramList");
					
					kr.co.brivivex.tivizen.OnesegPhoneWifi.data.FileProgramList usbSavedList = (kr.co.brivivex.tivizen.OnesegPhoneWifi.data.FileProgramList)readObject;				
				
					for(int i = 0 ;i< usbSavedList.size();i++ ){
						kr.co.brivivex.tivizen.OnesegPhoneWifi.data.FileProgram pgm = usbSavedList.get(i);
					
						FileProgram newProg = new FileProgram(pgm.getLogicalChannelNumber(),
								pgm.getFilename()
								, pgm.getChannelName()
								, pgm.getProgramName()
								, pgm.getDescription()
								, pgm.getEpgStartTimeMilli()
								, pgm.getEpgEndTimeMilli()
								, true
								, pgm.isAudioOnly()
								, pgm.isEmptyEpg()
								, pgm.getRecordDurationMilli()
								, pgm.getLastPlayPosition()
								, pgm.isWatched()
								, pgm.isWatchCompleted());
						
						tempTargetList.add(newProg);
					}
					
				}else{
					// Any other class is cast directly; a class that is not a FileProgramList
					// throws ClassCastException and moves to the fallback below.
					tempTargetList = (FileProgramList)readObject;
				}
			
			} catch(ClassCastException ce){
				// The fallback reopens the file and reads it as the DVB-T USB package's list; if
				// that cast fails too, the outer catch leaves the list empty.
				BNLogger.w(TAG, "e=" + ce);
				fileIn = new FileInputStream(composeRecordingMetadataFilepath());	
				objIn2 = openRecordMetadataStream(fileIn);
				
				kr.co.brivivex.tivizen.DvbtEuPhoneUsb.data.FileProgramList usbSavedList = (kr.co.brivivex.tivizen.DvbtEuPhoneUsb.data.FileProgramList)objIn2.readObject();
				
				
				for(int i =0; i<usbSavedList.size();i++){
					kr.co.brivivex.tivizen.DvbtEuPhoneUsb.data.FileProgram pgm = usbSavedList.get(i);
					
					FileProgram newProg = new FileProgram(pgm.getLogicalChannelNumber(),
							pgm.getFilename()
							, pgm.getChannelName()
							, pgm.getProgramName()
							, pgm.getDescription()
							, pgm.getEpgStartTimeMilli()
							, pgm.getEpgEndTimeMilli()
							, true
							, pgm.isAudioOnly()
							, pgm.isEmptyEpg()
							, pgm.getRecordDurationMilli()
							, pgm.getLastPlayPosition()
							, pgm.isWatched()
							, pgm.isWatchCompleted());
					
					tempTargetList.add(newProg);
				}
				
			} catch (FileNotFoundException fe) {
				// no metadata saved yet: only the .ts files are listed below
			}
				
			// isListedFile marks the folder names claimed by some metadata entry, so the loop below
			// does not add them a second time.
			String[] fileNamesInFolder = recordFileLocation.getAbsoluteFile().list();
			boolean[] isListedFile = new boolean[ fileNamesInFolder.length];

	
			// If the recording folder can't be listed, list() returns null and reading its length
			// throws; the outer catch then leaves recordFileList empty.
			for(FileProgram pgm : tempTargetList) {
				for(int i = 0 ;i<fileNamesInFolder.length;i++ ) {
					
					// Names must match exactly; only entries whose file is still in the folder are
					// kept.
					if( pgm.getFilename().equals(fileNamesInFolder[i]) ) {
						recordFileList.add(pgm);
						isListedFile[i] = true;
						BNLogger.i(TAG, pgm.getChannelName() + " : " + pgm.getEpgStartTime() + " : " + pgm.getRecordDurationHHMMStr());
						break;
					}
				}
			}
			
			// .ts files without saved metadata are listed as well
			for(int i = 0 ;i<isListedFile.length;i++) {
				// The suffix check is case sensitive, so a file ending in .TS is not listed.
				if( !isListedFile[i] && fileNamesInFolder[i].endsWith(".ts") ) {
					FileProgram fpe = new FileProgram(fileNamesInFolder[i]);
					recordFileList.add(fpe);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Streams are closed newest first; closing an object stream also closes the file
			// stream under it.
			if (objIn2 != null) {
				try {
					objIn2.close();
				} catch (IOException e) {}
			}

			if (objIn != null) {
				try {
					objIn.close();
				} catch (IOException e) {}
			}

			if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException e) {}
			}
		}	
	}


	/**
	 * Object stream for the recording metadata. It resolves only classes under
	 * kr.co.brivivex.tivizen., java.lang. and java.util., plus primitive arrays. Any other class
	 * fails with InvalidClassException before it is loaded, and dynamic proxies are always
	 * refused.
	 */
	private static ObjectInputStream openRecordMetadataStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				String element = name.replaceFirst("^\\[+L?", "").replaceFirst(";$", "");
				// A bracketed name whose element is a single letter, such as [[I, is a primitive
				// array.
				boolean primitiveArray = name.startsWith("[") && element.length() == 1;
				if (!primitiveArray
						&& !element.startsWith("kr.co.brivivex.tivizen.")
						&& !element.startsWith("java.lang.")
						&& !element.startsWith("java.util.")) {
					throw new InvalidClassException(name, "Unexpected class in recording metadata");
				}
				// Allowed names are resolved by the standard lookup.
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Proxy classes are not expected in recording metadata");
			}
		};
	}

	/**
	 * The engine deletes the file; the error object is not examined, so the entry is removed from
	 * the list even if deletion failed. The metadata file is not rewritten here.
	 */
	public void deleteRecordedFile(FileProgram arg) {
		BNLogger.FUNCTION_START(TAG, arg);
		BNLogger.i(TAG, "Delete file : %s", composeRecordingFilepath(arg));
		T1Error error = new T1Error();
		engine.deleteRecordingFile( composeRecordingFilepath(arg), error );
		recordFileList.remove(arg);
		BNLogger.i(TAG, "Delete done");
		BNLogger.FUNCTION_RETURN(TAG);
	}

	private String composeFilePropertyString(String path) {
		return String.format("file=%s;mode=0;", path);
	}

	
	////////////////////////////////////////////////////////////////////////////////

	
	
	
	public void clearAirTimeDiffObtainFlag() {
		// Forces the next getAirTimeMilli to ask the engine again; airTimeDiffValid stays true, so
		// the old offset is used until a new one arrives.
		airTimeDiffObtained = false;
	}
	
	
	/**
	 * Asks the engine only until an offset is obtained. Example: engine time 90 s ahead of the
	 * device gives nAirTimeDiff 90000, and later calls return device time plus 90000. Before that,
	 * it returns device time when isNeedSystemTime is set and 0 otherwise.
	 */
	public long getAirTimeMilli(boolean isNeedSystemTime) {
		long currentAirTime = 0;
		Date now = new Date();

		///////////////////////////////////////////////////////////////////////
		// 여기서 difference를 한번만 읽어 저장해 놓는다!
		if (airTimeDiffObtained && airTimeDiffValid) {
			currentAirTime = getCurrentAirTime();
		} else {
			if (!airTimeDiffObtained) { 
				long engineAirTimeMilli = engine.getAirTime(); 
				engineAirTimeMilli *= 1000;
				// Engine times below one year (31,536,000,000 ms) count as not yet received.
				if (engineAirTimeMilli < 365L*24*60*60*1000) { 
					if (airTimeDiffValid) {
						currentAirTime =  getCurrentAirTime();
					} else {
						// With no valid offset, true means fall back to the device clock and false
						// means report 0.
						currentAirTime = isNeedSystemTime ? now.getTime() : 0 ;
					}
				} else {
					nAirTimeDiff = engineAirTimeMilli - now.getTime();
					airTimeDiffObtained = true;
					airTimeDiffValid = true;
					GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
					cal.setTimeInMillis(engineAirTimeMilli);
					// Calendar months start at 0, hence +1; the date is taken in GMT from the
					// engine time.
					engine.clearPastEventInfo(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
					
					currentAirTime = getCurrentAirTime();
				}
			}else{
				currentAirTime = getCurrentAirTime();
			}
		}
		///////////////////////////////////////////////////////////////////////
		
		return currentAirTime;
	}
	
	/**
	 * Air time is the device clock plus the stored offset and the extra shift, in milliseconds.
	 */
	private long getCurrentAirTime(){
		Date now = new Date();
		return (now.getTime() + nAirTimeDiff + this.airTimeShiftMilli );
	}

	public String getDocumentsDirectory() {
		// The app's private files folder; it is created if missing before being returned.
		String directory = getFilesDir().getAbsolutePath();
		
		BNLogger.i(TAG, "[%s] directory=%s",  new Throwable().getStackTrace()[0].getMethodName(), directory);
		
		File file = new File(directory);
		
        if ( !file.exists() ){
        	
        	file.mkdirs();
        }
		
		return directory;
	}
	
	public boolean isLargeScreen( Activity activity ) {
		
		// Looks up a bool resource named large_screen; if it doesn't exist, getIdentifier returns
		// 0 and getBoolean throws Resources.NotFoundException.
		return getResources().getBoolean(getResources().getIdentifier("large_screen", "bool", getPackageName()));
	}
	
	public static void forceMediaScanToPhone(Context context){
		try{
			// Broadcasts a media-mounted intent for the whole external storage root; any exception
			// is only logged.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}catch(Exception e){
			BNLogger.e(TAG, "%s", e.getMessage());
		}
	}
	
	/**
	 * Requests a scan of one file through a file URI built from the given path.
	 */
	public static void forceMediaScanToPhone(Context context, String filePath) {
		Uri fileUri = Uri.parse("file://" + filePath);
		BNLogger.i(TAG, "fileUri: %s", fileUri);
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(fileUri);
		context.sendBroadcast(scanIntent);
	}
	
	
	public int getPreviousSatelliteIndex(){
		return this.previousSatelliteIndex;
	}

	public void setPreviousSatelliteIndex(int value){
		this.previousSatelliteIndex = value;
	}
	
	public int getSelectedSatelliteIndex(){
		return this.selectedSatelliteIndex;
	}

	/**
	 * Unlike the previous satellite index, the selected one is persisted.
	 */
	public void setSelectedSatelliteIndex(int value){
		this.selectedSatelliteIndex = value;
		
		SharedPreferences.Editor editor = this.getSharedPreferences(PREF_NAME_SATIP, MODE_PRIVATE).edit();
		editor.putInt(PREF_KEY_SATIP_INDEX, value);
		editor.commit();
	}

	public int getPreviousTransponderIndex(){
		// Always re-read from preferences, default -1, so the field only mirrors storage.
		this.previousTransponderIndex = this.getSharedPreferences(PREF_NAME_DVBC, MODE_PRIVATE).getInt(PREF_KEY_PREVIOUS_DVBC_INDEX, -1);
		return this.previousTransponderIndex;
	}

	public void setPreviousTransponderIndex(int value){
		this.previousTransponderIndex = value;

		SharedPreferences.Editor editor = this.getSharedPreferences(PREF_NAME_DVBC, MODE_PRIVATE).edit();
		editor.putInt(PREF_KEY_PREVIOUS_DVBC_INDEX, value);
		editor.commit();		
	}
	
	public int getSelectedTransponderIndex(){
		this.selectedTransponderIndex = this.getSharedPreferences(PREF_NAME_DVBC, MODE_PRIVATE).getInt(PREF_KEY_DVBC_INDEX, -1);
		return this.selectedTransponderIndex;
	}

	/**
	 * With savePrevious, the value currently in the field is stored as previous, so call
	 * getSelectedTransponderIndex first if the field may be stale.
	 */
	public void setSelectedTransponderIndex(int value, boolean savePrevious){
		if( savePrevious == true )
			setPreviousTransponderIndex(this.selectedTransponderIndex);
		
		this.selectedTransponderIndex = value;
		
		SharedPreferences.Editor editor = this.getSharedPreferences(PREF_NAME_DVBC, MODE_PRIVATE).edit();
		editor.putInt(PREF_KEY_DVBC_INDEX, value);
		editor.commit();
	}

	public void restoreSelectedTransponderIndex(){
		// Restores without saving previous, so restoring twice gives the same value.
		int previousTransponderIndex = this.getPreviousTransponderIndex();
		this.setSelectedTransponderIndex(previousTransponderIndex, false);
	}

	public boolean isHomeNetworkModeSupportDevice(){
		BNLogger.w("DEBUG", "platform id : %d", platformId);
		// True only for these five platform ids; platformId starts at -1, so it stays false until
		// someone sets it.
		if( platformId == 310 || platformId == 308 || platformId == 313 || platformId == 312 || platformId == 350 )
			return true;
		else
			return false;
	}
	
	public int getPlatformID(){
		
	    BNLogger.w("DEBUG", "platform id : %d", platformId);
	
		return platformId;
	}
	
	public String getAppVersionName(){
		
		// Returns an empty string if the package info can't be read.
		PackageInfo info = null;
		String versionName = "";
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			BNLogger.e(TAG, "", e);
		}
		return versionName;
	}

	private SharedInfoCheckRunnable sharedInfoCheckRunnable = null;
	
	/**
	 * Handlers registered for change notices; guarded by synchronizing on the list itself.
	 */
	private List<Handler> sharedChangedHandlerList = new ArrayList<Handler>();
	
	/**
	 * Polls about once per second while doLoop is true, keeps the last frequency and program
	 * number under separate locks, and sends a Shared_Frequency_Changed message to every
	 * registered handler on change or periodically.
	 */
	public class SharedInfoCheckRunnable implements Runnable{	
		private int sharedFrequency;
		private int sharedProgramNumber;
		/**
		 * volatile so a false set from setSecondaryMode on another thread is seen by the loop.
		 */
		public volatile boolean doLoop = false;
		
		/**
		 * Counts passes since the last notice; a notice is also sent once it exceeds 10, about
		 * every 11 seconds.
		 */
		private int cnt = 0;
		
		private Object frequencyLock = new Object();
		private Object programNumberLock = new Object();
		
		public int getFrequency(){
			synchronized (frequencyLock) {
				return sharedFrequency;
			}
		}
		
		public int getProgramNumber(){
			synchronized (programNumberLock) {
				return sharedProgramNumber;
			}
		}
		
		private void setFrequency(int frequency){
			synchronized (frequencyLock) {
				sharedFrequency = frequency;
			}
		}
		
		private void setProgramNumber(int programNumber){
			synchronized (programNumberLock) {
				sharedProgramNumber = programNumber;
			}
		}
		
		@Override
		public void run() {
			while(doLoop){
				try{
					if( null != engine ){
						int tmpFrequency = 0;
						int tmpProgramNumber = 0;
						BNLogger.i("!@#$%", "sharedFrequency : " + tmpFrequency +", sharedProgramNumber : " + tmpProgramNumber);
						boolean frequencyChanged = false;
						boolean programNumberChanged = false;
						
						boolean isChanged = false;
	
						if(tmpFrequency != getFrequency())
							frequencyChanged = true;
						if(tmpProgramNumber != getProgramNumber())
							programNumberChanged = true;
						
						if(frequencyChanged == true || programNumberChanged == true){
							isChanged = true;
							setFrequency(tmpFrequency);
							setProgramNumber(tmpProgramNumber);
						}
						
						// notify on change, and at least every ~10 loops
						if( null != sharedChangedHandlerList && (isChanged == true ||  cnt > 10) ){
							cnt = 0;
							// Held while sending so handlers can't be added or removed mid-loop.
							synchronized (sharedChangedHandlerList) {
								Message sharedInfoChangedMsg = null;
								Handler sharedHandler = null;
								for(Iterator<Handler> iter = sharedChangedHandlerList.iterator(); iter.hasNext();){
									sharedHandler = iter.next();
									sharedInfoChangedMsg = new Message();
									sharedInfoChangedMsg.what = Shared_Frequency_Changed;
									// arg1 is 3 when both values changed, 1 for frequency only, 2
									// for program number only, and 0 for a periodic notice with no
									// change.
									sharedInfoChangedMsg.arg1 = (frequencyChanged && programNumberChanged) ? 3 : (frequencyChanged) ? 1 : (programNumberChanged) ? 2 : 0;
									sharedHandler.sendMessage(sharedInfoChangedMsg);
								}
							}
							BNLogger.e(TAG, "shared info is changed!");
						}
					}else{
						// Without an engine the loop ends after the current sleep.
						doLoop = false;
					}
					
					// An interrupt only cuts this sleep short; the loop keeps going while doLoop
					// is true.
					Thread.sleep(1000);
					
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				cnt++;
			}
		}
	}
	

	public static final int Shared_Frequency_Changed = 10241024;
	
	/**
	 * initData treats a true value at startup as an interrupted scan and rolls back; the flag is
	 * written with commit so it survives a kill.
	 */
	public void setScanFlag( boolean flag ) {
		this.getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit().putBoolean(PREF_KEY_SCAN_FLAG, flag).commit();
	}
	
	public boolean getScanFlag() {
		return this.getSharedPreferences(PREF_NAME, MODE_PRIVATE).getBoolean(PREF_KEY_SCAN_FLAG, false);		
	}
	
	/**
	 * Returns the internal full list, hidden channels included, not a copy.
	 */
	public List<TvnbChannel> getEntireChannelList() {
		return channelList;
	}
	
	/**
	 * True only for the wifi package when not limited to recorded files.
	 */
	public boolean shouldFirmwareVisible() {
		BNLogger.w("DEBUG", "Constants.getPackageId() : %s", Constants.getPackageId());
		return Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI && this.isRecordedFileOnly() == false;
	}

	/**
	 * These three tethering methods always return false and change nothing.
	 */
	public boolean isTetheringModeSupported(){
		return false;
	}
	
	public boolean changeToTetheringMode( String ssid, String key ){
		return false;
	}

	public boolean isTetheringMode(){
			return false;
	}
}
