package kr.co.brivivex.baristar.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a stack of fragments in its own view and shows the top one. The root is given before the
 * fragment is added; pushFragment shows a new one above it and popFragment goes back.
 */
public class BNNavigationFragment extends BNFragment {
	public final NavigationGroup navigationGroup = new NavigationGroup();
	private FrameLayout container;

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
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		container = new FrameLayout(getActivity());
		container.setId(View.generateViewId());
		return container;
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
