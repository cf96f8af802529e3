/*
 * Drives the settings screens under Robolectric. Most tests start with a device that answers and a
 * scan the engine already holds, open settings from the main screen's menu, and pick rows by
 * position. They then check the title, the rows and the checked row, and where each choice lands:
 * the preference store, the engine, or the main screen after Host.returnTo gives it the settings
 * result. Every sub-screen reuses the same list_view, so the helpers read whichever screen is
 * showing. A position passed to choose always indexes the rows shown at that moment.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.choose;
import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.text;
import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valups.brengine.BREngine;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan.ScanMode;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.SelectCountryActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.intentconstants.SettingsConstants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.InstantSettingActivity;

/** The settings screens, opened from the main screen's menu, and where each change acts. */
public class SettingsTest extends AppTest {
	/** A channel and an HD one, scanned earlier; then the main screen, which plays the first. */
	private Activity start() throws IOException {
		// Both services sit on 474000000 and differ only in their numbers and the sd/hd word.
		// Choosing the hd one is what raises the warning in the last test.
		Host.onAir(folder.getRoot(), "device connected", "signal 72", "firmware 7.3.1",
				"service 474000000 1 1 tv sd ok One", "service 474000000 2 2 tv hd ok Two HD");
		// With a scan already held, the launch goes straight to the main screen, where StartTest
		// shows an empty engine leads to the country choice.
		Host.engineHoldsScan("DEU", 474000000);
		// follow returns the activity the splash started, and the idle lets the first channel
		// start before any test looks.
		Activity main = Host.follow(Host.launch());
		Host.idle(2);
		return main;
	}

	private static Activity openSettings(Activity main) {
		// The menu item with id 4 opens settings, so every test here depends on that id rather
		// than on a label.
		shadowOf(main).clickMenuItem(4);
		return Host.follow(main);
	}

	/** The first label of each row the settings list shows now. */
	private static List<String> rows(Activity settings, String labelId) {
		// The same list view serves the root and each sub-screen, so the labels show whatever
		// screen is current.
		ListView list = (ListView) view(settings, "list_view");
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Building each row from the adapter, with no view to reuse, covers every row and not
			// just those laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			// labelId picks the text: text_label gives row names and subtext_label gives the
			// values, as on About.
			labels.add(((TextView) row.findViewById(BNResourceManager.getId(labelId))).getText().toString());
		}
		return labels;
	}

	private static int checkedRow(Activity settings) {
		return ((ListView) view(settings, "list_view")).getCheckedItemPosition();
	}

	private static void back(Activity settings) {
		// The top bar's back goes up one level inside settings. At the root the button is gone,
		// and onBackPressed finishes the activity instead.
		view(settings, "topbar_btn_back").performClick();
	}

	@Test
	public void theMenuListsTheRowsEachScreenTitlesTheBarAndBackAtTheRootChangesNothing() throws IOException {
		Activity main = start();
		Activity settings = openSettings(main);
		// Seven rows with a device. Without one, Auto power off and USB mode drop out, as the
		// no-device test shows.
		assertEquals(Arrays.asList("Manual channel scan", "Auto rotate", "Hardware decoding", "Background play",
				"Auto power off", "USB mode", "About"), rows(settings, "text_label"));
		assertEquals("Options", text(settings, "title"));
		assertEquals(View.GONE, view(settings, "topbar_btn_back").getVisibility());

		// Position 6 is About here. Without a device the same row is position 4.
		choose(settings, "list_view", 6);
		assertEquals("About", text(settings, "title"));
		assertEquals(View.VISIBLE, view(settings, "topbar_btn_back").getVisibility());
		back(settings);
		assertEquals("Options", text(settings, "title"));
		assertEquals(View.GONE, view(settings, "topbar_btn_back").getVisibility());
		// Going up rebuilds the full root list, not the four About rows.
		assertEquals(7, rows(settings, "text_label").size());

		// Leaving at the root finishes with RESULT_OK but no result type extra, so the main screen
		// has nothing to act on.
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertFalse(shadowOf(settings).getResultIntent().hasExtra(SettingsConstants.EXTRA_RESULT_TYPE));
		Host.returnTo(main, settings);
		// Nothing starts and One still plays: a result without a type changes nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("One", app.getCurrentChannel().getName());
	}

	@Test
	public void madeAnewWhenTheScreenTurnsTheScreenShownStaysAndBackStillGoesUp() throws IOException {
		Activity settings = openSettings(start());
		choose(settings, "list_view", 6);
		// recreate builds the activity anew as a rotation would. The sub-screen and the way back
		// to the root must both survive it.
		settings = Host.recreate(settings);
		assertEquals("About", text(settings, "title"));
		// About shows four rows while a device is connected: app, engine, player and firmware.
		assertEquals(4, rows(settings, "text_label").size());
		back(settings);
		assertEquals("Options", text(settings, "title"));
		assertEquals(7, rows(settings, "text_label").size());
	}

	@Test
	public void autoRotateOffIsSavedAndTheMainScreenKeepsToPortrait() throws Exception {
		Activity main = start();
		// With auto rotate on by default, the main screen follows the sensor.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
		Activity settings = openSettings(main);
		// Index 1 opens Auto rotate on the root, and the same index then picks Off in its On/Off
		// list.
		choose(settings, "list_view", 1);
		assertEquals(Arrays.asList("On", "Off"), rows(settings, "text_label"));
		assertEquals(0, checkedRow(settings));
		choose(settings, "list_view", 1);
		// The choice is saved as soon as it is made, before leaving settings.
		assertFalse(new TvnbPreference(app).isAutoRotate());
		back(settings);
		settings.onBackPressed();
		Host.returnTo(main, settings);
		// Back on the main screen, the saved Off locks the orientation to portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		// The test waits for the screen button to be enabled again after the return, giving up
		// after the limit of 3.
		assertTrue(Host.waitFor(() -> view(main, "overlayScreenBtn").isEnabled(), 3));
	}

	@Test
	public void backgroundPlayOffIsSavedAndDisablesTheMultiWindowButton() throws IOException {
		Activity main = start();
		// While background play is on, the multi-window button is enabled.
		assertTrue(view(main, "overlayMultiWindowBtn").isEnabled());
		Activity settings = openSettings(main);
		choose(settings, "list_view", 3);
		assertEquals("Background play", text(settings, "title"));
		assertEquals(0, checkedRow(settings));
		// Off is saved at once, and submit ends settings so the main screen can reread it.
		choose(settings, "list_view", 1);
		assertFalse(new TvnbPreference(app).isBackgroundPlayMode());
		view(settings, "btn_submit").performClick();
		Host.returnTo(main, settings);
		assertFalse(view(main, "overlayMultiWindowBtn").isEnabled());
	}

	@Test
	public void hardwareCodecIsAppliedToTheEngineOnlyOnSubmit() throws IOException {
		Activity main = start();
		Activity settings = openSettings(main);
		choose(settings, "list_view", 2);
		// Row 1 is checked at first, and row 0 turns hardware decoding on, as the submit case
		// below shows.
		assertEquals(1, checkedRow(settings));
		choose(settings, "list_view", 0);
		// Going back without submit drops the choice. The engine stays off, and reopening shows
		// row 1 checked again.
		back(settings);
		assertFalse(BREngine.getInstance().getEnableHWDecoding());

		choose(settings, "list_view", 2);
		assertEquals(1, checkedRow(settings));
		choose(settings, "list_view", 0);
		// Only submit passes the choice to the engine. It also ends settings with RESULT_OK and
		// sets the app's codec mode.
		view(settings, "btn_submit").performClick();
		assertTrue(BREngine.getInstance().getEnableHWDecoding());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertTrue(app.getHardwareCodecMode());
	}

	@Test
	public void autoPowerOffAndUsbModeAreReadFromAndWrittenToTheDevice() throws IOException {
		Activity main = start();
		BREngine engine = BREngine.getInstance();
		// The engine's USB mode is set before settings opens, so the screen must read its checked
		// row from the engine.
		engine.setUsbMode(1);
		Activity settings = openSettings(main);
		choose(settings, "list_view", 4);
		assertEquals(Arrays.asList("Never", "30 minutes", "60 minutes", "120 minutes"), rows(settings, "text_label"));
		assertEquals(0, checkedRow(settings));
		// Row 2 is 60 minutes and is written to the engine at once, with no submit.
		choose(settings, "list_view", 2);
		assertEquals(60, engine.getAutoPowerOff());
		back(settings);

		choose(settings, "list_view", 5);
		assertEquals("USB mode", text(settings, "title"));
		// Mode 1 from the engine maps to row 1, and choosing row 0 writes mode 0 back.
		assertEquals(1, checkedRow(settings));
		choose(settings, "list_view", 0);
		assertEquals(0, engine.getUsbMode());
		back(settings);

		choose(settings, "list_view", 4);
		// Reopening reads 60 back from the engine and maps it to row 2.
		assertEquals(2, checkedRow(settings));
	}

	@Test
	public void aboutShowsTheAppEngineAndPlayerVersionsAndTheFirmware() throws IOException {
		Activity main = start();
		Activity settings = openSettings(main);
		choose(settings, "list_view", 6);
		assertEquals(Arrays.asList("App version", "Engine version", "Player version", "Firmware version"), rows(settings, "text_label"));
		// 7.3.1 is the firmware word from the device line given to Host.onAir in start.
		assertEquals(Arrays.asList("1.0", "1.0.0", "1.0.0", "7.3.1"), rows(settings, "subtext_label"));
	}

	@Test
	public void withoutTheDeviceItsRowsAndItsFirmwareAreLeftOut() throws IOException {
		// With no device, the launch shows a dialog, and its cancel button carries on to the main
		// screen.
		Host.onAir(folder.getRoot(), "device none");
		Activity splash = Host.launch();
		Host.shownDialog().findViewById(BNResourceManager.getId("theme_btn_cancel")).performClick();
		Host.idle(2);
		Activity settings = openSettings(Host.follow(splash));
		assertEquals(Arrays.asList("Manual channel scan", "Auto rotate", "Hardware decoding", "Background play", "About"),
				rows(settings, "text_label"));
		// With two rows gone, About moves from position 6 to 4, and its firmware row is left out.
		choose(settings, "list_view", 4);
		assertEquals(Arrays.asList("App version", "Engine version", "Player version"), rows(settings, "text_label"));
	}

	@Test
	public void theManualScanRowEndsSettingsAndTheMainScreenStartsTheManualScan() throws IOException {
		Activity main = start();
		Activity settings = openSettings(main);
		// Row 0 opens no sub-screen. It finishes settings at once with result code 1.
		choose(settings, "list_view", 0);
		assertTrue(settings.isFinishing());
		assertEquals(1, shadowOf(settings).getResultCode());
		Host.returnTo(main, settings);
		// The main screen answers code 1 by starting the country choice in manual scan mode.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectCountryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ScanMode.ManualScan, next.getSerializableExtra(SelectCountryActivity.EXTRA_SCAN_MODE));
	}

	@Test
	public void theHdWarningOpensTheHardwareCodecScreenWhoseSubmitEndsTheWarning() throws IOException {
		Activity main = start();
		// Row 1 of the channel list is the hd service, and choosing it shows a warning dialog. Its
		// cancel button opens InstantSettingActivity.
		choose(main, "channel_list_view", 1);
		Host.idle(1);
		Host.shownDialog().findViewById(BNResourceManager.getId("theme_btn_cancel")).performClick();
		Activity instant = Host.follow(main);
		assertTrue(instant instanceof InstantSettingActivity);
		assertEquals("Hardware decoding", text(instant, "title"));
		// This one-screen settings activity has no level to go up to, so its back button is
		// hidden.
		assertEquals(View.GONE, view(instant, "topbar_btn_back").getVisibility());
		choose(instant, "list_view", 0);
		view(instant, "btn_submit").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(instant).getResultCode());
		assertTrue(BREngine.getInstance().getEnableHWDecoding());
		Host.returnTo(main, instant);

		// Once decoding is on, switching away and back to the hd channel must show no warning.
		choose(main, "channel_list_view", 0);
		Host.idle(1);
		choose(main, "channel_list_view", 1);
		Host.idle(1);
		assertNull(Host.shownDialog());
	}
}
