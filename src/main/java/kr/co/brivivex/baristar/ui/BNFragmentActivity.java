package kr.co.brivivex.baristar.ui;

import android.support.v4.app.FragmentActivity;

import kr.co.brivivex.baristar.util.BNResourceManager;

public class BNFragmentActivity extends FragmentActivity {
	/** The string resource of the given name. */
	public String __(String name) {
		return getString(BNResourceManager.getString(name));
	}
}
