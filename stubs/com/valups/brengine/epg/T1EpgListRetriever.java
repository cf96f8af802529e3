/*
 * Stand-in for the tuner maker's engine library: see com.valups.brengine.BREngine.
 */
package com.valups.brengine.epg;

import java.util.ArrayList;
import java.util.List;

/** Carries a service's EPG events out of the engine, in batches of count. */
public class T1EpgListRetriever {
	public int standard;
	public int count;
	public int remain;
	final List<T1EventInfo> list = new ArrayList<T1EventInfo>();

	public List<T1EventInfo> getEventList() {
		return list;
	}
}
