package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.choose;
import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.row;
import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.rowText;
import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.text;
import static kr.co.brivivex.tivizen.DvbtEuPhoneWifi.Host.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.MoviePlayerFragment;

/** Live TV on the main screen: the lists, playing a channel, EPG, audio, screen, status. */
public class LiveTvTest extends AppTest {
	/**
	 * Two SD channels, an HD one and a radio one, on two frequencies, with EPG and two languages,
	 * scanned earlier; then the main screen, which plays channel One. Service One then answers
	 * tuning as tuneOfOne says.
	 */
	private Activity start(String tuneOfOne, String[] more) throws IOException {
		// The first file answers ok for One, so the stored scan records it normally. Rewriting the
		// file with tuneOfOne leaves only the tuning after launch to meet that answer.
		air("ok", more);
		Host.engineHoldsScan("DEU", 474000000, 482000000);
		air(tuneOfOne, more);
		// launch returns the splash; follow starts what the splash started and returns that main
		// screen.
		return Host.follow(Host.launch());
	}

	private Activity start(String... more) throws IOException {
		return start("ok", more);
	}

	/**
	 * Passes an empty array so no extra lines follow the base ones.
	 */
	private Activity startTuning(String tuneOfOne) throws IOException {
		return start(tuneOfOne, new String[0]);
	}

	private void air(String tuneOfOne, String[] more) throws IOException {
		// Two is the HD channel and Four the radio one. The audio line gives One English and
		// German, and the event lines give One and Three their programs.
		String[] lines = {
				"device connected", "signal 72", "battery 64",
				"service 474000000 1 1 tv sd " + tuneOfOne + " One",
				"service 474000000 2 2 tv hd ok Two HD",
				"service 482000000 3 3 tv sd ok Three",
				"service 482000000 4 - radio sd ok Radio Four",
				"audio 474000000 1 eng deu",
				"event 474000000 1 -20 60 News|The news",
				"event 474000000 1 40 30 Weather|The weather",
				"event 482000000 3 -30 45 Quiz|A quiz" };
		// Base lines come first, with the test's extra lines after them.
		String[] all = new String[lines.length + more.length];
		System.arraycopy(lines, 0, all, 0, lines.length);
		System.arraycopy(more, 0, all, lines.length, more.length);
		Host.onAir(folder.getRoot(), all);
	}


	/**
	 * Fails with ClassCastException unless the background is a plain color.
	 */
	private static int background(View view) {
		return ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor();
	}


	private static String name(Adapter adapter, int position) {
		return ((kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel) adapter.getItem(position)).getName();
	}

	@Test
	public void listsShowTvAndRadioChannelsAndMarkTheCurrentOne() throws Exception {
		final Activity main = start();
		ListView list = (ListView) view(main, "channel_list_view");
		// Three rows, because the radio channel is kept out of the TV tab.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("1  One", rowText(main, 0, "cell_channel_name"));
		assertEquals("3  Three", rowText(main, 2, "cell_channel_name"));
		// Waits in real time, up to 8 s, for EPG to reach the row, which then ends with News, the
		// program on air.
		assertTrue(Host.waitFor(() -> rowText(main, 0, "cell_channel_sub").endsWith("News"), 8));
		int marked = main.getResources().getColor(BNResourceManager.getColor("C_Orange3"));
		// The current channel's row is painted C_Orange3, and the others are not.
		assertEquals(marked, background(row(main, 0)));
		assertTrue(background(row(main, 1)) != marked);

		// The radio tab swaps the main list's contents, while the overlay keeps separate TV and
		// radio adapters, both filled.
		view(main, "channel_list_tab_radio").performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Radio Four", name(list.getAdapter(), 0));

		Adapter overlayTv = ((AdapterView<?>) view(main, "horizontalVideolistview")).getAdapter();
		Adapter overlayRadio = ((AdapterView<?>) view(main, "horizontalRadiolistview")).getAdapter();
		assertEquals(3, overlayTv.getCount());
		assertEquals("Radio Four", name(overlayRadio, 0));
	}

	@Test
	public void choosingAChannelTunesAndPlaysItAndShowsItInTheOverlay() throws Exception {
		final Activity main = start();
		choose(main, "channel_list_view", 2);
		Host.idle(1);
		assertEquals("Three", app.getCurrentChannel().getName());
		// The chosen row index is stored in the preferences at once.
		assertEquals(2, new TvnbPreference(app).getCurrentChIndex());
		assertEquals(View.GONE, view(main, "channel_splash_view").getVisibility());
		assertEquals("Three", text(main, "overlay_channel_title"));
		int marked = main.getResources().getColor(BNResourceManager.getColor("C_Orange3"));
		assertEquals(marked, background(row(main, 2)));
		assertTrue(Host.waitFor(() -> view(main, "overlayRecordBtn").isEnabled(), 5));
		// Quiz started before now and runs on, so it is Three's program on air once its EPG
		// arrives.
		assertTrue(Host.waitFor(() -> text(main, "overlay_program_title").equals("Quiz"), 8));
		// Start and end as HH:MM~HH:MM.
		assertTrue(text(main, "overlay_program_datetime").matches("\\d\\d:\\d\\d~\\d\\d:\\d\\d"));
	}

	@Test
	public void aRadioChannelPlaysWithTheAudioOnlyView() throws IOException {
		Activity main = start();
		view(main, "channel_list_tab_radio").performClick();
		choose(main, "channel_list_view", 0);
		Host.idle(1);
		assertEquals("Radio Four", app.getCurrentChannel().getName());
		// Choosing from the radio tab switches the play type to radio, which shows the audio-only
		// view in place of video.
		assertEquals(AppDelegate.RADIO_TAB_SELECTED, app.getSelectedPlayType());
		assertEquals(View.VISIBLE, view(main, "audio_only_view").getVisibility());
	}

	@Test
	public void aChannelChosenInTheOverlayListPlays() throws IOException {
		Activity main = start();
		choose(main, "horizontalVideolistview", 2);
		Host.idle(1);
		assertEquals("Three", app.getCurrentChannel().getName());
		AdapterView<?> overlay = (AdapterView<?>) view(main, "horizontalVideolistview");
		View cell = overlay.getAdapter().getView(2, null, overlay);
		// The overlay marks the chosen cell with the same color the list uses.
		assertEquals(main.getResources().getColor(BNResourceManager.getColor("C_Orange3")),
				background(cell.findViewById(BNResourceManager.getId("overlayChannelCell"))));
		assertEquals(View.GONE, view(main, "channel_splash_view").getVisibility());
	}

	@Test
	public void aFailedTuneShowsTheWeakSignalView() throws IOException {
		// With One answering fail, the weak-signal view replaces the splash right after launch.
		Activity main = startTuning("fail");
		assertEquals(View.VISIBLE, view(main, "weak_signal_view").getVisibility());
		assertEquals(View.GONE, view(main, "channel_splash_view").getVisibility());
	}

	@Test
	public void tenRetriesInARowShowTheWeakSignalView() throws IOException {
		Activity main = startTuning("retry");
		assertEquals(View.VISIBLE, view(main, "weak_signal_view").getVisibility());
	}

	@Test
	public void aTuneUnansweredFor20SecondsShowsTheWeakSignalView() throws IOException {
		Activity main = startTuning("silent");
		// With the tune unanswered, the splash holds at 17 s of looper time and gives way to the
		// weak-signal view by 20 s.
		Host.idle(17);
		assertEquals(View.GONE, view(main, "weak_signal_view").getVisibility());
		assertEquals(View.VISIBLE, view(main, "channel_splash_view").getVisibility());
		Host.idle(3);
		assertEquals(View.VISIBLE, view(main, "weak_signal_view").getVisibility());
	}

	@Test
	public void whenTheShownProgramEndsTheNextOneShows() throws Exception {
		// Two extra events on radio service 4, where Next starts exactly as Ending ends, so the
		// overlay title must change on its own. The waits are in real seconds.
		final Activity main = start("event 482000000 4 -10 10.25 Ending|ends soon", "event 482000000 4 0.25 30 Next|comes next");
		view(main, "channel_list_tab_radio").performClick();
		choose(main, "channel_list_view", 0);
		assertTrue(Host.waitFor(() -> text(main, "overlay_program_title").equals("Ending"), 12));
		assertTrue(Host.waitFor(() -> text(main, "overlay_program_title").equals("Next"), 20));
	}

	@Test
	public void theChosenAudioLanguageIsSetOnTheEngineAndMarked() throws IOException {
		Activity main = start();
		view(main, "overlayMultiAudioBtn").performClick();
		ListView languages = (ListView) view(main, "multiLangList");
		assertEquals(View.VISIBLE, languages.getVisibility());
		// Two entries, one for each language on One's audio line, with German second and not yet
		// chosen.
		assertEquals(2, languages.getAdapter().getCount());
		View german = languages.getAdapter().getView(1, null, languages);
		assertEquals("German", ((TextView) german.findViewById(BNResourceManager.getId("text"))).getText().toString());
		assertFalse(((android.widget.RadioButton) german.findViewById(BNResourceManager.getId("radio"))).isChecked());

		languages.performItemClick(null, 1, 1);
		// The engine gets the language as three lower-case letters packed into an int: 100<<16 |
		// 101<<8 | 117 = 6,579,573.
		assertEquals(('d' << 16) | ('e' << 8) | 'u', app.getTvnbEngine().getMultiSoundLang());
		// Choosing closes the list; reopening it shows German marked.
		assertEquals(View.GONE, languages.getVisibility());
		view(main, "overlayMultiAudioBtn").performClick();
		german = languages.getAdapter().getView(1, null, languages);
		assertTrue(((android.widget.RadioButton) german.findViewById(BNResourceManager.getId("radio"))).isChecked());
	}

	@Test
	public void anHdChannelWarnsOnceAndCanBeToldNotToAgain() throws IOException {
		Activity main = start();
		choose(main, "channel_list_view", 1);
		Host.idle(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Playing the HD channel shows the theme alert at once.
		assertTrue(dialog.isShowing());
		assertTrue(app.getCurrentChannel().isHdChannel());
		((android.widget.CheckBox) dialog.findViewById(BNResourceManager.getId("theme_show_again"))).setChecked(true);
		dialog.findViewById(BNResourceManager.getId("theme_btn_ok")).performClick();
		// Ticking the box before OK clears the warning flag both in the app and in the stored
		// preferences.
		assertFalse(app.isHdChannelMsgShow());
		assertFalse(new TvnbPreference(app).isHdChannelMsgShow());

		choose(main, "channel_list_view", 0);
		Host.idle(1);
		choose(main, "channel_list_view", 1);
		Host.idle(1);
		// After switching away and back to Two, the warning dialog stays closed.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aTapShowsTheOverlayForThreeSeconds() throws IOException {
		Activity main = start();
		View touch = view(main, "touch_wrapper");
		long now = SystemClock.uptimeMillis();
		touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		touch.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// A tap shows the overlay. It is still up after 2 s and gone by 4 s of looper time.
		assertEquals(View.VISIBLE, view(main, "overlay_info_area").getVisibility());
		Host.idle(2);
		assertEquals(View.VISIBLE, view(main, "overlay_info_area").getVisibility());
		Host.idle(2);
		assertEquals(View.GONE, view(main, "overlay_info_area").getVisibility());
	}

	@Test
	public void theScreenSizeButtonTurnsToFullscreenWhereTheSizeModeIsChosenAndKept() throws Exception {
		// With auto-rotate off, the screen button turns on and switches the orientation itself.
		app.setAutoRotate(false);
		final Activity main = start();
		View video = view(main, "video_view");
		assertTrue(Host.waitFor(() -> view(main, "overlayScreenBtn").isEnabled(), 5));
		int portraitWidth = video.getLayoutParams().width;
		view(main, "overlayScreenBtn").performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		// rotate applies the landscape orientation the activity requested, which the test must do
		// by hand.
		Host.rotate(main);
		assertEquals(View.GONE, view(main, "root_channel_list_container").getVisibility());
		assertTrue(video.getLayoutParams().width > portraitWidth);
		// In landscape the video grows and keeps the 720:576 shape, a ratio of 1.25.
		assertEquals(720f / 576f, (float) video.getLayoutParams().width / video.getLayoutParams().height, 0.01f);

		CheckBox sizeMode = (CheckBox) view(main, "overlaySizeModeBtn");
		assertTrue(sizeMode.isEnabled());
		sizeMode.performClick();
		Host.idle(1);
		View screen = view(main, "parent_screen");
		// The size mode stretches the video to fill parent_screen exactly.
		assertEquals(screen.getWidth(), video.getLayoutParams().width);
		assertEquals(screen.getHeight(), video.getLayoutParams().height);

		Host.close();
		Activity again = Host.follow(Host.launch());
		// The chosen size mode is stored, so it shows checked after a relaunch.
		assertTrue(((CheckBox) view(again, "overlaySizeModeBtn")).isChecked());
	}

	@Test
	public void withAutoRotateTheScreenFollowsTheSensorAndTheButtonStaysOff() throws Exception {
		app.setAutoRotate(true);
		final Activity main = start();
		// With auto-rotate on, the orientation follows the sensor and the screen button stays
		// disabled through 3 s.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
		assertFalse(Host.waitFor(() -> view(main, "overlayScreenBtn").isEnabled(), 3));
	}

	private static int imageOf(Activity main, String id) {
		// Gives the resource id the image's drawable was made from, for comparing against
		// BNResourceManager ids.
		return shadowOf(((ImageView) view(main, id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theStatusShowsTheTunersSignalAndBatteryAndThePhonesBattery() throws IOException {
		Activity main = start();
		// Six seconds of looper time let the status refresh from the air file's signal 72 and
		// battery 64.
		Host.idle(6);
		assertEquals(BNResourceManager.getDrawable("signal_4"), imageOf(main, "overlay_tv_signal"));
		assertEquals(BNResourceManager.getDrawable("battery_tv_06"), imageOf(main, "overlay_tv_battery"));
		// Accepts either a 24-hour or a 12-hour clock.
		assertTrue(text(main, "overlay_time").matches("\\d\\d:\\d\\d|\\d?\\d:\\d\\d [AP]M"));
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification signal = shadowOf(notifications).getNotification(MoviePlayerFragment.SIGNAL_NOTIFICATION);
		// The signal notification ends with the air file's value, 72.
		assertTrue(signal.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(": 72"));

		// A charging broadcast at level 47 must switch the phone icon to its charging set.
		main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 47)
				.putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
		Host.idle(1);
		assertEquals(BNResourceManager.getDrawable("battery_phone_charge_04"), imageOf(main, "overlay_phone_battery"));
	}

	@Test
	public void theMultiWindowButtonMovesTheVideoToTheFloatingWindowUntilTheAppReturns() throws IOException {
		app.setBackgroundPlayMode(true);
		Activity main = start();
		View video = view(main, "video_view");
		View button = view(main, "overlayMultiWindowBtn");
		assertTrue(button.isEnabled());
		button.performClick();
		// The video view moves under the service's floating container.
		assertSame(app.getTivizenService().getVideoViewContainer(), video.getParent());

		Host.leaveAndReturn(main);
		ViewGroup screen = (ViewGroup) view(main, "parent_screen");
		// Coming back puts the video back as the first child of parent_screen.
		assertSame(screen, video.getParent());
		assertEquals(0, screen.indexOfChild(video));
	}
}
