/*
 * Reuses the settings activity to open one settings page directly, chosen by an int extra;
 * getFirstFragment maps that value to the fragment shown.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import android.content.Intent;
import android.os.Bundle;

import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.HardwareCodecFragment;

public class InstantSettingActivity extends SettingsActivity {
    private final String TAG = InstantSettingActivity.class.getSimpleName();

    public static final String FRAGMENT_ID = "fragment_id";
    public static final int HARDWARE_CODEC_FRAGMENT = 1000;

    /**
     * Starts at HARDWARE_CODEC_FRAGMENT, which is also the value used when the intent has no
     * FRAGMENT_ID extra.
     */
    private int fragmentID = HARDWARE_CODEC_FRAGMENT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // Without an intent there is no page to choose, so the activity ends with RESULT_CANCELED.
        if (intent == null) {
            BNLogger.e(TAG, "intent is null. finish();");
            Intent exitresult = new Intent();
            setResult(RESULT_CANCELED, exitresult);
            finish();
            return;
        }

        fragmentID = intent.getIntExtra(FRAGMENT_ID, HARDWARE_CODEC_FRAGMENT);
    }

    @Override
    protected BNFragment getFirstFragment() {
        BNFragment fragment;

        switch (fragmentID){
            case HARDWARE_CODEC_FRAGMENT:
                fragment = new HardwareCodecFragment();
                break;
            // Any other id yields no fragment.
            default:
                fragment = null;
                break;
        }
        return fragment;
    }
}
