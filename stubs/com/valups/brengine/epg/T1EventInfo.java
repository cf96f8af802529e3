/*
 * Stand-in for the tuner maker's engine library: see com.valups.brengine.BREngine.
 */
package com.valups.brengine.epg;

import java.io.Serializable;

/** One EPG event of a service. Times are in seconds since the epoch. */
public class T1EventInfo implements Serializable {
	public String name;
	public String description;
	public long startTime;
	public long duration;
}
