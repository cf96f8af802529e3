package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities, so all of them can be finished at once.
 */
public class ActivityToFinishListManager {
	private static final List<CentralizedActivityFinish> activities = new ArrayList<CentralizedActivityFinish>();

	public static void registerActivityToFinishList(CentralizedActivityFinish activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static void unregisterActivityFromFinishList(CentralizedActivityFinish activity) {
		activities.remove(activity);
	}

	/** Finishes every registered activity. */
	public static void CentralizedActivityFinish(int reason) {
		for (CentralizedActivityFinish activity : new ArrayList<CentralizedActivityFinish>(activities)) {
			activity.finishActivity();
		}
	}
}
