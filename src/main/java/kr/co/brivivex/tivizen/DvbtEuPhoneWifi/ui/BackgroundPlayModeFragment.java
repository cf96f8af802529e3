package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

/**
 * Background play setting: On/Off, saved through AppDelegate as soon as it is chosen.
 */
public class BackgroundPlayModeFragment extends SettingsChoiceFragment {

	public BackgroundPlayModeFragment() { }

	@Override
	protected int currentValue() {
		return appDelegate.getBackgroundPlayMode() ? ON : OFF;
	}

	@Override
	protected void onChoiceSelected(int value) {
		appDelegate.setBackgroundPlayMode(value == ON);
	}
}
