package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, under Robolectric with the engine stand-in, and shows
 * where it gets to: the activity, its visible texts, and a picture in target/start-screen.png.
 * Run: mvn -q test -Dtest=StartApp [-Dbrengine.air=<air file>]. With no stored channels and a
 * device that answers, the app leads to the country choice; -Dstart.scan=DEU scans that country
 * in the engine first, as an earlier run of the app would have.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		String country = System.getProperty("start.scan");
		if (country != null) {
			long[] uhf = new long[49];
			for (int i = 0; i < uhf.length; i++) uhf[i] = 474000000L + i * 8000000L;
			Host.engineHoldsScan(country, uhf);
		}
		Activity splash = Host.launch();
		Activity next = Host.follow(splash);
		Activity shown = next != null ? next : splash;
		Host.idle(2);
		System.out.println("Activity shown: " + shown.getClass().getSimpleName());
		View root = shown.getWindow().getDecorView();
		printTexts(root);
		View dialog = latestDialogView();
		if (dialog != null) {
			System.out.println("Dialog shown:");
			printTexts(dialog);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start-screen.png");
	}

	private static View latestDialogView() {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
		}
	}
}
