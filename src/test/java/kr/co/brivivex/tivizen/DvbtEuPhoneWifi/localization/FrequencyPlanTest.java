/*
 * Checks CountryChannelListInfo.getFrequencyPlan for several country codes: the number of channels
 * per band, and the frequency and bandwidth in Hz where one band ends and the next begins.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

/** The channels a scan goes through per country (FrequencyInfo's bands, in scan order). */
public class FrequencyPlanTest {

	private static void assertChannel(List<CountryChannelListInfo.ScanChannel> plan, int index, long frequency, int bandwidth) {
		assertEquals(frequency, plan.get(index).frequency);
		assertEquals(bandwidth, plan.get(index).bandwidth);
	}

	@Test
	public void aCountryWithoutItsOwnBandsScansVhfInSevenAndUhfInEightMegahertz() {
		List<CountryChannelListInfo.ScanChannel> plan = CountryChannelListInfo.getFrequencyPlan("DEU");
		// Eight 7 MHz VHF channels, then 49 8 MHz UHF ones: 474 + 48 × 8 = 858 MHz at index 56.
		assertEquals(8 + 49, plan.size());
		assertChannel(plan, 0, 177500000, 7000000);
		assertChannel(plan, 7, 226500000, 7000000);
		assertChannel(plan, 8, 474000000, 8000000);
		assertChannel(plan, 56, 858000000, 8000000);
	}

	@Test
	public void australiaAddsBandsOffsetBy125Kilohertz() {
		List<CountryChannelListInfo.ScanChannel> plan = CountryChannelListInfo.getFrequencyPlan("AUS");
		// 43 UHF channels at 7 MHz run from 522.5 to 522.5 + 42 × 7 = 816.5 MHz. All 51 channels
		// then repeat 125 kHz higher from index 51.
		assertEquals(8 + 43 + 8 + 43, plan.size());
		assertChannel(plan, 8, 522500000, 7000000);
		assertChannel(plan, 50, 816500000, 7000000);
		assertChannel(plan, 51, 177625000, 7000000);
		assertChannel(plan, 59, 522625000, 7000000);
		assertEquals("522.625", plan.get(59).getFrequencyMHzText());
	}

	@Test
	public void denmarkAddsTheNarrowVhfSteps() {
		List<CountryChannelListInfo.ScanChannel> plan = CountryChannelListInfo.getFrequencyPlan("DNK");
		assertEquals(8 + 49 + 38, plan.size());
		// 38 steps of 1.712 MHz follow the 57 common channels, so the last is index 94.
		assertChannel(plan, 57, 174928000, 1712000);
		assertChannel(plan, 94, 174928000 + 37 * 1712000, 1712000);
	}

	@Test
	public void sixMegahertzCountriesStartLowerAndAnUnknownCodeHasNoPlan() {
		List<CountryChannelListInfo.ScanChannel> plan = CountryChannelListInfo.getFrequencyPlan("TUR");
		// Seven VHF channels plus seventy UHF, all 6 MHz. An unknown code gives an empty list, not
		// null.
		assertEquals(7 + 70, plan.size());
		assertChannel(plan, 0, 177000000, 6000000);
		assertChannel(plan, 7, 473000000, 6000000);
		assertEquals(0, CountryChannelListInfo.getFrequencyPlan("XXX").size());
	}
}
