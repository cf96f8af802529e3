package kr.co.brivivex.baristar.ui;

import android.app.Activity;

/**
 * Base of a splash screen that prepares the app before its main screen.
 */
public class BNPrepareActivity extends Activity {
	/** Ends the splash screen. */
	public void terminate() {
		finish();
	}
}
