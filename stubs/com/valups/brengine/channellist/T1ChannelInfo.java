/*
 * Stand-in for the tuner maker's engine library: see com.valups.brengine.BREngine.
 */
package com.valups.brengine.channellist;

import java.io.Serializable;

/** One channel of the engine's channel list. */
public class T1ChannelInfo implements Serializable {
	public DVBTChannelKey key;
	public String name;
	public int sequenceNo;
	/** 99999 when the service has none. */
	public int logicalChannelNumber = 99999;
	public int signalStrength;
	public boolean isAudioOnly;
	public boolean isHidden;
	public boolean isHdChannel;

	public T1ChannelInfo copy() {
		T1ChannelInfo c = new T1ChannelInfo();
		c.key = new DVBTChannelKey(key.frequency, key.programNumber);
		c.name = name;
		c.sequenceNo = sequenceNo;
		c.logicalChannelNumber = logicalChannelNumber;
		c.signalStrength = signalStrength;
		c.isAudioOnly = isAudioOnly;
		c.isHidden = isHidden;
		c.isHdChannel = isHdChannel;
		return c;
	}
}
