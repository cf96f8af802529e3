package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import kr.co.brivivex.baristar.util.BNResourceManager;

/**
 * Auto power-off of the tuner device: never or after a number of minutes, read from and written
 * to the engine as soon as it is chosen.
 */
public class AutoSleepFragment extends SettingsChoiceFragment {
	/** Minutes before the device powers off; 0 means never. */
	private static final int[] MINUTES = { 0, 30, 60, 120 };

	public AutoSleepFragment() { }

	@Override
	protected int[] choiceValues() {
		return MINUTES;
	}

	@Override
	protected String[] choiceLabels() {
		String[] labels = new String[MINUTES.length];
		for (int i = 0; i < MINUTES.length; i++) {
			labels[i] = (MINUTES[i] == 0)
					? getString(BNResourceManager.getString("settings_auto_poweroff_never"))
					: getString(BNResourceManager.getString("settings_auto_poweroff_minutes"), MINUTES[i]);
		}
		return labels;
	}

	@Override
	protected int currentValue() {
		return appDelegate.getTvnbEngine().getAutoPowerOff();
	}

	@Override
	protected void onChoiceSelected(int value) {
		appDelegate.getTvnbEngine().setAutoPowerOff(value);
	}
}
