package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valups.brengine.BREngine;

import java.util.ArrayList;
import java.util.List;

import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan.ManualScanInfo;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.CountryChannelListInfo;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.ChannelScanActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;

/**
 * The channel scan of ChannelScanActivity: scans the selected country's frequency plan (or the one
 * channel of a manual scan) one channel per handler message, showing the frequency, the services
 * found and the progress. The scan is kept by finishChannelScan and undone by the cancel dialog.
 */
public class AutoChannelScanFragment extends BNFragment {
	private static final String TAG = AutoChannelScanFragment.class.getSimpleName();

	private static final int MSG_SCAN_NEXT = 1;
	private static final long SCAN_INTERVAL_MILLI = 50;

	public boolean isAppendScan = false;
	public boolean isManualScan = false;
	public ManualScanInfo manualScanInfo = null;
	/** Services found so far, summed over the channels scanned. */
	public int found = 0;

	private AppDelegate appDelegate;
	private BREngine engine;

	private TextView frequencyText;
	private TextView foundText;
	private TextView progressText;
	private ProgressBar progressBar;
	private ThemeAlertDialog themeAlertDialog;

	private List<CountryChannelListInfo.ScanChannel> plan;
	/** The next channel of the plan to scan. */
	private int scanIndex = 0;
	private boolean started = false;
	private boolean scanning = false;
	/** Set while a confirm dialog is open: the loop waits for its answer. */
	private boolean paused = false;

	private final Handler scanHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SCAN_NEXT) {
				scanNextChannel();
			}
		}
	};

	public AutoChannelScanFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(BNResourceManager.getLayout("scan_auto_channel_scan"), container, false);
		frequencyText = (TextView) view.findViewById(BNResourceManager.getId("scan_frequency_text"));
		foundText = (TextView) view.findViewById(BNResourceManager.getId("scan_found_text"));
		progressText = (TextView) view.findViewById(BNResourceManager.getId("scan_progress_text"));
		progressBar = (ProgressBar) view.findViewById(BNResourceManager.getId("scan_progress_bar"));

		appDelegate = (AppDelegate) getActivity().getApplicationContext();
		engine = appDelegate.getTvnbEngine();
		if (!started) {
			startScan();
		}
		updateDisplay();
		return view;
	}

	private void startScan() {
		String countryCode;
		if (isManualScan) {
			countryCode = manualScanInfo.getCountryCode();
			plan = new ArrayList<CountryChannelListInfo.ScanChannel>();
			plan.add(new CountryChannelListInfo.ScanChannel(manualScanInfo.getFrequency(), manualScanInfo.getBandwidth()));
		} else {
			countryCode = appDelegate.getSelectedCountryCode();
			plan = CountryChannelListInfo.getFrequencyPlan(countryCode);
		}
		BNLogger.i(TAG, "start scan: country=%s append=%b manual=%b channels=%d",
				countryCode, isAppendScan, isManualScan, plan.size());

		started = true;
		scanning = true;
		found = 0;
		scanIndex = 0;
		appDelegate.setScanFlag(true);
		engine.startScan(countryCode, isAppendScan || isManualScan);
		scanHandler.sendEmptyMessage(MSG_SCAN_NEXT);
	}

	private void scanNextChannel() {
		if (!scanning || paused) {
			return;
		}
		if (scanIndex >= plan.size()) {
			scanning = false;
			BNLogger.i(TAG, "scan complete: found=%d", found);
			((ChannelScanActivity) getActivity()).complete();
			return;
		}
		CountryChannelListInfo.ScanChannel channel = plan.get(scanIndex);
		int count = engine.scanFrequency(channel.frequency, channel.bandwidth);
		BNLogger.i(TAG, "scanned %d Hz (bandwidth %d): %d found", channel.frequency, channel.bandwidth, count);
		found += count;
		scanIndex++;
		updateDisplay();
		scanHandler.sendEmptyMessageDelayed(MSG_SCAN_NEXT, SCAN_INTERVAL_MILLI);
	}

	/** Shows the channel being scanned (the last one once all are done), the count and progress. */
	private void updateDisplay() {
		if (!plan.isEmpty()) {
			CountryChannelListInfo.ScanChannel channel = plan.get(Math.min(scanIndex, plan.size() - 1));
			frequencyText.setText(getString(BNResourceManager.getString("scan_format_frequency"), channel.getFrequencyMHzText()));
		}
		foundText.setText(String.valueOf(found));
		progressText.setText(getString(BNResourceManager.getString("scan_format_progress"), scanIndex, plan.size()));
		progressBar.setMax(plan.size());
		progressBar.setProgress(scanIndex);
	}

	private void stopScanning() {
		scanning = false;
		scanHandler.removeMessages(MSG_SCAN_NEXT);
	}

	private void pauseScanning() {
		paused = true;
		scanHandler.removeMessages(MSG_SCAN_NEXT);
	}

	private void resumeScanning() {
		paused = false;
		if (scanning) {
			scanHandler.sendEmptyMessage(MSG_SCAN_NEXT);
		}
	}

	/**
	 * Opens the shared confirm dialog and pauses the scan; OK runs onOk, cancel resumes the scan.
	 */
	private void showConfirmDialog(String messageName, final Runnable onOk) {
		if (themeAlertDialog == null) {
			themeAlertDialog = new ThemeAlertDialog(getActivity(), BNResourceManager.getStyle("Theme.Dialog"));
			// Back would close it without an answer and leave the scan paused.
			themeAlertDialog.setCancelable(false);
		}
		pauseScanning();
		themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_channel_scan")));
		themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString(messageName)));
		themeAlertDialog.setBtn_submitText(getString(BNResourceManager.getString("caption_ok")));
		themeAlertDialog.setThemeCancelBtnSettext(getString(BNResourceManager.getString("caption_cancel")));
		themeAlertDialog.setThemeCancelBtnVisible(true);
		themeAlertDialog.setOKButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				themeAlertDialog.dismiss();
				onOk.run();
			}
		});
		themeAlertDialog.setCancelButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				themeAlertDialog.dismiss();
				resumeScanning();
			}
		});
		themeAlertDialog.show();
	}

	/** While scanning with channels found: stop and keep them? */
	public void showStopConfirmDialog() {
		showConfirmDialog("scan_message_stop", new Runnable() {
			public void run() {
				finishChannelScan();
			}
		});
	}

	/** No channel found (while scanning, or at the end): OK gives the scan up as cancel does. */
	public void showNoScanResultConfirmDialog() {
		showConfirmDialog("scan_message_no_channel", new Runnable() {
			public void run() {
				cancelChannelScan();
			}
		});
	}

	/** Cancel while scanning: OK undoes the scan. */
	public void showCancelConfirmDialog() {
		showConfirmDialog("scan_message_cancel", new Runnable() {
			public void run() {
				cancelChannelScan();
			}
		});
	}

	/** id 0: OK after the scan completed; keeps the result, or asks when nothing was found. */
	public void openDialog(int id, Object arg) {
		if (id == 0) {
			if (found > 0) {
				finishChannelScan();
			} else {
				showNoScanResultConfirmDialog();
			}
		}
	}

	/** Keeps what the scan stored and returns RESULT_OK. */
	public void finishChannelScan() {
		BNLogger.i(TAG, "finish scan: found=%d", found);
		stopScanning();
		engine.endScan();
		appDelegate.setScanFlag(false);
		appDelegate.reloadData();
		Activity activity = getActivity();
		activity.setResult(Activity.RESULT_OK, new Intent());
		activity.finish();
	}

	/** Undoes the scan (channels and, unless manual, the selected country) and returns RESULT_CANCELED. */
	private void cancelChannelScan() {
		BNLogger.i(TAG, "cancel scan");
		stopScanning();
		engine.rollbackDataStorage();
		if (!isManualScan) {
			appDelegate.restoreSelectedCountryCode();
		}
		appDelegate.setScanFlag(false);
		appDelegate.reloadData();
		Activity activity = getActivity();
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}

	@Override
	public void onDestroy() {
		stopScanning();
		scanHandler.removeCallbacksAndMessages(null);
		if (themeAlertDialog != null && themeAlertDialog.isShowing()) {
			themeAlertDialog.dismiss();
		}
		super.onDestroy();
	}
}
