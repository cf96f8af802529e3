/*
 * Stand-in for the tuner maker's engine library (com.valups.brengine), which drives the DVB-T
 * device. It is not the maker's code: see BREngine.
 */
package com.valups.brengine;

public class T1Error {
	public int errorCode;
}
