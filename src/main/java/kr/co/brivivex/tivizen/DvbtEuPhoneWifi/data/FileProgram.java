/*
 * Holds one recording's metadata, serialized inside FileProgramList. A new recording takes its
 * name, audio flag and, when there is one, EPG program from the channel and builds a timestamped
 * file name; a file found without metadata is listed under its own name; an entry from another
 * package's saved list is copied field by field. Playback then updates the position and watched
 * flags through the setters.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

/**
 * A recording: its .ts file in the recording folder, the channel and EPG program it was taken
 * from, its length, and how far it has been watched.
 */
public class FileProgram implements Serializable {
	/**
	 * A saved list deserializes only while this value matches the one it was written with.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * These defaults hold unless the converting constructor sets them: channel number 99999, empty
	 * texts, emptyEpg true.
	 */
	private int logicalChannelNumber = 99999;
	private String filename;
	private String channelName = "";
	private String programName = "";
	private String description = "";
	private long epgStartTimeMilli;
	private long epgEndTimeMilli;
	private boolean audioOnly;
	private boolean emptyEpg = true;
	private long recordDurationMilli;
	private long lastPlayPosition;
	private boolean watched;
	private boolean watchCompleted;
	private long recordAtAirtimeMilli;
	/**
	 * Transient, so these two are false again in every entry read back from the saved list.
	 */
	private transient boolean playing;
	private transient boolean paused;

	/** A new recording of the channel; program is null when the channel has no EPG. */
	public FileProgram(TvnbChannel channel, TvnbEpgProgram program) {
		channelName = channel.getName();
		audioOnly = channel.isAudioOnly();
		// Local date and time to the second, so names of one channel sort by when the recording
		// began.
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// Each run of characters other than ASCII letters and digits becomes one underscore: "News
		// 24+" gives "News_24_", then "_", the stamp and ".ts" follow, so "News_24__<stamp>.ts".
		filename = channelName.replaceAll("[^A-Za-z0-9]+", "_") + "_" + stamp + ".ts";
		// With no program the EPG times stay 0 and emptyEpg stays true.
		if (program != null) {
			programName = program.getName();
			description = program.getDescription();
			epgStartTimeMilli = program.getStartTimeInMilli();
			epgEndTimeMilli = program.getEndTimeInMilli();
			emptyEpg = false;
		}
	}

	/** A .ts file found in the folder without metadata: it is listed by its name. */
	public FileProgram(String filename) {
		this.filename = filename;
		// Program name and description stay empty and emptyEpg true, so the file name is the only
		// text the entry carries.
		this.channelName = filename;
	}

	/** Converts an entry of a list saved by another package; that list has no value for the eighth. */
	public FileProgram(int logicalChannelNumber, String filename, String channelName, String programName,
			String description, long epgStartTimeMilli, long epgEndTimeMilli, boolean unused,
			boolean audioOnly, boolean emptyEpg, long recordDurationMilli, long lastPlayPosition,
			boolean watched, boolean watchCompleted) {
		this.logicalChannelNumber = logicalChannelNumber;
		this.filename = filename;
		this.channelName = channelName;
		this.programName = programName;
		this.description = description;
		this.epgStartTimeMilli = epgStartTimeMilli;
		this.epgEndTimeMilli = epgEndTimeMilli;
		// audioOnly is the ninth argument; recordAtAirtimeMilli, playing and paused keep their
		// defaults.
		this.audioOnly = audioOnly;
		this.emptyEpg = emptyEpg;
		this.recordDurationMilli = recordDurationMilli;
		this.lastPlayPosition = lastPlayPosition;
		this.watched = watched;
		this.watchCompleted = watchCompleted;
	}

	public String getFilename() { return filename; }
	public String getChannelName() { return channelName; }
	public String getProgramName() { return programName; }
	public void setProgramName(String name) { programName = name; }
	public String getDescription() { return description; }

	public long getEpgStartTime() { return epgStartTimeMilli; }
	public void setEpgStartTimeMilli(long milli) { epgStartTimeMilli = milli; }
	public long getEpgEndTime() { return epgEndTimeMilli; }
	public void setEpgEndTimeMilli(long milli) { epgEndTimeMilli = milli; }

	public long getRecordDurationMilli() { return recordDurationMilli; }
	public void setRecordDurationMilli(long milli) { recordDurationMilli = milli; }
	/** e.g. "00:15:02". */
	public String getRecordDurationHHMMStr() { return Util.getDurationHMSString(recordDurationMilli); }

	public long getLastPlayPosition() { return lastPlayPosition; }
	public void setLastPlayPosition(long milli) { lastPlayPosition = milli; }

	public boolean isPlaying() { return playing; }
	public void setPlaying(boolean playing) { this.playing = playing; }
	public boolean isPaused() { return paused; }
	public void setPaused(boolean paused) { this.paused = paused; }
	public boolean isWatched() { return watched; }
	public void setWatched(boolean watched) { this.watched = watched; }
	public void setWatchCompleted(boolean completed) { watchCompleted = completed; }
	public boolean isEmptyEpg() { return emptyEpg; }
	public void setEmptyEpg(boolean empty) { emptyEpg = empty; }
	public boolean isAudioOnly() { return audioOnly; }
	public void setIsAudioOnly(boolean audioOnly) { this.audioOnly = audioOnly; }
	public void setRecordAtAirtimeMilli(long milli) { recordAtAirtimeMilli = milli; }
}
