/*
 * Builds one map per version row, keyed by TITLE and VALUE, and binds them through a SimpleAdapter
 * to the shared settings list layout, so each title lands in text_label and each version in
 * subtext_label. The rows are fixed when the view is created; onResume only asks SettingsActivity
 * to refresh its display, and back is handed to SettingsChoiceFragment.goBack.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.SettingsActivity;

/**
 * About screen: app, engine and player versions, and the device firmware version where the device
 * has one, each a row with the version under its title.
 */
public class AboutFragment extends BNFragment {
	/**
	 * Keys of each row map; the adapter's from-array names the same two, in this order, to match
	 * text_label and subtext_label.
	 */
	private static final String TITLE = "title";
	private static final String VALUE = "value";

	public AboutFragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		AppDelegate appDelegate = (AppDelegate) getActivity().getApplicationContext();

		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		rows.add(row("settings_about_app_version", appDelegate.getAppVersionName()));
		rows.add(row("settings_about_engine_version", appDelegate.engineNativeVersion));
		rows.add(row("settings_about_player_version", appDelegate.playerVersion));
		// The firmware row is added only when AppDelegate says the device has one, so the list has
		// three or four rows.
		if (appDelegate.shouldFirmwareVisible()) {
			rows.add(row("settings_about_firmware_version", appDelegate.getTvnbEngine().getFirmwareVersion()));
		}

		View rootView = inflater.inflate(BNResourceManager.getLayout("fragment_settings"), container, false);
		ListView listView = (ListView) rootView.findViewById(BNResourceManager.getId("list_view"));
		listView.setAdapter(new SimpleAdapter(getActivity(), rows, BNResourceManager.getLayout("cell_default"),
				new String[] { TITLE, VALUE },
				new int[] { BNResourceManager.getId("text_label"), BNResourceManager.getId("subtext_label") }));
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		((SettingsActivity) getActivity()).updateDisplay();
	}

	public void onBackPressed() {
		SettingsChoiceFragment.goBack(this);
	}

	/**
	 * The title is looked up by resource name here, so the row stores the translated text; the
	 * value is stored as given.
	 */
	private Map<String, String> row(String titleName, String value) {
		Map<String, String> row = new HashMap<String, String>();
		row.put(TITLE, getString(BNResourceManager.getString(titleName)));
		row.put(VALUE, value);
		return row;
	}
}
