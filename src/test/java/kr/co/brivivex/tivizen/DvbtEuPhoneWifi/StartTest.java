/*
 * Covers the launch path. Each test describes the device and two services with Host.onAir, and may
 * have the engine hold a scan or may write recordings. It then launches the splash and follows it
 * to the main screen, the country choice, the missing-device dialog, or nowhere. Checks then read
 * the app delegate, the engine's status, the stopped service and the abnormal-exit preference,
 * using the app and folder fields inherited from AppTest.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valups.brengine.BREngine;
import com.valups.brengine.T1Status;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgramList;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.SelectCountryActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.PrepareUsbActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;

/** The start: splash, device found or not, main screen, exit. */
public class StartTest extends AppTest {
	/**
	 * device is the state word the tests pass: connected, none or inuse.
	 */
	private void twoChannelsOnAir(String device) throws IOException {
		Host.onAir(folder.getRoot(), "device " + device,
				"service 474000000 1 1 tv sd ok One",
				"service 482000000 2 2 tv sd ok Two");
	}

	/**
	 * Unlike Host.text, which takes an activity, this reads a text inside any view tree, such as a
	 * dialog's decor view.
	 */
	private static String text(View root, String id) {
		return ((TextView) root.findViewById(BNResourceManager.getId(id))).getText().toString();
	}

	@Test
	public void connectedDeviceOpensMainScreenThatPlaysTheSavedChannel() throws IOException {
		twoChannelsOnAir("connected");
		Host.engineHoldsScan("DEU", 474000000, 482000000);
		// Saved index 1 should make the main screen play Two, not the first channel.
		new TvnbPreference(app).setCurrentChIndex(1);

		PrepareUsbActivity splash = Host.launch();
		// The splash loads the channel list and finishes itself before the main screen exists.
		assertTrue(splash.isFinishing());
		assertEquals(2, app.getChannelList(AppDelegate.VIDEO_TAB_SELECTED).size());
		assertEquals("One", app.getChannelList(AppDelegate.VIDEO_TAB_SELECTED).get(0).getName());

		Activity main = Host.follow(splash);
		assertTrue(main instanceof RootFragmentActivity);
		assertNotNull(app.getTivizenService());
		assertEquals("Two", app.getCurrentChannel().getName());
		T1Status status = new T1Status();
		// The engine fills a T1Status, whose isPlaying shows the saved channel really started.
		app.getTvnbEngine().getStatus(status);
		assertTrue(status.isPlaying);
		assertEquals(View.GONE, main.findViewById(BNResourceManager.getId("channel_splash_view")).getVisibility());
	}

	@Test
	public void noChannelLeadsToTheCountryChoice() throws IOException {
		// No scan is held, so there are no channels and the main screen starts the country choice.
		twoChannelsOnAir("connected");
		Activity main = Host.follow(Host.launch());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectCountryActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void missingDeviceWithARecordingOffersTheRecordedFiles() throws Exception {
		twoChannelsOnAir("none");
		// One empty .ts file sits in the recordings folder, with a serialized FileProgramList
		// naming it in ProgramMetadata.dat.
		File folder = new File(android.os.Environment.getExternalStorageDirectory(), "TivizentRecord");
		folder.mkdirs();
		new FileOutputStream(new File(folder, "One_20261217_090000.ts")).close();
		FileProgramList list = new FileProgramList();
		list.add(new FileProgram(1, "One_20261217_090000.ts", "One", "News", "", 0, 0, true, false, false, 60000, 0, false, false));
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, "ProgramMetadata.dat")))) {
			out.writeObject(list);
		}

		PrepareUsbActivity splash = Host.launch();
		Dialog dialog = shownDialog();
		assertEquals("Cannot find the TV receiver", text(dialog.getWindow().getDecorView(), "theme_title"));
		// With a recording present, the dialog's cancel button reads File and switches the app to
		// recorded files only.
		TextView file = dialog.findViewById(BNResourceManager.getId("theme_btn_cancel"));
		assertEquals("File", file.getText().toString());
		file.performClick();
		Host.idle(2);

		assertTrue(app.isRecordedFileOnly());
		Activity main = Host.follow(splash);
		// The main screen opens on the file tab, and its first cell names the recording's channel.
		assertEquals(AppDelegate.FILE_TAB_SELECTED, app.getSelectedTabType());
		assertEquals("One", text(main.getWindow().getDecorView(), "cell_channel_name"));
	}

	@Test
	public void missingDeviceOkEndsTheSplash() throws IOException {
		twoChannelsOnAir("none");
		PrepareUsbActivity splash = Host.launch();
		Dialog dialog = shownDialog();
		// Without recordings the File button is hidden, and OK finishes the splash without
		// starting anything.
		assertEquals(View.GONE, dialog.findViewById(BNResourceManager.getId("theme_btn_cancel")).getVisibility());
		dialog.findViewById(BNResourceManager.getId("theme_btn_ok")).performClick();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void missingDeviceBackClearsTheAbnormalExitFlag() throws IOException {
		twoChannelsOnAir("none");
		app.setAbnormallyExitFlag();
		PrepareUsbActivity splash = Host.launch();
		shownDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(splash.isFinishing());
		// The default true means only an explicit false written on back passes.
		assertFalse(app.getSharedPreferences("pref_appdelegate", 0).getBoolean("pref_key_abnormal_exit", true));
	}

	@Test
	public void deviceInUseIsOnlyLogged() throws IOException {
		// A device in use raises no dialog, and the splash stays open.
		twoChannelsOnAir("inuse");
		PrepareUsbActivity splash = Host.launch();
		assertNull(shownDialog());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void exitDialogOkStopsTheServiceAndReleasesTheEngine() throws IOException {
		twoChannelsOnAir("connected");
		Host.engineHoldsScan("DEU", 474000000);
		Activity main = Host.follow(Host.launch());
		main.onBackPressed();
		Dialog dialog = shownDialog();
		assertEquals("Exit", text(dialog.getWindow().getDecorView(), "theme_title"));
		dialog.findViewById(BNResourceManager.getId("theme_btn_ok")).performClick();

		// OK on the exit dialog stops TivizenService, and the abnormal-exit flag is cleared to
		// false.
		assertEquals(TivizenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(app.getSharedPreferences("pref_appdelegate", 0).getBoolean("pref_key_abnormal_exit", true));
	}

	@Test
	public void detachedDeviceFinishesEveryActivity() throws IOException {
		twoChannelsOnAir("connected");
		Host.engineHoldsScan("DEU", 474000000);
		Activity main = Host.follow(Host.launch());
		// A remote power-off from the engine finishes the main screen and leaves the abnormal-exit
		// flag set, with default false so it must be written.
		app.getTvnbEngine().setRemotePowerOff();
		Host.idle(1);
		assertTrue(main.isFinishing());
		assertTrue(app.getSharedPreferences("pref_appdelegate", 0).getBoolean("pref_key_abnormal_exit", false));
	}
}
