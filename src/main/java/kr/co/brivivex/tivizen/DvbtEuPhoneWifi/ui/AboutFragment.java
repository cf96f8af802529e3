package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.SettingsActivity;

/**
 * About screen: app, engine and player versions, and the device firmware version where the device
 * has one, each a row with the version under its title.
 */
public class AboutFragment extends BNFragment {

	public AboutFragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		AppDelegate appDelegate = (AppDelegate) getActivity().getApplicationContext();

		List<String[]> rows = new ArrayList<String[]>();
		rows.add(row("settings_about_app_version", appDelegate.getAppVersionName()));
		rows.add(row("settings_about_engine_version", appDelegate.engineNativeVersion));
		rows.add(row("settings_about_player_version", appDelegate.playerVersion));
		if (appDelegate.shouldFirmwareVisible()) {
			rows.add(row("settings_about_firmware_version", appDelegate.getTvnbEngine().getFirmwareVersion()));
		}

		View rootView = inflater.inflate(BNResourceManager.getLayout("fragment_settings"), container, false);
		ListView listView = (ListView) rootView.findViewById(BNResourceManager.getId("list_view"));
		AboutListAdapter adapter = new AboutListAdapter(getActivity(), BNResourceManager.getLayout("cell_default"));
		adapter.setArrayList(rows);
		listView.setAdapter(adapter);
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

	private String[] row(String titleName, String value) {
		return new String[] { getString(BNResourceManager.getString(titleName)), value };
	}

	/** Rows of {title, value}; they show information only and do nothing when clicked. */
	private static final class AboutListAdapter extends BNBaseAdapter<String[]> {

		AboutListAdapter(android.content.Context context, int layout) {
			super(context, layout);
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(mLayout, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(BNResourceManager.getId("text_label"));
				holder.subtext = (TextView) convertView.findViewById(BNResourceManager.getId("subtext_label"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String[] item = getItem(position);
			holder.text.setText(item[0]);
			holder.subtext.setText(item[1]);
			return convertView;
		}
	}
}
