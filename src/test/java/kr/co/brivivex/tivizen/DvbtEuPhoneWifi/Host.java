package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valups.brengine.BREngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.PrepareUsbActivity;

/**
 * What Android does for the app and Robolectric leaves to the test: the air the engine stand-in
 * reads, the service bindService hands over, and following the activities the app starts.
 */
public class Host {
	private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(0, controller);
		return controller.get();
	}

	/** Ends the activities a test started, so their timers and threads stop with it. */
	public static void close() {
		for (ActivityController<? extends Activity> controller : started) {
			controller.pause().stop().destroy();
		}
		started.clear();
	}
	/** Writes an air file with these lines and points the engine stand-in at it. */
	public static void onAir(File folder, String... lines) throws IOException {
		File air = new File(folder, "test.air");
		try (FileWriter out = new FileWriter(air)) {
			for (String line : lines) out.write(line + "\n");
		}
		System.setProperty(BREngine.AIR_PROPERTY, air.getPath());
	}

	/** Stores in the engine a finished scan of the given channels (8 MHz each), as an earlier run would have. */
	public static void engineHoldsScan(String country, long... frequencies) {
		Application app = RuntimeEnvironment.getApplication();
		BREngine engine = BREngine.getInstance();
		engine.create(app);
		engine.initialize("storage-filepath=" + app.getFilesDir() + "/brengine_storage.dat; ");
		engine.startScan(country, false);
		for (long f : frequencies) engine.scanFrequency(f, 8000000);
		engine.endScan();
	}

	/** Android creates the service the app binds; Robolectric needs it handed in. */
	public static void bindServices() {
		Application app = RuntimeEnvironment.getApplication();
		TivizenService service = Robolectric.setupService(TivizenService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TivizenService.class), service.onBind(null));
	}

	/** Launches the splash as the launcher does and lets the engine answer. */
	public static PrepareUsbActivity launch() {
		bindServices();
		PrepareUsbActivity splash = start(PrepareUsbActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		idle(2);
		return splash;
	}

	/** Starts the activity that the given one started last, as Android would; null when it started none. */
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) return null;
		try {
			Activity activity = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			idle(1);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static View view(Activity activity, String id) {
		return activity.findViewById(BNResourceManager.getId(id));
	}

	public static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	/** The row at position of the main screen's channel list, as its adapter makes it. */
	public static View row(Activity activity, int position) {
		ListView list = (ListView) view(activity, "channel_list_view");
		return list.getAdapter().getView(position, null, list);
	}

	/** The text of the view with that id in the row at position of the channel list. */
	public static String rowText(Activity activity, int position, String id) {
		return ((TextView) row(activity, position).findViewById(BNResourceManager.getId(id))).getText().toString();
	}

	/** The dialog shown last, while it shows; else null. */
	public static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** A tap on the row at position of the list (an AdapterView) with that id. */
	public static void choose(Activity activity, String listId, int position) {
		((AdapterView<?>) view(activity, listId)).performItemClick(null, position, position);
	}

	public static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Lets the main looper and the app's own threads and timers (which keep real time) run until
	 * the condition holds, for at most the given real seconds.
	 */
	public static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) return true;
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}

	private static ActivityController<? extends Activity> controller(Activity activity) {
		for (ActivityController<? extends Activity> controller : started) {
			if (controller.get() == activity) return controller;
		}
		throw new IllegalArgumentException("not started by Host: " + activity);
	}

	/** Turns the screen to the orientation the activity asked for, as the device would. */
	public static void rotate(Activity activity) {
		RuntimeEnvironment.setQualifiers(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "+land" : "+port");
		controller(activity).configurationChange();
		idle(1);
	}

	/** Android makes the activity anew, as when the screen turns, and hands back the new one. */
	public static Activity recreate(Activity activity) {
		ActivityController<? extends Activity> controller = controller(activity);
		controller.recreate();
		idle(1);
		return controller.get();
	}

	/** Android comes back to the caller from the finished activity it started, with its result. */
	public static void returnTo(Activity caller, Activity finished) {
		controller(caller).pause().stop().restart().start();
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		controller(caller).resume();
		idle(1);
	}

	/** The user leaves the activity (home) and comes back to it. */
	public static void leaveAndReturn(Activity activity) {
		controller(activity).pause().stop().restart().start().resume();
		idle(1);
	}
}
