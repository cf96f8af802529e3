/*
 * Stand-in for the tuner maker's engine library: see com.valups.brengine.BREngine.
 */
package com.valups.brengine.multisound;

/** The audio languages of the playing service, as ISO 639-2 codes packed in ints. */
public class MultiSoundLangInfo {
	public int mNumberOfLang;
	public int[] mLangCodeList;
}
