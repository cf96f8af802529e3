/*
 * Builds the main settings menu as a list of SettingsCell rows and turns a tap on a row into one
 * of three outcomes. The tap either closes the host SettingsActivity with a result naming the
 * chosen action, pushes a sub-settings fragment through navigationFragment, or shows a power-off
 * dialog. onCreateView lays out the list and attaches a DefaultListAdapter with no rows.
 * onActivityCreated then calls prepareToLoad, which fills listData from device checks on
 * AppDelegate and hands it to the adapter. The click handler reads listData by list position, so
 * rows and list entries must stay in the same order.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valups.brengine.BREngine;

import java.util.ArrayList;
import java.util.List;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.intentconstants.SettingsConstants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.SettingsActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;

public class SettingsFragment extends BNFragment {
    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Host activity; its setResult and finish end the settings screen on the manual scan, home
     * network, tethering, back and power-off paths.
     */
    private SettingsActivity mParentActivity;
    private View mRootView;

    private AppDelegate appDelegate;
    private ListView mListView;
    private DefaultListAdapter mListAdapter;

    private BREngine engine;
    /**
     * Rows in display order; prepareToLoad rebuilds it and the click handler indexes it by list
     * position.
     */
    List<SettingsCell> listData = new ArrayList<SettingsCell>(); // 리스트 데이타 보관

    public SettingsFragment() { }

    /**
     * Menu ids stored in SettingsCell.menuId and matched by the click switch; they only need to
     * differ from one another.
     */
    private final int MENU_MANUAL_SCAN = 1;
    private final int MENU_AUTO_ROTATE = 2;
    private final int MENU_AUTO_POWEROFF = 3;
    private final int MENU_USB_MODE = 4;
    private final int MENU_HOME_NETWORK_MODE = 5;
    private final int MENU_TETHERING_MODE = 6;
    private final int MENU_BACKGROUND_PLAY = 7;
    private final int MENU_HARDWARE_CODEC = 8;
    private final int MENU_ABOUT = 9;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The cast means this fragment works only inside a SettingsActivity or a subclass; any
        // other host throws ClassCastException here.
        mParentActivity = (SettingsActivity)getActivity();
        appDelegate = (AppDelegate)mParentActivity.getApplicationContext();

        // Phones are locked to portrait; large screens keep the orientation they had.
        if (!appDelegate.isLargeScreen(getActivity())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Inflate the settings layout
        mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_settings"), null);
        // Engine kept for the power-off command sent from the accessory power-off dialog.
        engine = appDelegate.getTvnbEngine();

        initLayout();

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);

        // Runs after onCreateView, so mListAdapter already exists when prepareToLoad fills it.
        prepareToLoad();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the host's display each time this fragment returns to the front.
        mParentActivity.updateDisplay();
    }

    public void initLayout() {
        retrieveUIObjRefs();
        registerUIActionHandler();
    }

    public void retrieveUIObjRefs() {
        // retrieve settings list
        mListView = (ListView)mRootView.findViewById(BNResourceManager.getId("list_view"));
        // No rows are given here; prepareToLoad supplies them after the activity is created.
        mListAdapter = new DefaultListAdapter(mParentActivity, BNResourceManager.getLayout("cell_default"));

        mListView.setAdapter(mListAdapter);
        mListAdapter.reloadData();
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    public void registerUIActionHandler() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on a position with no matching cell are dropped instead of throwing from
                // listData.get.
                if (position < listData.size()){
                    SettingsCell item = listData.get(position);
                    // A row with enabled false is drawn with disabled labels by the adapter and
                    // does nothing when tapped.
                    if (item.enabled) {
                        switch (item.menuId) {
                            case MENU_MANUAL_SCAN:
                                Intent manualScanIntent = new Intent();
                                manualScanIntent.putExtra(SettingsConstants.EXTRA_RESULT_TYPE, SettingsConstants.TYPE_MANUAL_SCAN);
                                // Result code 1 plus EXTRA_RESULT_TYPE tells the activity that
                                // opened settings which action to run once this screen closes; the
                                // home network and tethering cases follow the same pattern.
                                mParentActivity.setResult(1, manualScanIntent);
                                mParentActivity.finish();
                                break;
                            case MENU_AUTO_ROTATE:
                                AutoRotateFragment autoRotateFragment = new AutoRotateFragment();
                                // Sub-settings open as fragments pushed through navigationFragment
                                // while the settings activity stays open.
                                navigationFragment.pushFragment(autoRotateFragment, true);
                                break;
                            case MENU_AUTO_POWEROFF:
                                // The same menu id acts by device: an iPlug device asks in a
                                // dialog to power off now, other devices open the auto sleep
                                // settings.
                                if(appDelegate.isIplugDevice()) {
                                    showPowerOffDialog();
                                }
                                else {
                                    AutoSleepFragment autoSleepFragment = new AutoSleepFragment();
                                    navigationFragment.pushFragment(autoSleepFragment, true);
                                }
                                break;
                            case MENU_USB_MODE:
                                UsbModeFragment usbModeFragment = new UsbModeFragment();
                                navigationFragment.pushFragment(usbModeFragment, true);
                                break;
                            case MENU_HOME_NETWORK_MODE:
                                Intent homeNetworkIntent = new Intent();
                                homeNetworkIntent.putExtra(SettingsConstants.EXTRA_RESULT_TYPE, SettingsConstants.TYPE_HOME_NETWORK);
                                mParentActivity.setResult(1, homeNetworkIntent);
                                mParentActivity.finish();
                                break;
                            case MENU_TETHERING_MODE:
                                Intent tetheringIntent = new Intent();
                                tetheringIntent.putExtra(SettingsConstants.EXTRA_RESULT_TYPE, SettingsConstants.TYPE_TETHERING);
                                mParentActivity.setResult(1, tetheringIntent);
                                mParentActivity.finish();
                                break;
                            case MENU_BACKGROUND_PLAY:
                                BackgroundPlayModeFragment bgModeFragment = new BackgroundPlayModeFragment();
                                navigationFragment.pushFragment(bgModeFragment, true);
                                break;
                            case MENU_HARDWARE_CODEC:
                                HardwareCodecFragment codecFragment = new HardwareCodecFragment();
                                navigationFragment.pushFragment(codecFragment, true);
                                break;
                            case MENU_ABOUT:
                                AboutFragment aboutFragment = new AboutFragment();
                                navigationFragment.pushFragment(aboutFragment, true);
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds rows in this order: manual scan, auto rotate, hardware codec if supported, and
     * background play. The power-off, USB and home network rows follow only for the EU_DVBT_WIFI
     * package when not limited to recorded files, and About comes last. Example: a non-iPlug
     * device with isSBMain true and platform ID 350 gets the auto power-off row but no USB row.
     */
    public void prepareToLoad() {
        // populate the list adapter with settings items
        listData.clear();
        // This one flag both decides whether the power-off and USB rows appear and is stored as
        // their enabled state, so any such row that is added is enabled.
        boolean enabled = appDelegate.isSBMain();

        // Manual Channel Setup
        SettingsCell cell_manual_scan = new SettingsCell(getString(BNResourceManager.getString("msg_chm_manual_scan")), "", MENU_MANUAL_SCAN);
        listData.add(cell_manual_scan);

        // Auto Rotate Setup
        SettingsCell autoRotateCell = new SettingsCell(getString(BNResourceManager.getString("caption_auto_rotate")), "", MENU_AUTO_ROTATE);
        listData.add(autoRotateCell);

        if(appDelegate.isHardwareDecoderSupported()){
            SettingsCell cellHWCodec = new SettingsCell(getString(BNResourceManager.getString("caption_hardware_codec")), "", MENU_HARDWARE_CODEC);
            listData.add(cellHWCodec);
        }

        SettingsCell cellBGPlay = new SettingsCell(getString(BNResourceManager.getString("caption_background_play")), "", MENU_BACKGROUND_PLAY);
        listData.add(cellBGPlay);

        if(!appDelegate.isRecordedFileOnly() && Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI) {
            // After Using Power Off
            if(appDelegate.isIplugDevice()) { // iPlug device
                // iPlug devices get only the accessory power-off row, and only when the flag holds
                // and platformId is not 312.
                if(enabled && appDelegate.platformId != 312) {
                    SettingsCell accPowerOffCell = new SettingsCell(getString(BNResourceManager.getString("caption_acc_poweroff")), "", MENU_AUTO_POWEROFF, enabled);
                    listData.add(accPowerOffCell);
                }
            }
            else {
                // Other devices get auto power-off, then USB mode unless the platform ID is 350.
                if(enabled) {
                    SettingsCell autoPowerOffCell = new SettingsCell(getString(BNResourceManager.getString("caption_auto_poweroff")), "", MENU_AUTO_POWEROFF, enabled);
                    listData.add(autoPowerOffCell);

                    // USB Mode Setup
                    if (appDelegate.getPlatformID() != 350) {
                        SettingsCell usbModeCell = new SettingsCell(getString(BNResourceManager.getString("caption_usb_mode")), "", MENU_USB_MODE, enabled);
                        listData.add(usbModeCell);
                    }
                }
            }

            // Home Network Setup
            if(appDelegate.isHomeNetworkModeSupportDevice()) {
                // Home network depends on device support alone, not on the isSBMain flag.
                SettingsCell homeNetworkCell = new SettingsCell(getString(BNResourceManager.getString("msg_ap_title")), "", MENU_HOME_NETWORK_MODE);
                listData.add(homeNetworkCell);
            }
        }

        // About
        SettingsCell aboutCell = new SettingsCell(getString(BNResourceManager.getString("caption_about")), "", MENU_ABOUT);
        // About is added unconditionally and always last.
        listData.add(aboutCell);

        if(listData != null) {
            // Hands the rebuilt rows to the adapter and redraws the list.
            mListAdapter.setArrayList(listData);
            mListAdapter.reloadData();
        }
        mParentActivity.updateDisplay();
    }

    public void onBackPressed() {
        // Back closes settings with RESULT_OK and no EXTRA_RESULT_TYPE, so the caller gets no
        // requested action.
        mParentActivity.setResult(SettingsActivity.RESULT_OK, new Intent());
        mParentActivity.finish();
    }

    private void showPowerOffDialog() {
        final ThemeAlertDialog alertDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
        alertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
        alertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_acc_poweroff")));
        alertDialog.setThemeMessage(getString(BNResourceManager.getString("message_acc_poweroff")));
        alertDialog.setBtn_submitText(getString(BNResourceManager.getString("caption_poweroff")));
        alertDialog.setThemeCancelBtnVisible(true);

        alertDialog.setOKButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the power-off command through the engine, then closes settings with
                // RESULT_CANCELED instead of an action result.
                engine.setRemotePowerOff();
                mParentActivity.setResult(SettingsActivity.RESULT_CANCELED, new Intent());
                mParentActivity.finish();
            }
        });

        alertDialog.setCancelButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog; the settings list stays as it was.
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Settings Cell data
     */
    public final class SettingsCell {
        public String title;
        public String subtitle;
        /**
         * One of the MENU_ constants; selects the click action for this row.
         */
        public int menuId;
        public boolean enabled;

        /**
         * The three-argument form makes an enabled row; manual scan, auto rotate, codec,
         * background play, home network and About use it.
         */
        public SettingsCell(String title, String subtitle, int menuId) {
            this(title, subtitle, menuId, true);
        }

        public SettingsCell(String title, String subtitle, int menuId, boolean enabled) {
            this.title = title;
            this.subtitle = subtitle;
            this.menuId = menuId;
            this.enabled = enabled;
        }
    }

    /**
     * List Adapter Implementation
     *
     */
    public final class DefaultListAdapter extends BNBaseAdapter<SettingsCell> {

        public DefaultListAdapter(Context context, int layout) {
            super(context, layout);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means no recycled row: inflate one and cache its two labels in a
            // ViewHolder on the view's tag, so recycled rows skip the lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(mLayout, parent, false);
                holder = new ViewHolder();

                holder.text = (TextView) convertView.findViewById(BNResourceManager.getId("text_label"));
                holder.subtext = (TextView) convertView.findViewById(BNResourceManager.getId("subtext_label"));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SettingsCell item = getItem(position);
            holder.text.setText(item.title);
            // Both labels follow the row's enabled flag every time, so a recycled view never keeps
            // a previous row's state.
            holder.text.setEnabled(item.enabled);
            holder.subtext.setText(item.subtitle);
            holder.subtext.setEnabled(item.enabled);

            return convertView;
        }
    }
}
