package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan.ManualScanInfo;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan.ScanMode;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.ChannelScanActivity;

/**
 * The country list of SelectCountryActivity. In a normal scan, OK selects the country for the
 * scan. In a manual scan, the first OK takes the country and the list then shows its channels;
 * the second OK returns the chosen channel as a ManualScanInfo, the selected country unchanged.
 */
public class SelectCountryFragment extends Fragment {
	private static final String TAG = SelectCountryFragment.class.getSimpleName();

	public ScanMode scanMode = ScanMode.Normal;

	private ListView listView;
	/** The country taken by the first OK of a manual scan; null while the countries are listed. */
	private CountryChannelListInfo.Country manualScanCountry;
	private List<CountryChannelListInfo.ScanChannel> manualScanPlan;

	public SelectCountryFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = (ListView) inflater.inflate(BNResourceManager.getLayout("country_select_list"), container, false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((SelectCountryActivity) getActivity()).enableSubmitButton(true);
			}
		});

		List<String> names = new ArrayList<String>();
		for (CountryChannelListInfo.Country country : CountryChannelListInfo.getCountryList()) {
			names.add(country.name);
		}
		showRows(names);
		return listView;
	}

	/** Lists the rows with nothing chosen; OK stays disabled until a row is chosen. */
	private void showRows(List<String> rows) {
		listView.clearChoices();
		listView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_single_choice, rows));
		((SelectCountryActivity) getActivity()).enableSubmitButton(false);
	}

	public void submitButtonClicked() {
		int position = listView.getCheckedItemPosition();
		if (position == ListView.INVALID_POSITION) {
			return;
		}
		Activity activity = getActivity();

		if (scanMode == ScanMode.ManualScan) {
			if (manualScanCountry == null) {
				manualScanCountry = CountryChannelListInfo.getCountryList().get(position);
				manualScanPlan = CountryChannelListInfo.getFrequencyPlan(manualScanCountry.code);
				List<String> rows = new ArrayList<String>();
				for (CountryChannelListInfo.ScanChannel channel : manualScanPlan) {
					rows.add(getString(BNResourceManager.getString("scan_format_frequency"), channel.getFrequencyMHzText()));
				}
				showRows(rows);
				return;
			}
			CountryChannelListInfo.ScanChannel channel = manualScanPlan.get(position);
			BNLogger.i(TAG, "manual scan: country=%s frequency=%d bandwidth=%d",
					manualScanCountry.code, channel.frequency, channel.bandwidth);
			Intent intent = new Intent();
			intent.putExtra(ChannelScanActivity.EXTRA_MANUAL_SCAN_INFO,
					new ManualScanInfo(manualScanCountry.code, channel.frequency, channel.bandwidth));
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			return;
		}

		String code = CountryChannelListInfo.getCountryList().get(position).code;
		BNLogger.i(TAG, "selected country=%s", code);
		((AppDelegate) activity.getApplicationContext()).setSelectedCountryCode(code, true);
		ChracterSetManager.getCharacterSetManager(activity).setCharacterSetByDefault();
		activity.setResult(Activity.RESULT_OK, new Intent());
		activity.finish();
	}
}
