package kr.co.brivivex.baristar.ui;

import android.support.v4.app.Fragment;

/**
 * Fragment that knows the navigation fragment holding it, so it can push the next screen.
 */
public class BNFragment extends Fragment {
	public BNNavigationFragment navigationFragment;
}
