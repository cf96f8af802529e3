/*
 * Records live TV through the scripted device and checks how a recording ends: kept, dropped when
 * under ten seconds, split into a new file when a program ends, stopped by storage, file size or
 * signal loss, or stopped after a confirm when the user changes channel or goes back. Every test
 * begins with start, which puts two scanned channels on air with One playing. Most tests then wait
 * for the record button. Results come from the .ts files in the recordings folder, the app's
 * record list and the dialogs shown, with elapsed times checked against the wall clock.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.choose;
import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.shownDialog;
import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.text;
import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbEpgProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.SelectCountryActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

/** Recording a channel: the 10 s rule, the file switch at a program's end, and what stops it. */
public class RecordingTest extends AppTest {
	/** Two channels scanned earlier, One playing with its program on air. */
	private Activity start(String... more) throws IOException {
		// The base script is a connected device, One and Two on 474 MHz, and a News event on One;
		// the caller's extra lines are appended after these.
		String[] lines = { "device connected",
				"service 474000000 1 1 tv sd ok One",
				"service 474000000 2 2 tv sd ok Two",
				"event 474000000 1 -20 60 News|The news" };
		// copyOf pads the array with nulls, and arraycopy then fills that space with the extra
		// lines, keeping the base lines first.
		String[] all = Arrays.copyOf(lines, lines.length + more.length);
		System.arraycopy(more, 0, all, lines.length, more.length);
		Host.onAir(folder.getRoot(), all);
		Host.engineHoldsScan("DEU", 474000000);
		return Host.follow(Host.launch());
	}

	private static File recordings() {
		return new File(Environment.getExternalStorageDirectory(), "TivizentRecord");
	}

	private static String[] tsFiles() {
		// Only .ts names are taken, and they are sorted because File.list gives no order, so index
		// and set comparisons hold on every run.
		String[] names = recordings().list((dir, name) -> name.endsWith(".ts"));
		Arrays.sort(names);
		return names;
	}

	/** The app closed and launched again, showing the File tab. */
	private static Activity relaunchOnTheFileTab() {
		// Closing first means the new launch starts from what was saved.
		Host.close();
		Activity again = Host.follow(Host.launch());
		view(again, "channel_list_tab_file").performClick();
		Host.idle(1);
		return again;
	}

	private static void startRecording(final Activity main) throws InterruptedException {
		// The test fails unless the record button becomes enabled within 5.
		assertTrue(Host.waitFor(() -> view(main, "overlayRecordBtn").isEnabled(), 5));
		view(main, "overlayRecordBtn").performClick();
		// The elapsed-time area must show as soon as recording starts.
		assertEquals(View.VISIBLE, view(main, "overlay_recored_time_area").getVisibility());
	}

	private static void pass(int seconds) throws InterruptedException {
		// The condition never holds, so waitFor simply lets the given seconds go by.
		Host.waitFor(() -> false, seconds);
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(BNResourceManager.getId("theme_message"))).getText().toString();
	}

	private static void ok(Dialog dialog) {
		dialog.findViewById(BNResourceManager.getId("theme_btn_ok")).performClick();
	}

	private String string(String name) {
		// Resolves a string resource by name, so dialog messages can be compared with the app's
		// own text.
		return app.getString(BNResourceManager.getString(name));
	}

	@Test
	public void aRecordingOf15SecondsIsKeptListedAndSavedAndTheScanAskedForGoesOn() throws Exception {
		Activity main = start();
		// Taken before the click, so the time since then bounds both the shown time and the saved
		// duration from above.
		long begun = System.currentTimeMillis();
		startRecording(main);
		pass(15);
		// The HH:MM:SS text is zero-padded, so comparing strings compares times; the wait allows
		// up to ten more seconds for the display to reach 00:00:15.
		assertTrue(Host.waitFor(() -> text(main, "overlay_record_time").compareTo("00:00:15") >= 0, 10));
		assertTrue(text(main, "overlay_record_time").compareTo(Util.getDurationHMSString(System.currentTimeMillis() - begun)) <= 0);

		// Menu item 1 asks for a new scan; while recording, the app first asks to stop.
		shadowOf(main).clickMenuItem(1);
		Dialog ask = shownDialog();
		assertEquals(string("message_stop_record"), message(ask));
		ok(ask);

		assertNull(shownDialog());
		// After the stop, the country choice starts, so the scan that was asked for goes on.
		assertEquals(SelectCountryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		FileProgram recording = app.getRecordFileList().get(0);
		assertEquals("One", recording.getChannelName());
		assertEquals("News", recording.getProgramName());
		// The saved duration must be at least 15 s and at most the wall time since begun, plus one
		// second of slack.
		assertTrue(recording.getRecordDurationMilli() >= 15000 && recording.getRecordDurationMilli() <= System.currentTimeMillis() - begun + 1000);
		File ts = new File(recordings(), recording.getFilename());
		// 151 packets of 188 bytes make 28388 bytes, which is fifteen seconds at ten packets a
		// second plus one, the layout RecordedFilesTest writes.
		assertTrue(ts.length() >= 188 * 151);
		// The media scanner must be told the path of the new file.
		Intent scan = shadowOf(app).getBroadcastIntents().stream().filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
		assertEquals(ts.getPath(), scan.getData().getPath());

		Activity again = relaunchOnTheFileTab();
		assertEquals("One", text(again, "cell_channel_name"));
		assertTrue(text(again, "cell_channel_sub").startsWith("News"));
	}

	@Test
	public void aRecordingUnder10SecondsIsDroppedWithTheTooShortDialog() throws Exception {
		Activity main = start();
		startRecording(main);
		// Stopping after five seconds falls under the 10 s minimum.
		pass(5);
		view(main, "overlayRecordBtn").performClick();
		assertEquals(string("message_record_over_10sec"), message(shownDialog()));
		assertEquals(0, tsFiles().length);
		assertEquals(0, app.getRecordFileList().size());
	}

	@Test
	public void recordPressedInAProgramsLastSecondsIsKeptWholeInTheNextProgramsFile() throws Exception {
		// On channel Two, Ending runs from -10 to 0.2 and Next starts at 0.2, so the two programs
		// abut.
		final Activity main = start("event 474000000 2 -10 10.2 Ending|ends soon", "event 474000000 2 0.2 30 Next|comes next");
		choose(main, "channel_list_view", 1);
		// Waits up to 20 for the program on air to be less than 4000 ms from its end.
		assertTrue(Host.waitFor(() -> {
			TvnbEpgProgram onAir = app.getCurrentEpgProgram(app.getCurrentChIndex(), app.getSelectedPlayType());
			return onAir != null && onAir.getEndTimeInMilli() - app.getAirTimeMilli(true) < 4000;
		}, 20));
		startRecording(main);
		// The thirteen seconds start in Ending's last seconds and run into Next.
		pass(13);
		view(main, "overlayRecordBtn").performClick();
		// There is no too-short dialog, and a single file is named for Next with at least 12000
		// ms, so the seconds before the boundary are not left in a file of their own.
		assertNull(shownDialog());
		assertEquals(1, app.getRecordFileList().size());
		assertEquals("Next", app.getRecordFileList().get(0).getProgramName());
		assertTrue(app.getRecordFileList().get(0).getRecordDurationMilli() >= 12000);
		assertEquals(1, tsFiles().length);
	}

	@Test
	public void atTheProgramsEndTheRecordingGoesOnInANewFileAndATooShortOneIsDropped() throws Exception {
		// Ending ends at 0.35, Short runs from 0.35 to 0.47 and Next follows, each starting where
		// the previous one stops.
		final Activity main = start("event 474000000 2 -10 10.35 Ending|ends soon", "event 474000000 2 0.35 0.12 Short|seven seconds",
				"event 474000000 2 0.47 30 Next|comes next");
		choose(main, "channel_list_view", 1);
		Host.idle(1);
		startRecording(main);
		// At Ending's end its entry is saved and recording goes on, so the list gains one row
		// while the overlay stays up.
		assertTrue(Host.waitFor(() -> app.getRecordFileList().size() == 1, 30));
		assertEquals("Ending", app.getRecordFileList().get(0).getProgramName());
		final String[] endingAndShort = tsFiles();
		// These are Ending's file and the file recording Short.
		assertEquals(2, endingAndShort.length);
		assertEquals(View.VISIBLE, view(main, "overlay_recored_time_area").getVisibility());

		// Waits until a name appears that is not in that pair, meaning the file after Short has
		// begun; the count stays two, so Short's file was deleted.
		assertTrue(Host.waitFor(() -> !Arrays.asList(endingAndShort).containsAll(Arrays.asList(tsFiles())), 15));
		assertEquals(2, tsFiles().length);
		// Stopping right after that file starts shows no dialog and leaves one file, and after a
		// relaunch the list has one row.
		view(main, "overlayRecordBtn").performClick();
		assertNull(shownDialog());
		assertEquals(1, tsFiles().length);

		Activity again = relaunchOnTheFileTab();
		assertEquals(1, ((ListView) view(again, "channel_list_view")).getAdapter().getCount());
	}

	@Test
	public void theFileOfAFirstRecordingCutShortByTheAppDyingIsListedAtTheNextStart() throws Exception {
		Activity main = start();
		startRecording(main);
		// Relaunching while recording leaves a file with no metadata entry, which is listed under
		// its file name.
		Activity again = relaunchOnTheFileTab();
		assertEquals(tsFiles()[0], text(again, "cell_channel_name"));
	}

	@Test
	public void storageRunningOutStopsTheRecording() throws Exception {
		// With this storage line, the recording stops with the storage message within three
		// seconds and the time area hides.
		Activity main = start("storage 3760");
		startRecording(main);
		Host.idle(3);
		assertEquals(string("message_record_failed_storage_min_dur"), message(shownDialog()));
		assertEquals(View.GONE, view(main, "overlay_recored_time_area").getVisibility());
	}

	@Test
	public void aFileReachingItsLimitStopsTheRecording() throws Exception {
		// With this storage line, the recording stops with the file-size message instead of the
		// storage one.
		Activity main = start("storage 100000000 3760");
		startRecording(main);
		Host.idle(3);
		assertEquals(string("message_record_stopped_filesize"), message(shownDialog()));
		assertEquals(View.GONE, view(main, "overlay_recored_time_area").getVisibility());
	}

	@Test
	public void aSignalLostFor30SecondsStopsTheRecording() throws Exception {
		// With the lose line, the recording still runs twenty seconds in, and by 45 seconds it has
		// stopped with the weak-signal message.
		Activity main = start("lose 474000000 1 10");
		startRecording(main);
		Host.idle(20);
		assertEquals(View.VISIBLE, view(main, "overlay_recored_time_area").getVisibility());
		Host.idle(25);
		assertTrue(message(shownDialog()).startsWith("Recording stopped because the signal is weak."));
		assertEquals(View.GONE, view(main, "overlay_recored_time_area").getVisibility());
	}

	@Test
	public void changingChannelWhileRecordingAsksFirstThenPlaysTheChosenOne() throws Exception {
		Activity main = start();
		startRecording(main);
		// Choosing Two asks to stop first, and One stays current until OK; a second dialog is then
		// confirmed before Two plays.
		choose(main, "channel_list_view", 1);
		Dialog ask = shownDialog();
		assertEquals(string("message_stop_record"), message(ask));
		assertEquals("One", app.getCurrentChannel().getName());
		ok(ask);
		ok(shownDialog());
		Host.idle(1);
		assertEquals("Two", app.getCurrentChannel().getName());
	}

	@Test
	public void backWhileRecordingAsksFirstThenOffersToExit() throws Exception {
		Activity main = start();
		startRecording(main);
		// Back first asks to stop the recording, and only after OK does the exit question come;
		// edit mode stays off.
		main.onBackPressed();
		ok(shownDialog());
		assertEquals(string("main_exit_message"), message(shownDialog()));
		assertFalse(app.isEditMode());
	}
}
