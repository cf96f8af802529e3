package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data;

import java.util.ArrayList;

/**
 * The recordings, newest first; saved whole as the recording metadata.
 */
public class FileProgramList extends ArrayList<FileProgram> {
	private static final long serialVersionUID = 1L;

	public void addToFirst(FileProgram program) {
		add(0, program);
	}

	/** Replaces the head entry: the recording in progress. */
	public void replaceFirst(FileProgram program) {
		if (isEmpty()) {
			add(program);
		} else {
			set(0, program);
		}
	}
}
