package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity;

/**
 * An activity that ActivityToFinishListManager can finish.
 */
public interface CentralizedActivityFinish {
	void finishActivity();
}
