/*
 * Stand-in for the tuner maker's engine library: see com.valups.brengine.BREngine.
 */
package com.valups.brengine.channellist;

import java.util.ArrayList;
import java.util.List;

/** Carries a channel list to and from the engine, in batches of count. */
public class T1ChannelListRetriever {
	public int standard;
	public int count;
	public int remain;
	private final List<T1ChannelInfo> list = new ArrayList<T1ChannelInfo>();

	public void addChannelInfo(T1ChannelInfo info) {
		list.add(info);
	}

	public List<T1ChannelInfo> getChannelList() {
		return list;
	}
}
