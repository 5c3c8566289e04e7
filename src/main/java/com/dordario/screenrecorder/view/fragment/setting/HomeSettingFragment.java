/*
 * Shows the recording settings screen: it inflates the layout, loads each stored setting into a
 * text label or a switch, and writes a new value back under the same key whenever the user changes
 * one. List settings (resolution, bit rate, frame rate, count-down) open a single-choice dialog
 * built from a string array, with the entry matching the current label preselected. Boolean
 * settings can be changed by tapping either the row or the switch itself, and the isClickLayout
 * flag makes each such change produce one write. init must run after onCreateView, since every
 * view lookup goes through rootView.
 */
package com.dordario.screenrecorder.view.fragment.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.BaseFragment;
import com.dordario.screenrecorder.base.CustomChoiceDialog;
import com.dordario.screenrecorder.base.FileUntil;
import com.dordario.screenrecorder.base.MyApplication;
import com.dordario.screenrecorder.model.tranfer.TranferReloadFile;
import com.dordario.screenrecorder.view.activity.AdviseActivity;
import com.dordario.screenrecorder.view.activity.SettingActivity;
import com.dordario.screenrecorder.view.activity.WebViewActivity;
import com.jallerel.ui.PrivacyDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the setting rows, since setOnClickListener(this) is given this
 * fragment, and as the checked-change listener for five setting switches.
 */
public class HomeSettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private View rootView;
    private Context context;
    TextView tvResolution;
    TextView tvSettingQuality;
    TextView tvFPS;
    Switch swAudio;
    private Switch swSettingRemote;
    private Switch swShake;
    private Switch swNoCloseRemote;
    private Switch swOffPopup;
    FileUntil fileUntil;
    private TextView tvCountDown;
    // Set when a row click toggles a switch, so the switch callback does not write the value again
    boolean isClickLayout = false;
    /**
     * Map keys used by getAllStorageLocations; the secondary-storage key gets a numeric suffix for
     * every path after the first.
     */
    final String SD_CARD = "sdCard";
    final String EXTERNAL_SD_CARD = "externalSdCard";
    /**
     * Name of the environment variable read for secondary storage paths, which are split on ':'
     * below.
     */
    final String ENV_SECONDARY_STORAGE = "SECONDARY_STORAGE";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container's context is kept for FileUntil, the choice dialogs and starting
        // activities.
        this.context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        return rootView;
    }

    @Override
    protected void init() {
        if (MyApplication.mSdk.isAdOpen()) {
            rootView.findViewById(R.id.settings_head).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.settings_head).setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.setting_resolution).setOnClickListener(this);
        tvResolution = rootView.findViewById(R.id.tvSettingResolution);

        rootView.findViewById(R.id.setting_quality).setOnClickListener(this);
        tvSettingQuality = rootView.findViewById(R.id.tvSettingQuality);

        rootView.findViewById(R.id.settings_fps).setOnClickListener(this);
        tvFPS = rootView.findViewById(R.id.tvSettingFPS);

        rootView.findViewById(R.id.setting_audio).setOnClickListener(this);
        swAudio = rootView.findViewById(R.id.swAudio);
        swAudio.setOnCheckedChangeListener(this);

        rootView.findViewById(R.id.lnHideRecordSettingRemote).setOnClickListener(this);
        swSettingRemote = rootView.findViewById(R.id.swHideRecordSettingRemote);

        rootView.findViewById(R.id.lnShakePhoneSettingRemote).setOnClickListener(this);
        swShake = rootView.findViewById(R.id.swSettingShake);

        rootView.findViewById(R.id.lnNoCloseSettingRemote).setOnClickListener(this);
        swNoCloseRemote = rootView.findViewById(R.id.swNoCloseSettingRemote);

        rootView.findViewById(R.id.lnOffPopUpAfterSettingRemote).setOnClickListener(this);
        swOffPopup = rootView.findViewById(R.id.swOffPopUpAfterSettingRemote);

        rootView.findViewById(R.id.lnCountDownSettingRemote).setOnClickListener(this);
        tvCountDown = rootView.findViewById(R.id.tvCountDownSettingRemote);

        // These listeners are attached before fillDataInFile sets the switch states, so loading
        // fires onCheckedChanged for each switch whose state changes, and that callback writes the
        // value just read back under its own key, leaving it unchanged.
        swSettingRemote.setOnCheckedChangeListener(this);
        swShake.setOnCheckedChangeListener(this);
        swNoCloseRemote.setOnCheckedChangeListener(this);
        swOffPopup.setOnCheckedChangeListener(this);

        rootView.findViewById(R.id.settingUser).setOnClickListener(this);
        rootView.findViewById(R.id.settingPrivacy).setOnClickListener(this);
        rootView.findViewById(R.id.settingFeed).setOnClickListener(this);
        rootView.findViewById(R.id.settingIcp).setOnClickListener(this);
        View settingPersonView = rootView.findViewById(R.id.settingPerson);
        if (MyApplication.mSdk.getChannel().equals("huawei")) {
            settingPersonView.setVisibility(View.GONE);
        }
        Switch swPersonal = rootView.findViewById(R.id.btn_switch);
        // The stored state is applied before the listener is attached, so loading it does not call
        // setPersonal.
        swPersonal.setChecked(MyApplication.mSdk.getPersonal());
        swPersonal.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Setting the state the switch already has does not fire the listener again, so this
            // cannot recurse; the change is persisted through mSdk.setPersonal.
            swPersonal.setChecked(isChecked);
            MyApplication.mSdk.setPersonal(isChecked);
        });
        // fileUntil must exist before fillDataInFile runs, because the setChecked calls there
        // trigger onCheckedChanged, which writes through fileUntil.
        fileUntil = new FileUntil(context);
        fillDataInFile();

        // Called only for its log output; the returned map is discarded.
        getAllStorageLocations();
    }

    /**
     * Text settings are shown exactly as stored, so onClick can later find the current choice by
     * comparing the label with the dialog array entries.
     */
    private void fillDataInFile() {
        tvResolution.setText(fileUntil.readFileString("setting_resolution"));
        tvSettingQuality.setText(fileUntil.readFileString("setting_bit_rate"));
        tvFPS.setText(fileUntil.readFileString("setting_fps"));
        swAudio.setChecked(fileUntil.readFileBoolean("setting_enable_audio"));
        String countDown = fileUntil.readFileString("setting_count_down");
        swSettingRemote.setChecked(fileUntil.readFileBoolean("setting_hide_window"));
        swShake.setChecked(fileUntil.readFileBoolean("setting_can_shake"));
        swNoCloseRemote.setChecked(fileUntil.readFileBoolean("setting_noclose_remote"));
        swOffPopup.setChecked(fileUntil.readFileBoolean("setting_no_popup_when_capture"));
        // An empty stored count-down is replaced by the 3-second string and persisted, so later
        // reads and the count-down dialog see a concrete value.
        if (countDown.equals("")) {
            tvCountDown.setText(getString(R.string.time_3s));
            fileUntil.writeFileString("setting_count_down",getString(R.string.time_3s));
        }
        else {
            tvCountDown.setText(countDown);
        }
    }

    @Override
    public void onClick(View view) {
        // Each case opens a choice dialog, flips a boolean setting, or starts another screen.
        switch (view.getId()) {
            case R.id.setting_resolution:
                String[] lstItem = getResources().getStringArray(R.array.dialog_resolution_data);
                // Index 0 is preselected when the label equals no array entry, for example when
                // the stored resolution is empty; otherwise the first exact text match wins.
                int defaultItemResolution = 0;
                for (int i = 0; i < lstItem.length; i++) {
                    Log.d("&&&", "onClick: __" + lstItem[i] + "___");
                    if (lstItem[i].equals(tvResolution.getText().toString())) {
                        defaultItemResolution = i;
                        break;
                    }
                }
                CustomChoiceDialog.Builder builderDialog = new CustomChoiceDialog.Builder(context);
                builderDialog.setTitle(getString(R.string.resolution));
                builderDialog.setItems(lstItem, defaultItemResolution);
                // A selection stores the chosen array entry and updates the label, so the next
                // opening of this dialog preselects it.
                builderDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        String item = lstItem[position];
                        fileUntil.writeFileString("setting_resolution", item);
                        tvResolution.setText(item);
                    }
                });
                builderDialog.create().show();
                break;
            case R.id.setting_quality:
                // Same lookup-and-store pattern as resolution, using the quality array and the
                // setting_bit_rate key.
                String[] lstItemChatLuong = getResources().getStringArray(R.array.dialog_video_quality_data);
                int defaultItem = 0;
                for (int i = 0; i < lstItemChatLuong.length; i++) {
                    if (lstItemChatLuong[i].equals(tvSettingQuality.getText().toString())) {
                        defaultItem = i;
                        break;
                    }
                }
                CustomChoiceDialog.Builder builderChatLuong = new CustomChoiceDialog.Builder(context);
                builderChatLuong.setTitle(getString(R.string.video_quality));
                builderChatLuong.setItems(lstItemChatLuong, defaultItem);
                builderChatLuong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        String item = lstItemChatLuong[position];
                        fileUntil.writeFileString("setting_bit_rate", item);
                        tvSettingQuality.setText(item);
                    }
                });
                builderChatLuong.create().show();
                break;
            case R.id.settings_fps:
                // Same pattern again for frame rate, stored under setting_fps.
                String[] lstItemFPS = getResources().getStringArray(R.array.dialog_fps_data);
                int defaultItemFPS = 0;
                for (int i = 0; i < lstItemFPS.length; i++) {
                    if (lstItemFPS[i].equals(tvFPS.getText().toString())) {
                        defaultItemFPS = i;
                        break;
                    }
                }
                CustomChoiceDialog.Builder builderFPS = new CustomChoiceDialog.Builder(context);
                builderFPS.setTitle(getString(R.string.fps));
                builderFPS.setItems(lstItemFPS, defaultItemFPS);
                builderFPS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        String item = lstItemFPS[position];
                        fileUntil.writeFileString("setting_fps", item);
                        tvFPS.setText(item);
                    }
                });
                builderFPS.create().show();
                break;
            case R.id.setting_audio:
                // The flag is raised before setChecked because flipping the switch calls
                // onCheckedChanged synchronously; that callback then skips its own write and
                // clears the flag, leaving the explicit write below as the only one. The switch is
                // always set to the opposite of its current state, so the callback always fires
                // and the flag does not stay set.
                isClickLayout = true;
                if (swAudio.isChecked()) {
                    swAudio.setChecked(false);
                    fileUntil.writeFileBoolean("setting_enable_audio", false);
                } else {
                    swAudio.setChecked(true);
                    fileUntil.writeFileBoolean("setting_enable_audio", true);
                }
                break;
            case R.id.lnCountDownSettingRemote:
                String[] listItem = getResources().getStringArray(R.array.dialog_count_down_data);
                // Unlike the other dialogs, an unmatched label preselects index 1 here;
                // fillDataInFile normally ensures the label holds either the stored value or the
                // 3-second default.
                int countDownItem = 1;

                for (int i = 0; i < listItem.length; i++) {
                    if (listItem[i].equals(tvCountDown.getText().toString())) {
                        countDownItem = i;
                        break;
                    }
                }
                CustomChoiceDialog.Builder builderCountDown = new CustomChoiceDialog.Builder(context);
                builderCountDown.setTitle(getString(R.string.count_down));
                builderCountDown.setItems(listItem, countDownItem);
                builderCountDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        String item = listItem[position];
                        fileUntil.writeFileString("setting_count_down", item);
                        tvCountDown.setText(item);
                    }
                });
                builderCountDown.create().show();

                break;
            case R.id.lnHideRecordSettingRemote:
                // Same flag handling as the audio row: raise the flag, flip the switch, then write
                // the new value once.
                isClickLayout = true;
                if (swSettingRemote.isChecked()) {
                    swSettingRemote.setChecked(false);
                    fileUntil.writeFileBoolean("setting_hide_window", false);
                } else {
                    swSettingRemote.setChecked(true);
                    fileUntil.writeFileBoolean("setting_hide_window", true);
                }
                break;
            case R.id.lnShakePhoneSettingRemote:
                // Same flag handling, for the shake setting.
                isClickLayout = true;
                if (swShake.isChecked()) {
                    swShake.setChecked(false);
                    fileUntil.writeFileBoolean("setting_can_shake", false);
                } else {
                    swShake.setChecked(true);
                    fileUntil.writeFileBoolean("setting_can_shake", true);
                }
                break;
            case R.id.lnNoCloseSettingRemote:
                // Same flag handling, for the setting_noclose_remote key.
                isClickLayout = true;
                if (swNoCloseRemote.isChecked()) {
                    swNoCloseRemote.setChecked(false);
                    fileUntil.writeFileBoolean("setting_noclose_remote", false);
                } else {
                    swNoCloseRemote.setChecked(true);
                    fileUntil.writeFileBoolean("setting_noclose_remote", true);
                }
                break;
            case R.id.lnOffPopUpAfterSettingRemote:
                // Same flag handling, for the setting_no_popup_when_capture key.
                isClickLayout = true;
                if (swOffPopup.isChecked()) {
                    swOffPopup.setChecked(false);
                    fileUntil.writeFileBoolean("setting_no_popup_when_capture", false);
                } else {
                    swOffPopup.setChecked(true);
                    fileUntil.writeFileBoolean("setting_no_popup_when_capture", true);
                }
                break;
            case R.id.settingUser:{
                Intent intent = new Intent(context, SettingActivity.class);
                context.startActivity(intent);
                break;
            }
            case R.id.settingPrivacy:

                // Opens the user agreement in WebViewActivity, passing the page title and the URL
                // from PrivacyDialog as extras.
                Intent intentPrivacy = new Intent(context, WebViewActivity.class);
                intentPrivacy.putExtra("title", "用户协议");
                intentPrivacy.putExtra("url", PrivacyDialog.getUserUrl());
                context.startActivity(intentPrivacy);
                break;
            case R.id.settingIcp:
                // The ICP row is handled entirely by the SDK, which receives the fragment's
                // context.
                MyApplication.mSdk.goToIcp(context);
                break;
            case R.id.settingFeed:

                Intent intent = new Intent(context, AdviseActivity.class);
                context.startActivity(intent);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // After a direct tap on a switch the flag is false, so the new state is written here.
        // After a row click the flag is true, the write is skipped because onClick already wrote
        // the value, and the flag is cleared so the next direct tap is stored again.
        switch (compoundButton.getId()) {
            case R.id.swAudio:
                if (!isClickLayout)
                    fileUntil.writeFileBoolean("setting_enable_audio", checked);
                isClickLayout = false;
                break;
            case R.id.swHideRecordSettingRemote:
                if (!isClickLayout)
                    fileUntil.writeFileBoolean("setting_hide_window", checked);
                isClickLayout = false;
                break;
            case R.id.swSettingShake:
                if (!isClickLayout)
                    fileUntil.writeFileBoolean("setting_can_shake", checked);
                isClickLayout = false;
                break;
            case R.id.swNoCloseSettingRemote:
                if (!isClickLayout)
                    fileUntil.writeFileBoolean("setting_noclose_remote", checked);
                isClickLayout = false;
                break;
            case R.id.swOffPopUpAfterSettingRemote:
                if (!isClickLayout)
                    fileUntil.writeFileBoolean("setting_no_popup_when_capture", checked);
                isClickLayout = false;
                break;
        }
    }

    /**
     * Receives sticky TranferReloadFile events on the main thread; the body is empty, so a
     * delivered event has no effect here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void checkReloadFile(TranferReloadFile tranferReloadFile) {

    }

    /**
     * 获取内置SD卡和外置SD卡的路径
     *
     * @return 路径集合map
     */
    public Map<String, File> getAllStorageLocations() {
        // Keys are sdCard for the primary external storage, then one entry per SECONDARY_STORAGE
        // path. For example "/mnt/a:/mnt/b" gives externalSdCard for /mnt/a and externalSdCard_1
        // for /mnt/b; for the first key the format string is empty and String.format ignores the
        // unused index.
        Map<String, File> map = new HashMap<>(10);
        // The app-specific directories are only counted for the log line and are not added to the
        // map.
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        Log.d("asfaf", "getAllStorageLocations: " + dirs.length);
        map.put(SD_CARD, Environment.getExternalStorageDirectory());
        String secondaryStorage = System.getenv(ENV_SECONDARY_STORAGE);
        // If the variable is unset or empty, the map holds only the sdCard entry.
        if (!TextUtils.isEmpty(secondaryStorage)) {
            final String[] storages = secondaryStorage.split(":");
            for (int i = 0; i < storages.length; i++) {
                String storage = storages[i];
                map.put(EXTERNAL_SD_CARD + String.format((i == 0) ? "" : "_%d", i), new File(storage));
            }
        }

        // Free space is measured on the primary storage only: available blocks times block size
        // gives bytes, computed in long. Dividing by 1024³ logs gibibytes, e.g. 655,360 blocks of
        // 4096 bytes is 2,684,354,560 bytes, logged as 2.5.
        StatFs stat = new StatFs(map.get(SD_CARD).getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();

        Log.d("asfaf", "getstore: " + availableBlocks * blockSize / 1.073741824E09);
        return map;
    }
}
