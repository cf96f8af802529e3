/*
 * Checks AppDelegate.sortBySeqNo and TvnbEpgProgramList directly on channels built from
 * T1ChannelInfo, with no air file or screens. The sort test runs three passes on one list: first
 * numbering, a re-sort of channels already numbered, and a newcomer without a number. The EPG test
 * probes getCurrentProgram at edge times and then calls cleanUpPastProgram.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valups.brengine.channellist.DVBTChannelKey;
import com.valups.brengine.channellist.T1ChannelInfo;
import com.valups.brengine.epg.T1EventInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;

/** The rules the channel lists and the overlay rest on: order, duplicates, the program on air. */
@RunWith(RobolectricTestRunner.class)
public class ChannelRulesTest {
	private final AppDelegate app = (AppDelegate) RuntimeEnvironment.getApplication();

	private static TvnbChannel channel(String name, int lcn, int signal) {
		T1ChannelInfo info = new T1ChannelInfo();
		// All channels share one frequency; the service id is the low 16 bits of the name's hash.
		info.key = new DVBTChannelKey(474000000, name.hashCode() & 0xffff);
		info.name = name;
		info.logicalChannelNumber = lcn;
		info.signalStrength = signal;
		return new TvnbChannel(info);
	}

	private static List<String> names(List<TvnbChannel> list) {
		List<String> names = new ArrayList<String>();
		// Name plus signal tells the two Alpha channels apart, since their names differ only by
		// case.
		for (TvnbChannel ch : list) names.add(ch.getName() + "/" + ch.getT1ChannelInfo().signalStrength);
		return names;
	}

	@Test
	public void unnumberedChannelsSortByLcnAndNameWithWeakerDuplicatesLastThenKeepTheirNumbersAheadOfNewOnes() {
		TvnbChannel weak = channel("Alpha", 5, 30);
		TvnbChannel strong = channel("ALPHA", 5, 50);
		TvnbChannel noLcn = channel("Zulu", 99999, 40);
		TvnbChannel first = channel("Charlie", 3, 40);
		List<TvnbChannel> list = new ArrayList<TvnbChannel>(Arrays.asList(noLcn, weak, strong, first));

		app.sortBySeqNo(list, AppDelegate.VIDEO_TAB_SELECTED);
		// Charlie (LCN 3) leads, then ALPHA (LCN 5). Alpha has the same name but for case and the
		// same LCN, with a weaker signal, so it goes last, behind even Zulu at 99999. Sequence
		// numbers follow as 1 to 4.
		assertEquals(Arrays.asList("Charlie/40", "ALPHA/50", "Zulu/40", "Alpha/30"), names(list));
		assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(first.getT1ChannelInfo().sequenceNo,
				strong.getT1ChannelInfo().sequenceNo, noLcn.getT1ChannelInfo().sequenceNo, weak.getT1ChannelInfo().sequenceNo));

		// Numbered now: a later sort keeps the numbers, whatever the LCNs say.
		first.getT1ChannelInfo().logicalChannelNumber = 9;
		Collections.reverse(list);
		// Charlie's LCN is now 9 and the list is reversed, yet the order holds, so sequence
		// numbers already set outrank LCNs.
		app.sortBySeqNo(list, AppDelegate.VIDEO_TAB_SELECTED);
		assertEquals(Arrays.asList("Charlie/40", "ALPHA/50", "Zulu/40", "Alpha/30"), names(list));

		// An unnumbered channel among numbered ones goes after them.
		list.add(1, channel("Bravo", 1, 40));
		// Bravo has the lowest LCN but no sequence number, so it lands after all the numbered
		// channels.
		app.sortBySeqNo(list, AppDelegate.VIDEO_TAB_SELECTED);
		assertEquals(Arrays.asList("Charlie/40", "ALPHA/50", "Zulu/40", "Alpha/30", "Bravo/40"), names(list));
	}

	/**
	 * Times here are in seconds, while getCurrentProgram and cleanUpPastProgram take milliseconds,
	 * so First covers 0 to 1,799,999 ms.
	 */
	private static T1EventInfo event(long startSec, long lengthSec, String name) {
		T1EventInfo e = new T1EventInfo();
		e.startTime = startSec;
		e.duration = lengthSec;
		e.name = name;
		e.description = "";
		return e;
	}

	@Test
	public void theProgramOnAirIsTheOneWhoseTimesHoldNowAndEndedOnesAreDropped() {
		TvnbChannel ch = channel("One", 1, 80);
		ch.setEpgProgramList(Arrays.asList(event(3600, 1800, "Later"), event(0, 1800, "First")));
		TvnbChannel.TvnbEpgProgramList programs = ch.getEpgProgramList();

		assertEquals("First", programs.getCurrentProgram(0).getName());
		assertEquals("First", programs.getCurrentProgram(1799999).getName());
		// An end time is exclusive, and nothing airs in the gap from 1,800,000 to 3,600,000 ms.
		assertNull(programs.getCurrentProgram(1800000));
		assertNull(programs.getCurrentProgram(3000000));
		assertEquals("Later", programs.getCurrentProgram(3600000).getName());

		// First ends exactly at 1,800,000 ms and counts as past, leaving only Later.
		programs.cleanUpPastProgram(1800000);
		assertEquals(1, programs.size());
		assertNull(programs.getCurrentProgram(0));
	}
}
