package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.brengine;

/**
 * The engine settings of this package: its standard, the strings it is initialized and connected
 * with, and the file mode used for tests with a dumped stream.
 */
public class BREngineAdapter {

	public enum UNIT_TYPE {
		DVBT_WIFI,
		DVBT_USB_GLAD_GM
	}

	private static final int STANDARD_DVBT = 3;
	private static final String DEBUG_FILE_PATH = "/mnt/sdcard/TivizenAndroidPhoneConfiguration/dump.ts";

	private static UNIT_TYPE unitType = UNIT_TYPE.DVBT_WIFI;
	private static boolean fileMode = false;

	/** The engine then plays a dumped stream instead of the device's. */
	public static void switchToFileMode() {
		fileMode = true;
	}

	public static void setUnitType(UNIT_TYPE type) {
		unitType = type;
	}

	public static int getEngineStandard() {
		return STANDARD_DVBT;
	}

	public static int getChannelListStandard() {
		return STANDARD_DVBT;
	}

	/** The connect string names the unit and the firmware resource the engine loads. */
	public static String getEngineConnectString(int rawResId) {
		return "unit=" + unitType.name() + "; firmware-res=" + rawResId + "; ";
	}

	public static String getUsbEngineInitString() {
		return "standard=" + STANDARD_DVBT + "; unit=" + unitType.name() + "; ";
	}

	public static String getStorageFilename() {
		return "brengine_storage.dat";
	}

	/** The prefix put before a tune string: empty unless in file mode. */
	public static String getDebugFilePath() {
		return fileMode ? "dump-file=" + DEBUG_FILE_PATH + "; " : "";
	}
}
