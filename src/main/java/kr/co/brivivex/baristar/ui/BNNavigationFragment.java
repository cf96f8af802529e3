package kr.co.brivivex.baristar.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a stack of fragments in its own view and shows the top one. The root is given before the
 * fragment is added; pushFragment shows a new one above it and popFragment goes back. Made anew
 * by the system, it builds the stack again from the classes it saved.
 */
public class BNNavigationFragment extends BNFragment {
	private static final String STATE_STACK = "navigation_stack";
	private static final String STATE_CONTAINER_ID = "navigation_container_id";

	public final NavigationGroup navigationGroup = new NavigationGroup();
	private FrameLayout container;
	/** Kept with the state, so the top fragment the child manager restores finds its container. */
	private int containerId = View.generateViewId();

	public static class NavigationGroup {
		private final List<BNFragment> fragments = new ArrayList<BNFragment>();

		/** 0 while the root is on top. */
		public int getLevel() {
			return fragments.size() - 1;
		}

		public BNFragment getLastFragment() {
			return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
		}
	}

	public void initRootFragment(BNFragment root) {
		navigationGroup.fragments.clear();
		root.navigationFragment = this;
		navigationGroup.fragments.add(root);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			containerId = savedInstanceState.getInt(STATE_CONTAINER_ID);
			// The top is the one the child manager restored; each level below it is made anew.
			Fragment top = getChildFragmentManager().findFragmentById(containerId);
			List<String> names = savedInstanceState.getStringArrayList(STATE_STACK);
			for (int i = 0; i < names.size(); i++) {
				BNFragment fragment = (BNFragment) (i == names.size() - 1 && top != null ? top : Fragment.instantiate(getActivity(), names.get(i)));
				fragment.navigationFragment = this;
				navigationGroup.fragments.add(fragment);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		container = new FrameLayout(getActivity());
		container.setId(containerId);
		return container;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ArrayList<String> names = new ArrayList<String>();
		for (BNFragment fragment : navigationGroup.fragments) {
			names.add(fragment.getClass().getName());
		}
		outState.putStringArrayList(STATE_STACK, names);
		outState.putInt(STATE_CONTAINER_ID, containerId);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showTop();
	}

	public void pushFragment(BNFragment fragment, boolean animated) {
		fragment.navigationFragment = this;
		navigationGroup.fragments.add(fragment);
		showTop();
	}

	/** Goes back one level; the root stays. */
	public void popFragment() {
		if (navigationGroup.getLevel() > 0) {
			navigationGroup.fragments.remove(navigationGroup.fragments.size() - 1);
			showTop();
		}
	}

	private void showTop() {
		BNFragment top = navigationGroup.getLastFragment();
		if (container != null && top != null) {
			getChildFragmentManager().beginTransaction().replace(container.getId(), top).commitNow();
		}
	}
}
