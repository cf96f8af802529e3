/*
 * Walks the channel scan from the main screen: choosing a country, a full scan, stopping or
 * cancelling it, a scan cut off by closing the app, an append scan that keeps old channels, and a
 * manual scan of one channel. Each test scripts what is on air with onAir and may give the engine
 * an earlier scan for Germany. It then launches and follows each started activity in turn with
 * Host.follow, handing results back with Host.returnTo. Outcomes are read from the video-tab
 * channel list, the current channel, the saved country code, the scan flag and the engine's
 * character set.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.choose;
import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.rowText;
import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.text;
import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.valups.brengine.BREngine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.SelectCountryActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.ChannelScanActivity;

/** Choosing a country and scanning it: auto, stop, cancel, an interrupted scan, append and manual. */
public class ScanTest extends AppTest {
	/**
	 * Row positions in the country list; as the first test shows, choosing row 4 saves DEU.
	 */
	private static final int DENMARK = 2, GERMANY = 4, TURKEY = 12;
	/**
	 * Two services on 474 MHz, the script lines that put channels One and Two on air.
	 */
	private static final String ONE = "service 474000000 1 1 tv sd ok One", TWO = "service 474000000 2 2 tv sd ok Two";

	private void onAir(String... services) throws IOException {
		// Every script starts with a connected device and a signal line, ahead of the given
		// services.
		Host.onAir(folder.getRoot(), Stream.concat(Stream.of("device connected", "signal 72"), Stream.of(services)).toArray(String[]::new));
	}

	/** Channels One and Two on 474 MHz, scanned earlier for Germany; then the main screen, with more services on air. */
	private Activity mainWithGermanChannels(String... more) throws IOException {
		onAir(ONE, TWO);
		// The held scan is made while only One and Two are on air; the script is then replaced
		// with the extra services added, so those are on air but not among the saved channels.
		Host.engineHoldsScan("DEU", 474000000);
		onAir(Stream.concat(Stream.of(ONE, TWO), Stream.of(more)).toArray(String[]::new));
		// The saved country matches the held scan.
		new TvnbPreference(app).setSelectedCountryCode("DEU");
		return Host.follow(Host.launch());
	}

	/** In the country list the main screen opened, chooses the row and confirms it. */
	private static Activity chooseCountry(Activity main, int row) {
		// The activity the main screen started is the country list, and returnTo delivers its
		// result back to main.
		Activity select = Host.follow(main);
		choose(select, "country_list", row);
		view(select, "btn_submit").performClick();
		Host.returnTo(main, select);
		return select;
	}

	private List<String> tvChannels() {
		List<String> names = new ArrayList<>();
		// Names are taken in list order, which the asserts compare with expected orders.
		for (TvnbChannel channel : app.getChannelList(AppDelegate.VIDEO_TAB_SELECTED)) names.add(channel.getName());
		return names;
	}

	private static Dialog answer(String messageName, String button) {
		Dialog dialog = Host.shownDialog();
		// Fails unless the dialog shows the named message, and only then clicks the named button.
		assertEquals(RuntimeEnvironment.getApplication().getString(BNResourceManager.getString(messageName)),
				((TextView) dialog.findViewById(BNResourceManager.getId("theme_message"))).getText().toString());
		dialog.findViewById(BNResourceManager.getId(button)).performClick();
		return dialog;
	}

	@Test
	public void theCountryChosenIsScannedWholeAndTheMainScreenPlaysTheFirstChannel() throws IOException {
		onAir("service 184500000 7 5 tv sd ok Five", ONE, TWO);
		Activity main = Host.follow(Host.launch());
		Activity select = Host.follow(main);
		assertEquals("Select country", text(select, "title"));
		// With nothing scanned yet, the launch opens the country list, and submit stays disabled
		// until a row is chosen.
		assertFalse(view(select, "btn_submit").isEnabled());
		choose(select, "country_list", GERMANY);
		assertTrue(view(select, "btn_submit").isEnabled());
		view(select, "btn_submit").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("DEU", new TvnbPreference(app).getSelectedCountryCode());
		Host.returnTo(main, select);

		Activity scan = Host.follow(main);
		assertTrue(scan instanceof ChannelScanActivity);
		// The scan flag stays set while the scan runs and is cleared once the result is accepted.
		assertTrue(app.getScanFlag());
		assertEquals("Stop", text(scan, "btn_submit"));
		Host.idle(5);
		// After five seconds the scan has reached its last frequency, 858.0 MHz, after trying all
		// 57 and finding three services; the button turns from Stop to OK and cancel hides.
		assertEquals("858.0 MHz", text(scan, "scan_frequency_text"));
		assertEquals("3", text(scan, "scan_found_text"));
		assertEquals("57 / 57", text(scan, "scan_progress_text"));
		assertEquals("OK", text(scan, "btn_submit"));
		assertEquals(View.GONE, view(scan, "btn_cancel").getVisibility());

		view(scan, "btn_submit").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertFalse(app.getScanFlag());
		Host.returnTo(main, scan);
		// Five is listed after One and Two even though it is on the lower frequency.
		assertEquals(Arrays.asList("One", "Two", "Five"), tvChannels());
		assertEquals("One", app.getCurrentChannel().getName());
	}

	@Test
	public void cancellingTheCountryChoiceChangesNothing() throws IOException {
		Activity main = mainWithGermanChannels();
		// Menu item 1 opens the country list.
		shadowOf(main).clickMenuItem(1);
		Activity select = Host.follow(main);
		choose(select, "country_list", TURKEY);
		view(select, "btn_cancel").performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
		Host.returnTo(main, select);
		// Cancelling starts no scan, and the country and channels stay as they were.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("DEU", app.getSelectedCountryCode());
		assertEquals(Arrays.asList("One", "Two"), tvChannels());
	}

	@Test
	public void stopWithChannelsFoundKeepsThemAndEndsTheScan() throws IOException {
		// One is on 474 MHz and Last on 858 MHz, the final frequency the full scan reaches.
		onAir(ONE, "service 858000000 9 9 tv sd ok Last");
		Activity main = Host.follow(Host.launch());
		chooseCountry(main, GERMANY);
		Activity scan = Host.follow(main);
		// Pressing Stop at once asks first; OK ends the scan and keeps what was found, so Last is
		// never added.
		view(scan, "btn_submit").performClick();
		answer("scan_message_stop", "theme_btn_ok");
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		Host.returnTo(main, scan);
		assertEquals(Arrays.asList("One"), tvChannels());
		assertEquals("One", app.getCurrentChannel().getName());
	}

	@Test
	public void stopWithNothingFoundOffersToGiveTheScanUp() throws IOException {
		onAir("service 858000000 9 9 tv sd ok Last");
		Activity main = Host.follow(Host.launch());
		chooseCountry(main, GERMANY);
		Activity scan = Host.follow(main);
		view(scan, "btn_submit").performClick();
		// With nothing found, the stop dialog says so, and OK gives up the scan with a cancelled
		// result and an empty channel list.
		answer("scan_message_no_channel", "theme_btn_ok");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
		assertEquals(0, app.getEntireChannelList().size());
	}

	@Test
	public void cancelAsksThenRollsBackTheChannelsTheCountryAndTheCharacterSet() throws IOException {
		Activity main = mainWithGermanChannels();
		BREngine engine = BREngine.getInstance();
		shadowOf(main).clickMenuItem(1);
		chooseCountry(main, TURKEY);
		// Choosing Turkey switches the engine to ISO-8859-9 before the scan starts.
		assertEquals("ISO-8859-9", engine.getCharacterSet());
		Activity scan = Host.follow(main);
		assertTrue(app.getScanFlag());

		view(scan, "btn_cancel").performClick();
		Dialog ask = answer("scan_message_cancel", "theme_btn_cancel");
		// The dialog's cancel button only closes it, and the scan screen stays open.
		assertFalse(ask.isShowing());
		assertFalse(scan.isFinishing());
		view(scan, "btn_cancel").performClick();
		// Confirming restores DEU with ISO-8859-1, the two channels and One as current.
		answer("scan_message_cancel", "theme_btn_ok");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
		Host.returnTo(main, scan);
		assertEquals("DEU", app.getSelectedCountryCode());
		assertEquals("ISO-8859-1", engine.getCharacterSet());
		assertEquals(Arrays.asList("One", "Two"), tvChannels());
		assertEquals("One", app.getCurrentChannel().getName());
	}

	@Test
	public void aScanCutShortByTheAppDyingIsRolledBackAtTheNextStart() throws IOException {
		// The Turkish service is on air, yet it must not appear after the rollback.
		Activity main = mainWithGermanChannels("service 473000000 3 3 tv sd ok Turkish");
		shadowOf(main).clickMenuItem(1);
		chooseCountry(main, TURKEY);
		Host.follow(main);
		assertTrue(app.getScanFlag());
		// The app closes while the scan flag is set, and the next launch rolls back to DEU and the
		// two channels.
		Host.close();

		Host.follow(Host.launch());
		assertFalse(app.getScanFlag());
		assertEquals("DEU", app.getSelectedCountryCode());
		assertEquals(Arrays.asList("One", "Two"), tvChannels());
	}

	/** One and Gone scanned earlier for Germany, Gone now off air and Three on; then the main screen. */
	private Activity mainBeforeAnAppendScan() throws IOException {
		onAir(ONE, "service 482000000 4 4 tv sd ok Gone");
		// The held scan covers 474 and 482 MHz with One and Gone; afterwards Gone leaves the air
		// and Three appears at 490 MHz.
		Host.engineHoldsScan("DEU", 474000000, 482000000);
		onAir(ONE, "service 490000000 3 3 tv sd ok Three");
		new TvnbPreference(app).setSelectedCountryCode("DEU");
		return Host.follow(Host.launch());
	}

	@Test
	public void anAppendScanKeepsTheChannelsAndAddsTheNewOnes() throws IOException {
		Activity main = mainBeforeAnAppendScan();
		// Gone plays, to check that the channel now off air stays current after the scan.
		choose(main, "channel_list_view", 1);
		Host.idle(1);
		// Menu item 2 starts the append scan without a country choice.
		shadowOf(main).clickMenuItem(2);
		Activity scan = Host.follow(main);
		Host.idle(5);
		// Two are found, One and Three, since Gone is off air.
		assertEquals("2", text(scan, "scan_found_text"));
		view(scan, "btn_submit").performClick();
		Host.returnTo(main, scan);
		// Gone is kept after the found channels, and the country does not change.
		assertEquals(Arrays.asList("One", "Three", "Gone"), tvChannels());
		assertEquals("Gone", app.getCurrentChannel().getName());
		assertEquals("DEU", app.getSelectedCountryCode());
	}

	@Test
	public void anAppendScanMadeAnewWhenTheScreenTurnsGoesOnAsAnAppendScan() throws IOException {
		Activity main = mainBeforeAnAppendScan();
		shadowOf(main).clickMenuItem(2);
		// recreate rebuilds the scan screen as a turn of the screen would; the scan must still
		// append rather than replace.
		Activity scan = Host.recreate(Host.follow(main));
		Host.idle(5);
		view(scan, "btn_submit").performClick();
		Host.returnTo(main, scan);
		assertEquals(Arrays.asList("One", "Three", "Gone"), tvChannels());
	}

	@Test
	public void aManualScanOfOneChannelOfTheCountryAddsWhatItFinds() throws IOException {
		// Seven at 490 MHz and Eight at 498 MHz are on air but not saved.
		Activity main = mainWithGermanChannels("service 490000000 7 7 tv sd ok Seven", "service 498000000 8 8 tv sd ok Eight");
		choose(main, "channel_list_view", 1);
		Host.idle(1);
		// Menu item 4 opens settings, whose first row starts the manual scan.
		shadowOf(main).clickMenuItem(4);
		Activity settings = Host.follow(main);
		choose(settings, "list_view", 0);
		Host.returnTo(main, settings);

		Activity select = Host.follow(main);
		assertEquals("Select country for manual scan", text(select, "title"));
		choose(select, "country_list", DENMARK);
		// Submitting Denmark does not finish the screen, and submit is disabled again until row 10
		// is chosen, which leads to a scan of 490.0 MHz alone.
		view(select, "btn_submit").performClick();
		assertFalse(select.isFinishing());
		assertFalse(view(select, "btn_submit").isEnabled());
		choose(select, "country_list", 10);
		view(select, "btn_submit").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		Host.returnTo(main, select);

		Activity scan = Host.follow(main);
		Host.idle(1);
		assertEquals("490.0 MHz", text(scan, "scan_frequency_text"));
		assertEquals("1 / 1", text(scan, "scan_progress_text"));
		// Only Seven is found, because Eight at 498 MHz lies outside the one channel scanned.
		assertEquals("1", text(scan, "scan_found_text"));
		view(scan, "btn_submit").performClick();
		Host.returnTo(main, scan);
		// Rows are numbered, and Seven is added third, behind the saved channels.
		assertEquals(Arrays.asList("1  One", "2  Two", "3  Seven"), Arrays.asList(rowText(main, 0, "cell_channel_name"),
				rowText(main, 1, "cell_channel_name"), rowText(main, 2, "cell_channel_name")));
		// Two keeps playing and DEU stays the country, even though Denmark was picked for the
		// manual scan.
		assertEquals("Two", app.getCurrentChannel().getName());
		assertEquals("DEU", app.getSelectedCountryCode());
	}
}
