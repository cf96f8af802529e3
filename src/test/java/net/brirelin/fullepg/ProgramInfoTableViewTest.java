/*
 * Exercises ProgramInfoTableView with a fixed data source and delegate: two channels, 2 px a
 * minute, 60 px rows, a 60-minute past gap, and channel 1 as current. host builds it in a
 * HorizontalScrollView. showFrom scrolls and draws into a Frame that records each text with its x
 * and colour. touch sends a down, idles, draws, then an up or cancel, and popupText reads the
 * description popup. Minute 0 is MIDNIGHT, so minute 1470 is 00:30 the next day.
 */
package net.brirelin.fullepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The README's example: two channels with programs around midnight, 2 px a minute, 60 px rows, a
 * 60 minute gap before now, in a horizontal scroll.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramInfoTableViewTest {
    /**
     * The colour a current program's name is drawn in.
     */
    private static final int CURRENT = Color.argb(255, 18, 46, 66);

    /** Midnight that begins 16 Dec 2026, the table's minute zero when now is early on the 17th. */
    private static final long MIDNIGHT = new Calendar.Builder().setDate(2026, Calendar.DECEMBER, 16).build().getTimeInMillis();

    private final List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
    private final List<Date> reportedDays = new ArrayList<Date>();
    /**
     * Now is minute 1470, 00:30 on the second day, so the gap starts at 23:30.
     */
    private Date now = at(24 * 60 + 30);
    private int numberOfDays = 2;
    /**
     * When set, host calls reloadData before the view is attached or laid out.
     */
    private boolean reloadBeforeLayout;
    private ProgramInfoTableView table;
    private HorizontalScrollView scroll;

    private static Date at(int minutes) {
        // The long multiply keeps large minute counts from overflowing int.
        return new Date(MIDNIGHT + minutes * 60000L);
    }

    private static ProgramInfo program(String name, int start, int end) {
        ProgramInfo program = new ProgramInfo();
        program.programName = name;
        program.programDescription = "About " + name;
        program.startDate = at(start);
        program.endDate = at(end);
        return program;
    }

    private ChannelInfo channel(ProgramInfo... programs) {
        ChannelInfo channel = new ChannelInfo();
        for (ProgramInfo program : programs) channel.programInfoList.add(program);
        channels.add(channel);
        return channel;
    }

    private void host() {
        // Channel 0 runs 22:00 to 06:00, and channel 1, the current channel, runs 23:00 to 05:00.
        channel(program("Late Film", 22 * 60, 24 * 60 + 10), program("Night News", 24 * 60 + 10, 25 * 60), program("Morning", 25 * 60, 30 * 60));
        channel(program("Music", 23 * 60, 25 * 60), program("Talk", 25 * 60, 27 * 60), program("Early", 27 * 60, 29 * 60));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        table = new ProgramInfoTableView(activity);
        table.setProgramInfoTableViewDataSource(new ProgramInfoTableView.ProgramInfoTableViewDataSource() {
            public int getNumberOfDays(ProgramInfoTableView view) { return numberOfDays; }
            public Date getCurrentDate(ProgramInfoTableView view) { return now; }
            public List<ChannelInfo> getChannelInfoList(ProgramInfoTableView view) { return channels; }
            public int getCurrentChannelIndex(ProgramInfoTableView view) { return 1; }
        });
        table.setProgramInfoTableViewDelegate(new ProgramInfoTableView.ProgramInfoTableViewDelegate() {
            public float getTableRowHeight(ProgramInfoTableView view) { return 60; }
            public float getTableRowWidthPerOneMinute(ProgramInfoTableView view) { return 2; }
            public int getPastTimeGapMinutes(ProgramInfoTableView view) { return 60; }
            public void onDisplayDayChanged(ProgramInfoTableView view, Date date) { reportedDays.add(date); }
        });
        if (reloadBeforeLayout) table.reloadData();
        scroll = new HorizontalScrollView(activity);
        // WRAP_CONTENT keeps the table's own measured width, so the scroll view can move across
        // it.
        scroll.addView(table, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(scroll);
        idle(0);
    }

    /** Scrolls the guide so that this minute of the table is at the left, and draws a frame. */
    private Frame showFrom(int minute) {
        // At 2 px a minute, minute m sits at x = 2m.
        scroll.scrollTo(minute * 2, 0);
        return draw();
    }

    private Frame draw() {
        Frame frame = new Frame();
        table.draw(frame);
        return frame;
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Touches the table at this minute of row, holds it for millis (drawing a frame meanwhile), and lets go. */
    private void touch(int minute, int row, int millis) {
        touch(minute, row, millis, MotionEvent.ACTION_UP);
    }

    /** The same, ended by action (up, or cancel as when a scroll takes the touch). */
    private void touch(int minute, int row, int millis, int action) {
        long down = SystemClock.uptimeMillis();
        // row × 60 + 30 puts the touch in the middle of the row.
        float x = minute * 2, y = row * 60 + 30;
        table.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(millis);
        draw();
        table.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, action, x, y, 0));
    }

    private static String popupText() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Gives null when no popup exists or the last one was dismissed.
        if (popup == null || !popup.isShowing()) return null;
        return ((TextView) popup.getContentView().findViewById(R.id.programDescription)).getText().toString();
    }

    /** A canvas that keeps each text drawn with its x and colour. */
    private static class Frame extends Canvas {
        final List<String> texts = new ArrayList<String>();
        final List<Float> xs = new ArrayList<Float>();
        final List<Integer> colors = new ArrayList<Integer>();

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            xs.add(x);
            colors.add(paint.getColor());
        }

        int colorOf(String text) {
            // Takes the colour of the first matching text. A text never drawn makes indexOf return
            // -1 and get throw.
            return colors.get(texts.indexOf(text));
        }
    }

    @Test
    public void theGuideDrawsTheVisibleProgramsReportsTheDayAndAPressOpensTheDescription() {
        host();
        Frame frame = showFrom(23 * 60 + 30);
        // The first frame reports the leftmost minute, 23:30, once.
        assertEquals(1, reportedDays.size());
        assertEquals(at(23 * 60 + 30), reportedDays.get(0));
        assertTrue(frame.texts.containsAll(Arrays.asList("Late Film", "Night News", "Music", "Talk", "12/16 23:00")));
        // Early, which starts at minute 1620, is not drawn from this position.
        assertFalse(frame.texts.contains("Early"));
        // Music is on the current channel and spans now, 00:30.
        assertEquals(CURRENT, frame.colorOf("Music"));

        // A 150 ms press at 00:40 on row 1 opens Music's name, times and description.
        touch(24 * 60 + 40, 1, 150);
        assertEquals("Music\n23:00~01:00\n\nAbout Music", popupText());
    }

    @Test
    public void theTableIsTheDaysPlusOneWideAndARowPerChannelHighAndStaysEmptyWithoutDays() {
        host();
        // The width is (days + 1) × 1440 minutes × 2 px = 8640, and the height is two rows × 60.
        assertEquals(2 * 1440 * 3, table.getMeasuredWidth());
        assertEquals(120, table.getMeasuredHeight());

        channels.clear();
        reloadBeforeLayout = true;
        host();
        // An early reload with no channels still sizes the width from the days alone.
        assertEquals(2 * 1440 * 3, table.getMeasuredWidth());

        channels.clear();
        numberOfDays = 0;
        host();
        // Zero days give zero width.
        assertEquals(0, table.getMeasuredWidth());
    }

    @Test
    public void aProgramThatBeganBeforeTheGapIsClippedToItAndKeepsItsEnd() {
        host();
        Frame frame = showFrom(23 * 60);
        // A program that began at 23:00 is clipped to the gap's start: (1410 × 2) + 8 = 2828.
        assertEquals((23 * 60 + 30) * 2 + 8, frame.xs.get(frame.texts.indexOf("12/16 23:00")), 0.01f);

        // 23:15 lies before the gap, so nothing opens. 00:59 is inside Music, which does.
        touch(23 * 60 + 15, 1, 150);
        assertNull(popupText());
        touch(24 * 60 + 59, 1, 150);
        assertTrue(popupText().startsWith("Music"));
    }

    @Test
    public void onlyTheCurrentChannelHasACurrentProgramAndItsEndBelongsToTheNext() {
        // Now is 01:00, where Music ends and Talk begins. Morning also begins then, but on channel
        // 0, which is not current.
        now = at(25 * 60);
        host();
        Frame frame = showFrom(0);
        assertEquals(CURRENT, frame.colorOf("Talk"));
        assertTrue(frame.colorOf("Music") != CURRENT);
        assertTrue(frame.colorOf("Morning") != CURRENT);
    }

    @Test
    public void theDayIsReportedOnceEachTimeTheLeftmostMinuteChangesDay() {
        // 23:30 is reported, and the same-position redraw and 23:50 add nothing. 00:10 crosses
        // into the next day, 00:20 does not, and 23:40 crosses back, making three reports.
        host();
        showFrom(23 * 60 + 30);
        draw();
        showFrom(23 * 60 + 50);
        showFrom(24 * 60 + 10);
        showFrom(24 * 60 + 20);
        showFrom(23 * 60 + 40);
        assertEquals(3, reportedDays.size());
        assertEquals(at(24 * 60 + 10), reportedDays.get(1));
        assertEquals(at(23 * 60 + 40), reportedDays.get(2));
    }

    @Test
    public void aQuickTapOpensTheDescriptionAfterTheRedrawAndACancelledPressOpensNothing() {
        host();
        showFrom(23 * 60 + 30);
        // A cancel, as when a scroll takes the touch, opens nothing.
        touch(24 * 60 + 10, 1, 150, MotionEvent.ACTION_CANCEL);
        assertNull(popupText());

        // After a 50 ms tap the popup waits for the next draw and a looper turn before it shows.
        touch(24 * 60 + 40, 1, 50);
        assertNull(popupText());
        draw();
        idle(0);
        assertTrue(popupText().startsWith("Music"));
    }
}
