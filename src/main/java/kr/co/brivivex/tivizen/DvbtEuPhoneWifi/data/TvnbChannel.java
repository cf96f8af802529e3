package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data;

import com.valups.brengine.channellist.DVBTChannelKey;
import com.valups.brengine.channellist.T1ChannelInfo;
import com.valups.brengine.epg.T1EventInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A channel of the engine's list, with its EPG programs and the flags channel edit works on.
 */
public class TvnbChannel {
	private final T1ChannelInfo info;
	private boolean tempHidden;
	public int orderTemp;
	private volatile TvnbEpgProgramList epgProgramList = new TvnbEpgProgramList();

	/**
	 * Programs ordered by start time. The EPG thread replaces a channel's list while the UI reads
	 * it, so its methods are synchronized.
	 */
	public static class TvnbEpgProgramList {
		private final List<TvnbEpgProgram> programs = new ArrayList<TvnbEpgProgram>();

		public synchronized void add(TvnbEpgProgram program) {
			programs.add(program);
			Collections.sort(programs, new Comparator<TvnbEpgProgram>() {
				public int compare(TvnbEpgProgram lhs, TvnbEpgProgram rhs) {
					return Long.compare(lhs.getStartTimeInMilli(), rhs.getStartTimeInMilli());
				}
			});
		}

		public synchronized int size() {
			return programs.size();
		}

		/** Drops the programs that ended at or before now. */
		public synchronized void cleanUpPastProgram(long now) {
			for (Iterator<TvnbEpgProgram> it = programs.iterator(); it.hasNext(); ) {
				if (it.next().getEndTimeInMilli() <= now) it.remove();
			}
		}

		/** The program on air at now, or null. */
		public synchronized TvnbEpgProgram getCurrentProgram(long now) {
			for (TvnbEpgProgram p : programs) {
				if (p.getStartTimeInMilli() <= now && now < p.getEndTimeInMilli()) return p;
			}
			return null;
		}
	}

	public TvnbChannel(T1ChannelInfo info) {
		this.info = info;
	}

	public T1ChannelInfo getT1ChannelInfo() { return info; }
	public DVBTChannelKey getKey() { return info.key; }
	public String getName() { return info.name != null ? info.name : ""; }
	public int getFrequency() { return info.key.frequency; }
	public int getProgramNumber() { return info.key.programNumber; }

	public boolean isHidden() { return info.isHidden; }
	public void setHidden(boolean hidden) { info.isHidden = hidden; }
	public boolean isTempHidden() { return tempHidden; }
	public void setIsTempHidden(boolean hidden) { tempHidden = hidden; }

	public boolean isAudioOnly() { return info.isAudioOnly; }
	public boolean isHdChannel() { return info.isHdChannel; }
	public void setHdChannel(boolean hd) { info.isHdChannel = hd; }

	public TvnbEpgProgramList getEpgProgramList() { return epgProgramList; }

	public void setEpgProgramList(List<T1EventInfo> events) {
		TvnbEpgProgramList list = new TvnbEpgProgramList();
		for (T1EventInfo event : events) {
			list.add(new TvnbEpgProgram(event));
		}
		epgProgramList = list;
	}

	public void clearEpgProgramList() {
		epgProgramList = new TvnbEpgProgramList();
	}
}
