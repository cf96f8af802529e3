package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.os.Bundle;

import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;

/**
 * Hardware codec setting: On/Off. The choice is only remembered here and applied to the engine
 * when the activity's submit button calls onSubmitPressed.
 */
public class HardwareCodecFragment extends SettingsChoiceFragment {
	private static final String TAG = HardwareCodecFragment.class.getSimpleName();

	private boolean mChosenOn;

	public HardwareCodecFragment() { }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mChosenOn = ((AppDelegate) getActivity().getApplicationContext()).getHardwareCodecMode();
	}

	@Override
	protected int currentValue() {
		return mChosenOn ? ON : OFF;
	}

	@Override
	protected void onChoiceSelected(int value) {
		mChosenOn = (value == ON);
	}

	public void onSubmitPressed() {
		BNLogger.i(TAG, "hardware codec -> %s", mChosenOn);
		((AppDelegate) getActivity().getApplicationContext()).setHardwareCodecMode(mChosenOn);
	}
}
