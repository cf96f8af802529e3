package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

/**
 * Auto rotate setting: On/Off, saved through AppDelegate as soon as it is chosen.
 */
public class AutoRotateFragment extends SettingsChoiceFragment {

	public AutoRotateFragment() { }

	@Override
	protected int currentValue() {
		return appDelegate.getAutoRotate() ? ON : OFF;
	}

	@Override
	protected void onChoiceSelected(int value) {
		appDelegate.setAutoRotate(value == ON);
	}
}
