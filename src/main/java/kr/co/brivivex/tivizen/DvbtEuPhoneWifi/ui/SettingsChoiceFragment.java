package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.SettingsActivity;

/**
 * Base of the settings sub-screens that offer one choice out of a few: a single-choice list with
 * the current value checked. The rows default to On/Off; subclasses with other choices override
 * choiceValues and choiceLabels. Shared by AutoRotateFragment, BackgroundPlayModeFragment,
 * HardwareCodecFragment, AutoSleepFragment and UsbModeFragment.
 */
abstract class SettingsChoiceFragment extends BNFragment {
	static final int ON = 1;
	static final int OFF = 0;

	protected AppDelegate appDelegate;
	private int[] mValues;

	/** The value each row stands for, top to bottom. */
	protected int[] choiceValues() {
		return new int[] { ON, OFF };
	}

	/** The row labels, in the order of choiceValues. */
	protected String[] choiceLabels() {
		return new String[] {
				getString(BNResourceManager.getString("settings_on")),
				getString(BNResourceManager.getString("settings_off")) };
	}

	/** The value in effect now, to check its row. */
	protected abstract int currentValue();

	/** Called when the user picks a row. */
	protected abstract void onChoiceSelected(int value);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		appDelegate = (AppDelegate) getActivity().getApplicationContext();

		View rootView = inflater.inflate(BNResourceManager.getLayout("fragment_settings"), container, false);
		ListView listView = (ListView) rootView.findViewById(BNResourceManager.getId("list_view"));

		mValues = choiceValues();
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), BNResourceManager.getLayout("settings_cell_choice"),
				BNResourceManager.getId("text_label"), choiceLabels()));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		int current = currentValue();
		for (int i = 0; i < mValues.length; i++) {
			if (mValues[i] == current) {
				listView.setItemChecked(i, true);
			}
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onChoiceSelected(mValues[position]);
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		((SettingsActivity) getActivity()).updateDisplay();
	}

	public void onBackPressed() {
		goBack(this);
	}

	/**
	 * Below the root, goes back one screen; as the root (InstantSettingActivity) it ends the
	 * activity with RESULT_CANCELED.
	 */
	static void goBack(BNFragment fragment) {
		if (fragment.navigationFragment.navigationGroup.getLevel() > 0) {
			fragment.navigationFragment.popFragment();
		} else {
			Activity activity = fragment.getActivity();
			activity.setResult(Activity.RESULT_CANCELED, new Intent());
			activity.finish();
		}
	}
}
