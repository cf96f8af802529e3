/*
 * Carries what a manual scan of one channel needs between components as a Parcelable; its values
 * are fixed at construction.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a manual scan of one channel needs: the country it belongs to and the channel's frequency
 * and bandwidth (Hz).
 */
public class ManualScanInfo implements Parcelable {
	private final String countryCode;
	private final long frequency;
	private final int bandwidth;

	public ManualScanInfo(String countryCode, long frequency, int bandwidth) {
		this.countryCode = countryCode;
		this.frequency = frequency;
		this.bandwidth = bandwidth;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public long getFrequency() {
		return frequency;
	}

	public int getBandwidth() {
		return bandwidth;
	}

	@Override
	public int describeContents() {
		// No file descriptors travel in the parcel, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the order createFromParcel reads them back, string, long, int; reordering one
		// side without the other mixes the values up.
		dest.writeString(countryCode);
		dest.writeLong(frequency);
		dest.writeInt(bandwidth);
	}

	public static final Parcelable.Creator<ManualScanInfo> CREATOR = new Parcelable.Creator<ManualScanInfo>() {
		@Override
		public ManualScanInfo createFromParcel(Parcel in) {
			return new ManualScanInfo(in.readString(), in.readLong(), in.readInt());
		}

		@Override
		public ManualScanInfo[] newArray(int size) {
			return new ManualScanInfo[size];
		}
	};
}
