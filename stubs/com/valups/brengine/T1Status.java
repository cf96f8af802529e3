/*
 * Stand-in for the tuner maker's engine library: see BREngine.
 */
package com.valups.brengine;

public class T1Status {
	public boolean isPlaying;
}
