/*
 * Turns an engine EPG event into fixed times in milliseconds and non-null texts.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data;

import com.valups.brengine.epg.T1EventInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One EPG program of a channel, from the engine's event.
 */
public class TvnbEpgProgram {
	private final String name;
	private final String description;
	private final long startTimeInMilli;
	private final long endTimeInMilli;

	public TvnbEpgProgram(T1EventInfo event) {
		name = event.name != null ? event.name : "";
		description = event.description != null ? event.description : "";
		// startTime and duration are scaled by 1000, with the end summed first; e.g. start 600 and
		// duration 1800 give 600000 and 2400000, a duration of 1800000.
		startTimeInMilli = event.startTime * 1000;
		endTimeInMilli = (event.startTime + event.duration) * 1000;
	}

	public String getName() { return name; }
	public String getDescription() { return description; }
	public long getStartTimeInMilli() { return startTimeInMilli; }
	public long getEndTimeInMilli() { return endTimeInMilli; }
	public long getDurationInMilli() { return endTimeInMilli - startTimeInMilli; }

	/** Local time, e.g. "09:05". */
	public String getStartTimeHHMMStr() { return new SimpleDateFormat("HH:mm").format(new Date(startTimeInMilli)); }
	/**
	 * An end past midnight prints below the start, as in 23:30 to 00:30.
	 */
	public String getEndTimeHHMMStr() { return new SimpleDateFormat("HH:mm").format(new Date(endTimeInMilli)); }
}
