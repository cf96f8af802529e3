package kr.co.brivivex.tivizen.DvbtEuPhoneUsb.data;

import java.util.ArrayList;

/**
 * The recording list as the DvbtEuPhoneUsb package saves it; only read here, to convert it.
 */
public class FileProgramList extends ArrayList<FileProgram> {
	private static final long serialVersionUID = 1L;
}
