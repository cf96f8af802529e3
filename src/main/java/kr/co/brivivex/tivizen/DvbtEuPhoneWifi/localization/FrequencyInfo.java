/*
 * Fills in the scan parameters for one frequency band of a country: start frequency, channel step,
 * channel count, whether CAS channels are included, and a bitmask of DVB-T/T2 scan profiles. Each
 * getter writes these values into the public fields of the same instance and returns that
 * instance, so a caller reads the fields after each call. A getter sets the band first, then the
 * CAS flag, then the profile, and some end with country overrides. The unusual and additional
 * getters change the frequency fields only for some countries, so for the rest those fields keep
 * whatever the previous call on this instance left.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization;

/**
 * The FrequencyInfo class defines the structure that contains the channel frequency information.<br />
 * This is contains start frequency, bandwidth, include CAS, scan profile of each frequency band depending on the country setting.
 *
 */
class FrequencyInfo
{
    // methods
    /**
     * Method that retrieves vhf frequency information of each country.
     * @param countryNo : the country setting.
     * @return FrequencyInfo to use scan.
     */
    public FrequencyInfo getVhfFrequencyInfo(COUNTRY_NO countryNo) {
        this.profile = 0;

        // set bandwidth and count
        switch (countryNo) {
            case COLOMBIA:
            case PANAMA:
            case TAIWAN:
            case TURKEY:
            case UNITED_STATES_OF_AMERICA:
                this.startFrequency = 177000000;
                this.bandwidth = 6000000;
                this.count = 7;
                break;
            default:
                this.startFrequency = 177500000;
                this.bandwidth = 7000000;
                this.count = 8;
                break;
        }

        // set include CAS Ch
        switch (countryNo) {
            case THAILAND:
                this.includesCASChannel = true;
                break;
            default:
                this.includesCASChannel = false;
                break;
        }

        // set profile
        switch (countryNo) {
            case DENMARK:
            case INDIA:
                this.profile = FrequencyInfo.SCAN_PROFILE.DVB_T | FrequencyInfo.SCAN_PROFILE.DVB_T2_Base | FrequencyInfo.SCAN_PROFILE.DVB_T2_Lite;
                break;
            case THAILAND:
                this.profile = FrequencyInfo.SCAN_PROFILE.DVB_T2_Base;
                break;
            default:
                this.profile = FrequencyInfo.SCAN_PROFILE.DVB_T | FrequencyInfo.SCAN_PROFILE.DVB_T2_Base;
                break;
        }
		// This check must follow the band switch. That switch sent this country value to its
		// default branch (177.5 MHz, 7 MHz, 8), and these lines replace those values with 178.75
		// MHz, 8 MHz and a count of 0.
		if(countryNo == COUNTRY_NO.DVB_T2_1700kHz_Radio)
		{
			this.startFrequency = 178750000;
			this.bandwidth = 8000000;
			this.count = 0;
		}
        return this;
    }

    /**
     * Method that retrieves UHF DVB-T frquency information of each country.
     * @param countryNo : the country setting.
     * @return FrequencyInfo to use scan.
     */
    public FrequencyInfo getUhfFrequencyInfo(COUNTRY_NO countryNo) {
        this.profile = 0;

        // set frequency and count
        switch (countryNo) {
            case AUSTRALIA:
                this.startFrequency = 522500000;
                this.bandwidth = 7000000;
                this.count = 43;
                break;
            case SINGAPORE:
                this.startFrequency = 474000000;
                this.bandwidth = 8000000;
                this.count = 49;
                break;
            case TAIWAN:
            case TURKEY:
            case UNITED_STATES_OF_AMERICA:
                this.startFrequency = 473000000;
                this.bandwidth = 6000000;
                this.count = 70;
                break;
            default:
                this.startFrequency = 474000000;
                this.bandwidth = 8000000;
                this.count = 49;
                break;
        }

        // set Include CAS Ch
        switch (countryNo) {
            case THAILAND:
                this.includesCASChannel = true;
                break;
            default:
                this.includesCASChannel = false;
                break;
        }

        // set profile
        switch (countryNo) {
            case DENMARK:
            case INDIA:
                this.profile = FrequencyInfo.SCAN_PROFILE.DVB_T | FrequencyInfo.SCAN_PROFILE.DVB_T2_Base | FrequencyInfo.SCAN_PROFILE.DVB_T2_Lite;
                break;
            case THAILAND:
                this.profile = FrequencyInfo.SCAN_PROFILE.DVB_T2_Base;
                break;
            default:
                this.profile = FrequencyInfo.SCAN_PROFILE.DVB_T | FrequencyInfo.SCAN_PROFILE.DVB_T2_Base;
                break;
        }
		// The start and step are the same as the default branch above; only the count changes,
		// from 49 to 0.
		if(countryNo == COUNTRY_NO.DVB_T2_1700kHz_Radio)
		{
			this.startFrequency = 474000000;
			this.bandwidth = 8000000;
			this.count = 0;
		}
        return this;
    }

    /**
     * Method that retrieves Unusual VHF frequency information of each country.
     * @param countryNo : the country setting.
     * @return FrequencyInfo to use scan.
     */
    public FrequencyInfo getUnusualVhfFrequencyInfo(COUNTRY_NO countryNo) {
        // set frequency and count
        if (countryNo == COUNTRY_NO.AUSTRALIA) {
            this.startFrequency = 177625000;
            this.bandwidth = 7000000;
            this.count = 8;
        }

        // set Include CAS Ch
        switch (countryNo) {
            case THAILAND:
                this.includesCASChannel = true;
                break;
            default:
                this.includesCASChannel = false;
                break;
        }

        // set profile
        switch (countryNo) {
            case DENMARK:
            case INDIA:
                this.profile = FrequencyInfo.SCAN_PROFILE.DVB_T | FrequencyInfo.SCAN_PROFILE.DVB_T2_Base | FrequencyInfo.SCAN_PROFILE.DVB_T2_Lite;
                break;
            case THAILAND:
                this.profile = FrequencyInfo.SCAN_PROFILE.DVB_T2_Base;
                break;
            default:
                this.profile = FrequencyInfo.SCAN_PROFILE.DVB_T | FrequencyInfo.SCAN_PROFILE.DVB_T2_Base;
                break;
        }
		
		// Denmark gets 38 channels on a 1.712 MHz raster from 174.928 MHz, 38 × 1.712 = 65.056
		// MHz. The profile switch above touches no frequency field, so the order of the two blocks
		// does not matter.
		if(countryNo == COUNTRY_NO.DENMARK)
		{
			// set frequency and count
			this.startFrequency = 174928000;
			this.bandwidth = 1712000;
			this.count = 38;
		}
        return this;
    }

    /**
     * Method that retrieves Unusual UHF frequency information of each country.
     * @param countryNo : the country setting.
     * @return FrequencyInfo to use scan.
     */
    public FrequencyInfo getUnusualUhfFrequencyInfo(COUNTRY_NO countryNo) {
        // set frequency and count
        if (countryNo == COUNTRY_NO.AUSTRALIA) {
            this.startFrequency = 522625000;
            this.bandwidth = 7000000;
            this.count = 43;
        }

        // set Include CAS Ch
        switch (countryNo) {
            case THAILAND:
                this.includesCASChannel = true;
                break;
            default:
                this.includesCASChannel = false;
                break;
        }

        // set profile
        switch (countryNo) {
            case DENMARK:
            case INDIA:
                this.profile = FrequencyInfo.SCAN_PROFILE.DVB_T | FrequencyInfo.SCAN_PROFILE.DVB_T2_Base | FrequencyInfo.SCAN_PROFILE.DVB_T2_Lite;
                break;
            case THAILAND:
                this.profile = FrequencyInfo.SCAN_PROFILE.DVB_T2_Base;
                break;
            default:
                this.profile = FrequencyInfo.SCAN_PROFILE.DVB_T | FrequencyInfo.SCAN_PROFILE.DVB_T2_Base;
                break;
        }
        return this;
    }

    /**
     * Method that retrieves frequency information of band level for each country.
     * @param countryNo : the country setting.
     * @param scanType : Select Channel Bandwidth(Additional scan channel bandwidth)
     * @return FrequencyInfo to use scan.
     */
    public FrequencyInfo getAdditionalFrequencyInfo(COUNTRY_NO countryNo, int scanType) {
        // Only Denmark has additional bands. For any other country only the CAS flag and the
        // profile are rewritten.
        if (countryNo == COUNTRY_NO.DENMARK) {
            int startFrequency = 0;
            int bandwidth = 0;
            int count = 0;

            // Each scanType from 1000 to 1009 picks one sub-block of the 1.712 MHz raster: 4
            // channels wide, or 3 for 1008 and 1009. For example, 1000 starts at 174.928 MHz and
            // spans 4 × 1.712 = 6.848 MHz. Any other scanType matches no case, so the locals stay
            // 0.
            switch (scanType) {
                case 1000:
                    startFrequency = 174928000;
                    bandwidth = 1712000;
                    count = 4;
                    break;
                case 1001:
                    startFrequency = 181936000;
                    bandwidth = 1712000;
                    count = 4;
                    break;
                case 1002:
                    startFrequency = 188928000;
                    bandwidth = 1712000;
                    count = 4;
                    break;
                case 1003:
                    startFrequency = 195936000;
                    bandwidth = 1712000;
                    count = 4;
                    break;
                case 1004:
                    startFrequency = 202928000;
                    bandwidth = 1712000;
                    count = 4;
                    break;
                case 1005:
                    startFrequency = 209936000;
                    bandwidth = 1712000;
                    count = 4;
                    break;
                case 1006:
                    startFrequency = 216928000;
                    bandwidth = 1712000;
                    count = 4;
                    break;
                case 1007:
                    startFrequency = 223936000;
                    bandwidth = 1712000;
                    count = 4;
                    break;
                case 1008:
                    startFrequency = 230784000;
                    bandwidth = 1712000;
                    count = 3;
                    break;
                case 1009:
                    startFrequency = 235776000;
                    bandwidth = 1712000;
                    count = 3;
                    break;
            }

            // Because the values are copied from the locals, an unmatched scanType writes zero
            // start, step and count instead of leaving the previous band in place.
            this.startFrequency = startFrequency;
            this.bandwidth = bandwidth;
            this.count = count;
        }

        // set Include CAS Ch
        switch (countryNo) {
            case THAILAND:
                this.includesCASChannel = true;
                break;
            default:
                this.includesCASChannel = false;
                break;
        }

        // set profile
        switch (countryNo) {
            case DENMARK:
            case INDIA:
                this.profile = FrequencyInfo.SCAN_PROFILE.DVB_T | FrequencyInfo.SCAN_PROFILE.DVB_T2_Base | FrequencyInfo.SCAN_PROFILE.DVB_T2_Lite;
                break;
            case THAILAND:
                this.profile = FrequencyInfo.SCAN_PROFILE.DVB_T2_Base;
                break;
            default:
                this.profile = FrequencyInfo.SCAN_PROFILE.DVB_T | FrequencyInfo.SCAN_PROFILE.DVB_T2_Base;
                break;
        }
        return this;
    }

    // variables
    public long startFrequency;
    /**
     * Spacing between channels, in the same units as startFrequency.
     */
    public int bandwidth;
    /**
     * Zero for the 1700 kHz radio setting and for an unmatched additional scanType.
     */
    public int count;
    public boolean includesCASChannel;
    /**
     * Bitmask of SCAN_PROFILE bits, rewritten by every getter.
     */
    public int profile;

    /**
     * Each constant is a distinct bit, so an OR of several can still be tested bit by bit.
     */
    private static class SCAN_PROFILE {
        public static int DVB_T = 0x01;
        public static int DVB_T2_Base = 0x02;
        public static int DVB_T2_Lite = 0x04;
    }
}
