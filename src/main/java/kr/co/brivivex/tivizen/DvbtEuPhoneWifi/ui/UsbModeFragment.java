package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import kr.co.brivivex.baristar.util.BNResourceManager;

/**
 * USB mode of the tuner device (charging only or data), read from and written to the engine as
 * soon as it is chosen.
 */
public class UsbModeFragment extends SettingsChoiceFragment {
	private static final int USB_MODE_CHARGING = 0;
	private static final int USB_MODE_DATA = 1;

	public UsbModeFragment() { }

	@Override
	protected int[] choiceValues() {
		return new int[] { USB_MODE_CHARGING, USB_MODE_DATA };
	}

	@Override
	protected String[] choiceLabels() {
		return new String[] {
				getString(BNResourceManager.getString("settings_usb_mode_charging")),
				getString(BNResourceManager.getString("settings_usb_mode_data")) };
	}

	@Override
	protected int currentValue() {
		return appDelegate.getTvnbEngine().getUsbMode();
	}

	@Override
	protected void onChoiceSelected(int value) {
		appDelegate.getTvnbEngine().setUsbMode(value);
	}
}
