package kr.co.brivivex.tivizen.OnesegPhoneWifi.data;

/**
 * A recording as the OnesegPhoneWifi package saves it: the same entry as the OnesegPhoneUsb one.
 */
public class FileProgram extends kr.co.brivivex.tivizen.OnesegPhoneUsb.data.FileProgram {
	private static final long serialVersionUID = 1L;

	public FileProgram(int logicalChannelNumber, String filename, String channelName, String programName,
			String description, long epgStartTimeMilli, long epgEndTimeMilli, boolean audioOnly,
			boolean emptyEpg, long recordDurationMilli, long lastPlayPosition, boolean watched,
			boolean watchCompleted) {
		super(logicalChannelNumber, filename, channelName, programName, description, epgStartTimeMilli,
				epgEndTimeMilli, audioOnly, emptyEpg, recordDurationMilli, lastPlayPosition, watched, watchCompleted);
	}
}
