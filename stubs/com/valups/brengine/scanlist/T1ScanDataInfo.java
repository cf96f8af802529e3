/*
 * Stand-in for the tuner maker's engine library: see com.valups.brengine.BREngine.
 */
package com.valups.brengine.scanlist;

import java.io.Serializable;

/** A stored channel scan: its id and the code of the country scanned, as bytes. */
public class T1ScanDataInfo implements Serializable {
	public int mID;
	public byte[] mLangCode;
}
