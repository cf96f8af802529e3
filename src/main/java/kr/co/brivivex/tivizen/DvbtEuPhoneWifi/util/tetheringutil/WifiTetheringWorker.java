package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.tetheringutil;

/**
 * Tethering helper of the packages that support it; this one does not (see
 * AppDelegate.isTetheringModeSupported).
 */
public class WifiTetheringWorker {
}
