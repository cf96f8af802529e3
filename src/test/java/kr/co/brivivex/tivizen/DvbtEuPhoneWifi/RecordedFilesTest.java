/*
 * Drives the recordings list and file playback end to end under Robolectric. Each test writes .ts
 * files and a serialized ProgramMetadata.dat into the recordings folder. It then starts the app
 * with one service on air, opens the File tab and acts on the screen through the Host helpers. The
 * engine reports positions in seconds, while the saved metadata and the seek bar use milliseconds,
 * so a saved 30000 is compared with 20 after a resume.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.choose;
import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.rowText;
import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.text;
import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgramList;

/** The recordings list and playing a recording: resume, pause, seek, end, delete. */
public class RecordedFilesTest extends AppTest {
	/**
	 * The app reads and writes recordings in this same folder, and RecordingTest looks at the same
	 * path; each helper here calls mkdirs before writing, so no test needs the folder to exist
	 * beforehand.
	 */
	private final File recordings = new File(Environment.getExternalStorageDirectory(), "TivizentRecord");

	/** A recording as the engine writes it: a header packet and ten 188-byte packets a second. */
	private void ts(String name, int seconds) throws IOException {
		recordings.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(recordings, name))) {
			byte[] packet = new byte[188];
			packet[0] = 0x47;
			// The loop runs seconds * 10 + 1 times, so 60 seconds gives 601 packets, or 112988
			// bytes; only the first byte of each packet is set, to 0x47, as MPEG transport stream
			// packets begin, and the rest stay zero.
			for (int i = 0; i <= seconds * 10; i++) out.write(packet);
		}
	}

	private void metadata(Serializable list) throws IOException {
		recordings.mkdirs();
		// Writes the whole list as one serialized object under the name the app reads, replacing
		// any earlier file; a list class from another package is also passed here.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(recordings, "ProgramMetadata.dat")))) {
			out.writeObject(list);
		}
	}

	private static FileProgram recording(String name, long lastPosition) {
		// The tests check channel One, program News and 60000, which matches the 60-second files
		// startWith writes; lastPosition is in milliseconds.
		return new FileProgram(1, name, "One", "News", "", 0, 0, true, false, false, 60000, lastPosition, false, false);
	}

	/** Recordings of 60 s, saved with these last positions; the main screen on the File tab. */
	private Activity startWith(long... lastPositions) throws IOException {
		FileProgramList list = new FileProgramList();
		// File i and entry i share the name rec<i>.ts, so list row i is the recording saved with
		// lastPositions[i].
		for (int i = 0; i < lastPositions.length; i++) {
			ts("rec" + i + ".ts", 60);
			list.add(recording("rec" + i + ".ts", lastPositions[i]));
		}
		// The metadata is written once, after the loop, so it holds every entry.
		metadata(list);
		return startOnTheFileTab();
	}

	private Activity startOnTheFileTab() throws IOException {
		// One connected device and one service, with the engine holding an earlier scan of 474 MHz
		// for DEU.
		Host.onAir(folder.getRoot(), "device connected", "service 474000000 1 1 tv sd ok One");
		Host.engineHoldsScan("DEU", 474000000);
		Activity main = Host.follow(Host.launch());
		// Clicking the File tab and idling one second lets the list fill before the tests read its
		// rows.
		view(main, "channel_list_tab_file").performClick();
		Host.idle(1);
		return main;
	}

	private long position() {
		return app.getTvnbEngine().getPositionFilePlay();
	}

	@Test
	public void theListIsRebuiltFromTheMetadataTheFolderAndAnotherPackagesList() throws IOException {
		// The metadata is written with the FileProgramList of another package, so the app must
		// read that class as well.
		kr.co.brivivex.tivizen.DvbtEuPhoneUsb.data.FileProgramList other = new kr.co.brivivex.tivizen.DvbtEuPhoneUsb.data.FileProgramList();
		other.add(new kr.co.brivivex.tivizen.DvbtEuPhoneUsb.data.FileProgram(5, "kept.ts", "Legacy", "Old", "", 0, 0, false, false, 20000, 0, true, true));
		other.add(new kr.co.brivivex.tivizen.DvbtEuPhoneUsb.data.FileProgram(6, "gone.ts", "Gone", "", "", 0, 0, false, true, 20000, 0, false, false));
		metadata(other);
		// kept.ts has both a file and an entry, gone.ts only an entry, and found.ts only a file.
		ts("kept.ts", 20);
		ts("found.ts", 20);

		Activity main = startOnTheFileTab();
		// Two rows: gone.ts is dropped because it has no file, and found.ts is added even though
		// it has no entry.
		assertEquals(2, ((ListView) view(main, "channel_list_view")).getAdapter().getCount());
		assertEquals("Legacy", rowText(main, 0, "cell_channel_name"));
		assertTrue(rowText(main, 0, "cell_channel_sub").startsWith("Old"));
		// The row ends with kept's 20000 ms duration shown as 00:00:20 and the watched mark from
		// its saved entry.
		assertTrue(rowText(main, 0, "cell_channel_sub").endsWith("00:00:20  Watched"));
		// A file with no entry is listed under its file name.
		assertEquals("found.ts", rowText(main, 1, "cell_channel_name"));
	}

	@Test
	public void aRecordingResumesTenSecondsBackAndPausesResumesSeeksAndEnds() throws IOException {
		Activity main = startWith(30000);
		choose(main, "channel_list_view", 0);
		// Saved at 30000 ms, playback starts 10 s earlier, at 20.
		assertEquals(20, position());
		assertEquals("One", text(main, "overlay_channel_title"));
		assertEquals("News", text(main, "overlay_program_title"));
		Host.idle(1);
		assertEquals(View.VISIBLE, view(main, "overlayPauseBtn").getVisibility());
		Host.idle(4);
		// One plus four idle seconds move playback from 20 to 25; the bar shows the same time in
		// milliseconds, within one second.
		assertEquals(25, position());
		assertEquals(25000, ((SeekBar) view(main, "seek_bar")).getProgress(), 1000);

		view(main, "overlayPauseBtn").performClick();
		Host.idle(3);
		// Three paused seconds leave the position at 25, and two seconds after the start button
		// bring it to 27.
		assertEquals(25, position());
		view(main, "overlayStartBtn").performClick();
		Host.idle(2);
		assertEquals(27, position());

		SeekBar bar = (SeekBar) view(main, "seek_bar");
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
		// The listener is driven by hand, with start touch, set and stop touch, as a drag would
		// do; dropping the bar at 59000 ms of a 60000 ms recording leaves playback at 50.
		seek.onStartTrackingTouch(bar);
		bar.setProgress(59000);
		seek.onStopTrackingTouch(bar);
		assertEquals(50, position());

		// Eleven seconds from 50 pass the 60 s end: the entry is marked watched, its saved
		// position goes back to 0 and the start button shows again.
		Host.idle(11);
		FileProgram file = app.getRecordFileList().get(0);
		assertTrue(file.isWatched());
		assertEquals(0, file.getLastPlayPosition());
		assertEquals(View.VISIBLE, view(main, "overlayStartBtn").getVisibility());
	}

	@Test
	public void nearTheEndAResumeKeeps13SecondsAndNearTheStartItBeginsAtZero() throws IOException {
		Activity main = startWith(55000, 8000);
		choose(main, "channel_list_view", 0);
		// 55000 ms less 10 s would be 45, but this near the 60 s end playback keeps 13 s and
		// starts at 47.
		assertEquals(47, position());
		Host.idle(1);
		// Choosing the second row while the first plays switches files; 8000 ms less 10 s is below
		// zero, so playback starts at 0.
		choose(main, "channel_list_view", 1);
		assertEquals(0, position());
	}

	@Test
	public void playingAChannelStopsTheRecordingAndKeepsItsPositionInTheMetadata() throws IOException {
		Activity main = startWith(0);
		choose(main, "channel_list_view", 0);
		// Twelve seconds of play from 0 give the 12000 ms checked below.
		Host.idle(12);
		view(main, "channel_list_tab_tv").performClick();
		choose(main, "channel_list_view", 0);
		Host.idle(1);
		assertEquals("One", app.getCurrentChannel().getName());
		assertTrue(app.isAirPlaymode());

		// Reading the metadata file again checks what was written to disk, not only the list in
		// memory.
		app.initializeRecordFileInfo(recordings, "ProgramMetadata.dat");
		assertEquals(12000, app.getRecordFileList().get(0).getLastPlayPosition());
	}

	@Test
	public void aRecordingDeletedFromTheListIsGoneWithItsFile() throws IOException {
		Activity main = startWith(0, 0);
		ListView list = (ListView) view(main, "channel_list_view");
		// The long click is sent to the listener directly, with no row view; position 0 is
		// rec0.ts.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(BNResourceManager.getId("theme_btn_ok")).performClick();

		assertFalse(new File(recordings, "rec0.ts").exists());
		assertEquals(1, list.getAdapter().getCount());
		// Reloading from disk checks that the entry was removed from the saved metadata too.
		app.initializeRecordFileInfo(recordings, "ProgramMetadata.dat");
		assertEquals("rec1.ts", app.getRecordFileList().get(0).getFilename());
		assertEquals(1, app.getRecordFileList().size());
	}

	@Test
	public void withoutTheDeviceOnlyTheRecordingsAreOfferedAndTheyPlay() throws IOException {
		ts("rec0.ts", 60);
		FileProgramList list = new FileProgramList();
		list.add(recording("rec0.ts", 0));
		metadata(list);
		Host.onAir(folder.getRoot(), "device none");
		Activity splash = Host.launch();
		// With no device the splash shows a dialog; its cancel button leads on to the main screen
		// after two seconds of idling.
		ShadowDialog.getLatestDialog().findViewById(BNResourceManager.getId("theme_btn_cancel")).performClick();
		Host.idle(2);
		Activity main = Host.follow(splash);

		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		// Menu items 1 and 3 are disabled without the device; in ScanTest, item 1 opens the
		// country choice.
		assertFalse(menu.findItem(1).isEnabled());
		assertFalse(menu.findItem(3).isEnabled());
		choose(main, "channel_list_view", 0);
		Host.idle(3);
		// Saved at 0, playback begins at 0 and stands at 3 after three seconds.
		assertEquals(3, position());
		assertEquals(View.VISIBLE, view(main, "overlayPauseBtn").getVisibility());
	}
}
