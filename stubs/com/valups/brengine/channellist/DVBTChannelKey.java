/*
 * Stand-in for the tuner maker's engine library: see com.valups.brengine.BREngine.
 */
package com.valups.brengine.channellist;

import java.io.Serializable;

/** A DVB-T service: its frequency in Hz and its program (service) number. */
public class DVBTChannelKey implements Serializable {
	public int frequency;
	public int programNumber;

	public DVBTChannelKey(int frequency, int programNumber) {
		this.frequency = frequency;
		this.programNumber = programNumber;
	}

	/** The "key=value; " entries BREngine.tune takes. */
	public String toTuneString() {
		return "frequency=" + frequency + "; program=" + programNumber + "; ";
	}

	@Override
	public String toString() {
		return "DVBT:" + frequency + ":" + programNumber;
	}
}
