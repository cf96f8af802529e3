/*
 * Draws a scrollable program guide grid where each row is a channel and horizontal distance stands
 * for minutes, and opens a popup with a program's details when a cell is tapped. onMeasure first
 * reads row height, width per minute and the past-time gap from the delegate, then reads the days,
 * current date, channel list and current channel from the data source, and sizes the view from
 * both. onDraw paints only the rows and programs inside the visible rectangle, measuring time in
 * minutes from the midnight of the day that holds currentDate minus the gap, and tells the
 * delegate when the day at the left edge changes. Touch handling and drawing share isPressed,
 * touchX/touchY and touchProgramInfo: a press sets a flag, the next draw finds the cell under it,
 * and the release opens the popup for that cell.
 */
package net.brirelin.fullepg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.view.MotionEventCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProgramInfoTableView extends View {
    /**
     * Supplies the pixel metrics that onMeasure reads while either metric is still 0, and is
     * called back from onDraw whenever the day at the visible left edge changes.
     */
    public interface ProgramInfoTableViewDelegate {
        public float getTableRowHeight(ProgramInfoTableView view);
        public float getTableRowWidthPerOneMinute(ProgramInfoTableView view);
        /**
         * Minutes taken off currentDate both to find the midnight used as x = 0 and to find the
         * earliest minute a cell may start at.
         */
        public int getPastTimeGapMinutes(ProgramInfoTableView view);
        public void onDisplayDayChanged(ProgramInfoTableView view, Date date);
    }
    /**
     * Read by retrieveProgramInfoTableDataFromDataSource in the order declared; the channel list
     * and current index are asked for only after a positive day count and a non-null date.
     */
    public interface ProgramInfoTableViewDataSource {
        public int getNumberOfDays(ProgramInfoTableView view);
        public Date getCurrentDate(ProgramInfoTableView view);
        public List<ChannelInfo> getChannelInfoList(ProgramInfoTableView view);
        public int getCurrentChannelIndex(ProgramInfoTableView view);
    }

    private static final String TAG = ProgramInfoTableView.class.getSimpleName();

    private ProgramInfoTableViewDelegate programInfoTableViewDelegate;
    private ProgramInfoTableViewDataSource programInfoTableViewDataSource;
    private float tableRowHeight;
    private float tableRowWidthPerOneMinute;
    private int pastTimeGapMinutes;
    private int viewWidth;
    private int viewHeight;
    private int numberOfDays;
    private Date currentDate;
    private List<ChannelInfo> channelInfoList;
    /**
     * -1 matches no row, because rows are numbered from 0, so no cell gets the current-channel or
     * current-program look until the data source gives an index.
     */
    private int currentChannelIndex = -1;
    /**
     * Scale factor applied to the dp sizes of text, insets and the popup.
     */
    private float density = getResources().getDisplayMetrics().density;
    Rect visibleRect = new Rect();
    Paint paint = new Paint();
    /**
     * Reused by every draw and reset to the table's midnight origin each time.
     */
    private Calendar todayCalendar = Calendar.getInstance();
    private float touchX;
    private float touchY;
    /**
     * Program under the pressed point, written by onDraw's hit test and read on ACTION_UP.
     */
    private ProgramInfo touchProgramInfo;
    private Runnable setPressedRunnable;
    private boolean isPressed;
    private ViewGroup descriptionLayout;
    private PopupWindow descriptionPopup;
    private TextView programDescriptionTextView;
    /**
     * Three cell backgrounds: plain, the program now airing, and other programs on the current
     * channel.
     */
    private NinePatchDrawable fullEpgProgramInfoCellNinePatchDrawable;
    private NinePatchDrawable fullEpgProgramInfoCellNowPgNinePatchDrawable;
    private NinePatchDrawable fullEpgProgramInfoCellNowChNinePatchDrawable;
    /**
     * Starts at -1 so the first draw always reports a day to the delegate.
     */
    private int displayDay = -1;

    public ProgramInfoTableView(Context context) {
        super(context);
        init();
    }
    public ProgramInfoTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public ProgramInfoTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setProgramInfoTableViewDataSource(ProgramInfoTableViewDataSource programInfoTableViewDataSource) {
        this.programInfoTableViewDataSource = programInfoTableViewDataSource;
    }

    public void setProgramInfoTableViewDelegate(ProgramInfoTableViewDelegate programInfoTableViewDelegate) {
        this.programInfoTableViewDelegate = programInfoTableViewDelegate;
    }

    /**
     * Builds the nine-patch drawables from the bitmaps' own chunks with empty padding, and
     * inflates the description layout once so that every popup reuses the same views.
     */
    private void init() {
        Resources res = getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.fullepg_program_info_cell);
        byte[] chunk = bitmap.getNinePatchChunk();
        fullEpgProgramInfoCellNinePatchDrawable = new NinePatchDrawable(res, bitmap, chunk, new Rect(), null);

        bitmap = BitmapFactory.decodeResource(res, R.drawable.fullepg_program_info_cell_now_pg);
        chunk = bitmap.getNinePatchChunk();
        fullEpgProgramInfoCellNowPgNinePatchDrawable = new NinePatchDrawable(res, bitmap, chunk, new Rect(), null);

        bitmap = BitmapFactory.decodeResource(res, R.drawable.fullepg_program_info_cell_now_ch);
        chunk = bitmap.getNinePatchChunk();
        fullEpgProgramInfoCellNowChNinePatchDrawable = new NinePatchDrawable(res, bitmap, chunk, new Rect(), null);

//        Description Layout
        descriptionLayout = (ViewGroup) inflate(getContext(), R.layout.fullepg_description, null);
        programDescriptionTextView = (TextView) descriptionLayout.findViewById(R.id.programDescription);
        // Lets a description longer than the fixed popup height scroll inside the text view.
        programDescriptionTextView.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Returns true only when the source is set, numberOfDays is above 0, currentDate is non-null
     * and the channel list is non-null. On a failed check numberOfDays and currentDate are already
     * overwritten while the earlier channel list and index stay in place.
     */
    private boolean retrieveProgramInfoTableDataFromDataSource() {
        boolean result = false;
        Log.d(TAG, new Throwable().getStackTrace()[0].getMethodName());
        if (programInfoTableViewDataSource != null) {
            numberOfDays = programInfoTableViewDataSource.getNumberOfDays(this);
            currentDate = programInfoTableViewDataSource.getCurrentDate(this);
            if (numberOfDays > 0 && currentDate != null) {
                channelInfoList = programInfoTableViewDataSource.getChannelInfoList(this);
                if (channelInfoList != null) {
                    currentChannelIndex = programInfoTableViewDataSource.getCurrentChannelIndex(this);
                    result = true;
                }
            }
        }
        return result;
    }

    private boolean retrieveProgramInfoTableUIParamsFromDelegate() {
        boolean result = false;
        Log.d(TAG, new Throwable().getStackTrace()[0].getMethodName());
        if (programInfoTableViewDelegate != null) {
            tableRowHeight = programInfoTableViewDelegate.getTableRowHeight(this);
            tableRowWidthPerOneMinute = programInfoTableViewDelegate.getTableRowWidthPerOneMinute(this);
            pastTimeGapMinutes = programInfoTableViewDelegate.getPastTimeGapMinutes(this);
            result = true;
        }
        return result;
    }

    /**
     * Refreshes the data and redraws, ignoring whether the fetch succeeded; the measured size is
     * not recomputed.
     */
    public void reloadData() {
        retrieveProgramInfoTableDataFromDataSource();
        invalidate();
    }

    /**
     * Cuts the text with an ellipsis to fit the width, then puts the baseline so the glyph box is
     * centred in the band. Example: height 12, ascent -11, descent 3 gives y + (12 - 14) / 2 + 11
     * = y + 10.
     */
    private void drawTextCenterVertically(String text, float x, float y, float width, float height,
                                          Canvas canvas, Paint paint) {
        String ellipsizedText = (String) TextUtils.ellipsize(text, new TextPaint(paint), width, TextUtils.TruncateAt.END);
        canvas.drawText(ellipsizedText, x, y + (height - (paint.descent() - paint.ascent()))/2 - paint.ascent(), paint);
    }

    /**
     * A view can have only one parent, so the shared layout is detached from the container a
     * previous popup put it in before a new PopupWindow takes it.
     */
    private void showDescriptionPopup(ProgramInfo programInfo) {
        ViewGroup currentViewGroup = (ViewGroup) descriptionLayout.getParent();
        if (currentViewGroup != null) {
            currentViewGroup.removeView(descriptionLayout);
        }

        // Name on the first line, start~end in 24-hour time on the second, then a blank line and
        // the description.
        String descriptionStr = String.format("%s\n%s~%s\n\n%s", programInfo.programName,
                DateFormat.format("kk:mm", programInfo.startDate),
                DateFormat.format("kk:mm", programInfo.endDate),
                programInfo.programDescription);
        programDescriptionTextView.setText(descriptionStr);

        // Fixed at 342 x 200 dp and focusable, so the popup takes key and touch input while open.
        descriptionPopup = new PopupWindow(descriptionLayout, (int)(342*density), (int)(200*density), true);

        // A non-null background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        descriptionPopup.setBackgroundDrawable(new BitmapDrawable());
        descriptionPopup.setOutsideTouchable(true);
        descriptionPopup.showAtLocation(this, Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (channelInfoList != null && channelInfoList.size() > 0) {

            // Portion of this view that its scrolling parents currently show, in the view's own
            // coordinates; only that part is drawn.
            getLocalVisibleRect(visibleRect);
            paint.setAntiAlias(true);

            // Origin of the x axis: midnight of the day holding currentDate minus the gap.
            // Example: currentDate 00:20 with a 30 minute gap gives 23:50, so the origin is the
            // previous day's midnight.
            todayCalendar.setTime(currentDate);
            todayCalendar.add(Calendar.MINUTE, -pastTimeGapMinutes);
            todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
            todayCalendar.set(Calendar.MINUTE, 0);
            todayCalendar.set(Calendar.SECOND, 0);
            todayCalendar.set(Calendar.MILLISECOND, 0);

            Calendar visibleStartCalendar = Calendar.getInstance();
            visibleStartCalendar.setTime(currentDate);
            visibleStartCalendar.add(Calendar.MINUTE, -pastTimeGapMinutes);
            // Earliest minute a cell may start at. Example: currentDate 14:10, gap 30 gives 13:40,
            // which is 820 minutes after the origin.
            int visibleStartDateMins = (int)(visibleStartCalendar.getTimeInMillis() - todayCalendar.getTimeInMillis())/ (60*1000);

            // Rows under the visible top and bottom, clamped to the last channel. Example: row
            // height 60 and visible top 130 give row 2.
            int startRow = Math.min((int) (visibleRect.top / tableRowHeight), channelInfoList.size()-1);
            int endRow = Math.min((int) (visibleRect.bottom / tableRowHeight), channelInfoList.size()-1);
            int visibleRectStartTimeMins = (int) (visibleRect.left / tableRowWidthPerOneMinute);
            int visibleRectEndTimeMins = (int) (visibleRect.right / tableRowWidthPerOneMinute);

            // The day shown is that of the minute at the visible left edge; only its day-of-year
            // is compared with the last one reported.
            Date displayDate = new Date(todayCalendar.getTimeInMillis() + visibleRectStartTimeMins*60*1000);
            Calendar displayCalendar = Calendar.getInstance();
            displayCalendar.setTime(displayDate);
            int day = displayCalendar.get(Calendar.DAY_OF_YEAR);
            if (displayDay != day) {
                displayDay = day;
                programInfoTableViewDelegate.onDisplayDayChanged(this, displayDate);
            }

            for (int i = startRow; i <= endRow; i++) {
                ChannelInfo channelInfo = channelInfoList.get(i);
                List<ProgramInfo> programInfoList = channelInfo.programInfoList;
                // The skip and early break expect each channel's programs to be ordered by start
                // time; a program starting at or after the visible end ends that row.
                for (int j = 0; j < programInfoList.size(); j++) {
                    ProgramInfo programInfo = programInfoList.get(j);
                    // Start and end as whole minutes from the origin, the same unit as the visible
                    // range.
                    int startDateMins = (int) (programInfo.startDate.getTime() - todayCalendar.getTimeInMillis())/(60*1000);
                    int endDateMins = (int) (programInfo.endDate.getTime() - todayCalendar.getTimeInMillis())/ (60*1000);
                    if (endDateMins <= visibleRectStartTimeMins) {
                        continue;
                    }
                    if (startDateMins >= visibleRectEndTimeMins) {
                        break;
                    }

                    int durationMins = (int)(programInfo.endDate.getTime() - programInfo.startDate.getTime()) / (60*1000);

                    // Current program means a program on the current channel's row whose half-open
                    // range [start, end) holds currentDate.
                    boolean isCurrentProgram = false;
                    if (i == currentChannelIndex &&
                        programInfo.startDate.getTime() <= currentDate.getTime() &&
                        currentDate.getTime() < programInfo.endDate.getTime()) {
                        isCurrentProgram = true;
                    }

                    // Programs that began before the earliest allowed minute are cut so they start
                    // there. Example: 13:00-14:00 with the limit at 820 gives start 820 and
                    // duration 60 - 40 = 20.
                    if (startDateMins < visibleStartDateMins) {
                        durationMins -= visibleStartDateMins - startDateMins;
                        startDateMins = visibleStartDateMins;
                    }

                    // Cell geometry in view pixels; x grows with minutes from the origin and y
                    // with the row index.
                    float cellX = (tableRowWidthPerOneMinute * startDateMins);
                    float cellY = tableRowHeight * i;
                    float cellWidth = tableRowWidthPerOneMinute*durationMins;
                    float cellHeight = tableRowHeight;

                    // The current-program look takes priority over the current-channel look.
                    NinePatchDrawable cellNinePatchDrawable = null;
                    if (isCurrentProgram) {
                        cellNinePatchDrawable = fullEpgProgramInfoCellNowPgNinePatchDrawable;
                    } else if (i == currentChannelIndex) {
                        cellNinePatchDrawable = fullEpgProgramInfoCellNowChNinePatchDrawable;
                    } else{
                        cellNinePatchDrawable = fullEpgProgramInfoCellNinePatchDrawable;
                    }

                    // Hit testing happens here, during drawing. touchProgramInfo is set only once
                    // the press has made isPressed true (after 100 ms, or at a quicker release)
                    // and a redraw found the cell under the touch point.
                    if (isPressed && touchX >= cellX && touchX < cellX + cellWidth && touchY >= cellY && touchY < cellY + cellHeight) {
                        touchProgramInfo = programInfo;
                        // Multiplying by 0x99 darkens each color channel to 60% to show the press.
                        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(0xff999999, PorterDuff.Mode.MULTIPLY);
                        cellNinePatchDrawable.setColorFilter(colorFilter);

                    } else {
                        // The three drawables are shared by all cells, so the filter must be
                        // cleared here or the darkening would carry over to later cells.
                        cellNinePatchDrawable.setColorFilter(null);
                    }

                    // Bounds are cut to whole pixels.
                    cellNinePatchDrawable.setBounds((int)cellX, (int)cellY, (int)(cellX+cellWidth), (int)(cellY+cellHeight));
                    cellNinePatchDrawable.draw(canvas);

                    //    Draw START DATE TIME
                    if (isCurrentProgram) {
                        paint.setColor(Color.argb(255, 18, 46, 66));
                    } else {
                        paint.setColor(Color.argb(255, 108, 152, 174));
                    }
                    // The start time sits in a 12 dp band 8 dp below the cell top, with 8 dp
                    // insets on both sides, so the text width is the cell width minus 16 dp.
                    paint.setTextSize(11*density);
                    float x = cellX + 8*density;
                    float y = cellY + 8*density;
                    float width = cellWidth - 16*density;
                    String startDateString = (String)DateFormat.format("MM/dd kk:mm", programInfo.startDate);
                    drawTextCenterVertically(startDateString, x, y, width, 12*density, canvas, paint);

                    //    Draw PROGRAM NAME
                    if (isCurrentProgram) {
                        paint.setColor(Color.argb(255, 18, 46, 66));
                    } else {
                        paint.setColor(Color.argb(255, 200, 200, 200));
                    }
                    // The name uses the same width as the start time, in a 32 dp band beginning 20
                    // dp below the cell top.
                    paint.setTextSize(14*density);
                    x = cellX + 8*density;
                    y = cellY + 20*density;
                    drawTextCenterVertically(programInfo.programName, x, y, width, 32*density, canvas, paint);

                }
            }
        }
    }

    /**
     * Order matters: the delegate metrics must be read before the data, since the data size is
     * computed from them.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (programInfoTableViewDelegate != null && (tableRowHeight == 0 || tableRowWidthPerOneMinute == 0)) {
            retrieveProgramInfoTableUIParamsFromDelegate();
        }

        // Data is fetched here only while no size has been computed from it: channelInfoList is
        // null, or reloadData fetched it before the first measure. reloadData refreshes the data
        // but does not request a new layout, so the size stays as first computed.
        if (programInfoTableViewDataSource != null && (channelInfoList == null || viewWidth == 0)) {
            if (retrieveProgramInfoTableDataFromDataSource()) {
                // Spans numberOfDays + 1 whole days from the origin. Example: 2 px per minute and
                // 7 days give 2 * 1440 * 8 = 23040 px; height is one row per channel.
                viewWidth = (int) (tableRowWidthPerOneMinute * 60 * 24 * (numberOfDays + 1));
                viewHeight = (int) (tableRowHeight * channelInfoList.size());
            }
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // UNSPECIFIED keeps the size computed from the data, which the specs do not overwrite.
        int measuredWidth = viewWidth;
        int measuredHeight = viewHeight;
        // AT_MOST keeps the data size but never goes beyond the limit; EXACTLY takes the given
        // size.
        switch (widthMode) {
            case MeasureSpec.AT_MOST:	// wrap_content
                measuredWidth = Math.min(widthSize, viewWidth);
                break;
            case MeasureSpec.EXACTLY:
                measuredWidth = widthSize;
                break;
        }

        switch (heightMode) {
            case MeasureSpec.AT_MOST:	// wrap_content
                measuredHeight = Math.min(heightSize, viewHeight);
                break;
            case MeasureSpec.EXACTLY:
                measuredHeight = heightSize;
                break;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);

    }

    /**
     * Only the down position is used for hit testing; moves go to the default case and do not
     * update it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Strips pointer-index bits so multi-touch actions compare against the plain constants.
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                setPressedRunnable = new Runnable() {
                    @Override
                    public void run() {
                        isPressed = true;
                        invalidate();
                    }
                };
                // The press look waits 100 ms, so a cancel arriving sooner removes the pending
                // runnable before any cell is highlighted.
                postDelayed(setPressedRunnable, 100);
                break;

            case MotionEvent.ACTION_UP:
                // A tap released before the delayed press is pressed now; the release is taken
                // up again after the redraw that finds the cell under it.
                if (!isPressed) {
                    removeCallbacks(setPressedRunnable);
                    setPressedRunnable.run();
                    // The event is copied because the replay runs after this dispatch has
                    // returned; the copy is recycled once replayed. On the replay isPressed is
                    // true, so it reaches the popup branch.
                    final MotionEvent up = MotionEvent.obtain(event);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onTouchEvent(up);
                            up.recycle();
                        }
                    });
                    break;
                }
                // Stays null when the release point was over no cell, so no popup opens.
                if (touchProgramInfo != null) {
                    showDescriptionPopup(touchProgramInfo);
                }
                // falls through to reset the pressed state

            case MotionEvent.ACTION_CANCEL:
                // Clears the hit, the pending press and the flag, then redraws to remove the
                // darkened cell.
                touchProgramInfo = null;
                removeCallbacks(setPressedRunnable);
                isPressed = false;
                invalidate();
                break;

            default:
                break;
        }
        // Returns true for every action so this view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }


}
