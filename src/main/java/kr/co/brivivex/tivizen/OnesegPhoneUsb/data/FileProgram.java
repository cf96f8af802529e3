/*
 * Holds one saved recording as an immutable Serializable value: its channel, file and program
 * names, EPG times, duration and playback state. The constructor sets every field once, and the
 * getters only read them. Java serialization matches stored fields by name and type, so renaming
 * or retyping a field breaks the reading of lists already on disk.
 */
package kr.co.brivivex.tivizen.OnesegPhoneUsb.data;

import java.io.Serializable;

/**
 * A recording as the OnesegPhoneUsb package saves it in its metadata file. Only read here, to
 * convert a list left by that package; the OnesegPhoneWifi and DvbtEuPhoneUsb entries share it.
 */
public class FileProgram implements Serializable {
	/**
	 * Must stay 1L, because a different value makes reading earlier saved objects fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private final int logicalChannelNumber;
	private final String filename;
	private final String channelName;
	private final String programName;
	private final String description;
	private final long epgStartTimeMilli;
	private final long epgEndTimeMilli;
	private final boolean audioOnly;
	private final boolean emptyEpg;
	private final long recordDurationMilli;
	private final long lastPlayPosition;
	private final boolean watched;
	private final boolean watchCompleted;

	/**
	 * Takes the values in field order with no checks, so null strings pass straight through. The
	 * OnesegPhoneWifi subclass forwards its arguments in this same order, so any change here must
	 * be mirrored there.
	 */
	public FileProgram(int logicalChannelNumber, String filename, String channelName, String programName,
			String description, long epgStartTimeMilli, long epgEndTimeMilli, boolean audioOnly,
			boolean emptyEpg, long recordDurationMilli, long lastPlayPosition, boolean watched,
			boolean watchCompleted) {
		this.logicalChannelNumber = logicalChannelNumber;
		this.filename = filename;
		this.channelName = channelName;
		this.programName = programName;
		this.description = description;
		this.epgStartTimeMilli = epgStartTimeMilli;
		this.epgEndTimeMilli = epgEndTimeMilli;
		this.audioOnly = audioOnly;
		this.emptyEpg = emptyEpg;
		this.recordDurationMilli = recordDurationMilli;
		this.lastPlayPosition = lastPlayPosition;
		this.watched = watched;
		this.watchCompleted = watchCompleted;
	}

	public int getLogicalChannelNumber() { return logicalChannelNumber; }
	public String getFilename() { return filename; }
	public String getChannelName() { return channelName; }
	public String getProgramName() { return programName; }
	public String getDescription() { return description; }
	public long getEpgStartTimeMilli() { return epgStartTimeMilli; }
	public long getEpgEndTimeMilli() { return epgEndTimeMilli; }
	public boolean isAudioOnly() { return audioOnly; }
	public boolean isEmptyEpg() { return emptyEpg; }
	public long getRecordDurationMilli() { return recordDurationMilli; }
	public long getLastPlayPosition() { return lastPlayPosition; }
	public boolean isWatched() { return watched; }
	public boolean isWatchCompleted() { return watchCompleted; }
}
