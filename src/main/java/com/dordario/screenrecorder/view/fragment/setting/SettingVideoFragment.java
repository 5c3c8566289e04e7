/*
 * Binds a video settings page: three list choices shown as text and one on/off switch, each stored
 * through FileUntil under its own key. init finds the views, registers this fragment as listener,
 * and loads stored values with fillDataInFile. It then calls getAllStorageLocations, which builds
 * a map of storage roots and logs free space. init reads rootView and context, so onCreateView
 * must run first. Each list row opens a BaseDialogRadiobox over a string array, and the chosen
 * entry is written and shown as that row's text. The switch row sets isClickLayout before flipping
 * swGhiAm so that onCheckedChanged skips its write and one tap stores setting_ghi_am once.
 */
package com.dordario.screenrecorder.view.fragment.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.BaseDialogRadiobox;
import com.dordario.screenrecorder.base.BaseFragment;
import com.dordario.screenrecorder.base.FileUntil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SettingVideoFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    Context context;
    View rootView;

    RelativeLayout layoutDoPhanGiai, layoutChatLuong, layoutFPS, layoutGhiAm;
    TextView tvDoPhanGiai, tvChatLuong, tvFPS;
    Switch swGhiAm;
    FileUntil fileUntil;
    /**
     * A tap on the lnGhiAmSettingVideo row raises this before it flips swGhiAm, and
     * onCheckedChanged clears it after skipping its write.
     */
    boolean isClickLayout = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container must be non-null, because the context is read from it.
        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_pager_setting_video, container, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lnDoPhanGiaiSettingVideo) {
            final String lstItem[] = getResources().getStringArray(R.array.dialog_cai_dat_do_phan_giai);
            // idx starts at 0, the first entry, and becomes the position of the entry equal to the
            // shown text; for example, text matching the second entry gives 1, while text that
            // matches nothing leaves 0.
            int idx = 0;
            for (int i = 0; i < lstItem.length; i++) {
                Log.d("&&&", "onClick: __" + lstItem[i] + "___");
                if (lstItem[i].equals(tvDoPhanGiai.getText().toString())) {
                    idx = i;
                    break;
                }
            }

            BaseDialogRadiobox baseDialogRadiobox = new BaseDialogRadiobox(context, getString(R.string.do_phan_giai), lstItem, idx) {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // which indexes lstItem; the pick is saved under setting_do_phan_giai and
                    // shown, so the next opening selects it again through the text match above.
                    String itemDoPhanGiai = lstItem[which];
                    fileUntil.writeFileString("setting_do_phan_giai", itemDoPhanGiai);
                    tvDoPhanGiai.setText(itemDoPhanGiai);
                    dialogInterface.dismiss();
                }
            };
            baseDialogRadiobox.show();
        } else if (id == R.id.lnChatLuongSettingVideo) {

            // This row uses the same lookup-and-pick flow as the first row, but on the
            // dialog_cai_dat_chat_luong_video array and the setting_chat_luong key.
            final String lstItemChatLuong[] = getResources().getStringArray(R.array.dialog_cai_dat_chat_luong_video);
            int idx = 0;
            for (int i = 0; i < lstItemChatLuong.length; i++) {
                if (lstItemChatLuong[i].equals(tvChatLuong.getText().toString())) {
                    idx = i;
                    break;
                }
            }

            BaseDialogRadiobox baseDialogRadiobox = new BaseDialogRadiobox(context, getString(R.string.chat_luong), lstItemChatLuong, idx) {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    String itemChatLuong = lstItemChatLuong[which];
                    Log.d("@@@", "onClick:1 " + itemChatLuong);
                    fileUntil.writeFileString("setting_chat_luong", itemChatLuong);
                    tvChatLuong.setText(itemChatLuong);
                    dialogInterface.dismiss();
                }
            };
            baseDialogRadiobox.show();
        } else {
            // Only the FPS and lnGhiAmSettingVideo rows are handled here; any other id falls
            // through and does nothing.
            switch (v.getId()) {
                case R.id.lnFPSSettingVideo:

                    final String lstItemFPS[] = getResources().getStringArray(R.array.dialog_cai_dat_fps);
                    int idx = 0;
                    for (int i = 0; i < lstItemFPS.length; i++) {
                        if (lstItemFPS[i].equals(tvFPS.getText().toString())) {
                            idx = i;
                            break;
                        }
                    }

                    BaseDialogRadiobox bsFPS = new BaseDialogRadiobox(context, getString(R.string.fps), lstItemFPS, idx) {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            String fps = lstItemFPS[which];
                            Log.d("@@@", "onClick:2 " + fps);
                            fileUntil.writeFileString("setting_fps", fps);
                            tvFPS.setText(fps);
                            dialogInterface.dismiss();
                        }
                    };
                    bsFPS.show();
                    break;
                case R.id.lnGhiAmSettingVideo:
                    // swGhiAm.setChecked below fires onCheckedChanged synchronously; the flag
                    // makes that call skip its write, so the explicit writeFileBoolean on the next
                    // line stores the new value exactly once.
                    isClickLayout = true;
                    if (swGhiAm.isChecked()) {
                        swGhiAm.setChecked(false);
                        fileUntil.writeFileBoolean("setting_ghi_am", false);
                    } else {
                        swGhiAm.setChecked(true);
                        fileUntil.writeFileBoolean("setting_ghi_am", true);
                    }
                    break;
            }
        }
    }

    /**
     * Writes setting_ghi_am only for direct toggles of the switch; after a row tap the flag is
     * set, so the write is skipped and the flag is cleared.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.swGhiAmSettingVideo) {
            if (!isClickLayout) {
                fileUntil.writeFileBoolean("setting_ghi_am", isChecked);
            }
            isClickLayout = false;
        }
    }

    @Override
    protected void init() {
        layoutDoPhanGiai = rootView.findViewById(R.id.lnDoPhanGiaiSettingVideo);
        tvDoPhanGiai = rootView.findViewById(R.id.tvDoPhanGiaiSettingVideo);
        layoutChatLuong = rootView.findViewById(R.id.lnChatLuongSettingVideo);
        tvChatLuong = rootView.findViewById(R.id.tvChatLuongSettingVideo);
        layoutFPS = rootView.findViewById(R.id.lnFPSSettingVideo);
        tvFPS = rootView.findViewById(R.id.tvFPSSettingVideo);
        layoutGhiAm = rootView.findViewById(R.id.lnGhiAmSettingVideo);
        swGhiAm = rootView.findViewById(R.id.swGhiAmSettingVideo);

        layoutDoPhanGiai.setOnClickListener(this);
        layoutChatLuong.setOnClickListener(this);
        layoutFPS.setOnClickListener(this);
        layoutGhiAm.setOnClickListener(this);
        swGhiAm.setOnCheckedChangeListener(this);

        fileUntil = new FileUntil(context);

        Log.d("#####$", "init: ");
        // fillDataInFile runs after the check listener is attached, so if the stored
        // setting_ghi_am differs from the switch's current state, onCheckedChanged fires with the
        // flag false and writes that same value back.
        fillDataInFile();

        getAllStorageLocations();
    }

    private void fillDataInFile() {
        String doPhanGiai = fileUntil.readFileString("setting_do_phan_giai");
        String chatLuong = fileUntil.readFileString("setting_chat_luong");
        String fps = fileUntil.readFileString("setting_fps");
        fileUntil.readFileString("setting_vi_tri_luu");
        // readFileBoolean yields a Boolean object here, and it is unboxed into ghiAm, so a null
        // result would throw NullPointerException.
        boolean ghiAm = fileUntil.readFileBoolean("setting_ghi_am");
        fileUntil.readFileBoolean("setting_dao_nguoc_mau").booleanValue();

        Log.d("#####$", "fillDataInFile: " + doPhanGiai + "_" + chatLuong + "_" + fps + "_" + ghiAm);

        // Stored strings are shown as read, and no default is substituted when one is empty.
        tvDoPhanGiai.setText(doPhanGiai);
        tvChatLuong.setText(chatLuong);
        tvFPS.setText(fps);
        swGhiAm.setChecked(ghiAm);
    }

    /**
     * Collects the primary external storage and any secondary storages listed
     * in the SECONDARY_STORAGE environment variable, and logs the free space
     * of the primary storage in gigabytes.
     *
     * @return storage roots keyed by "sdCard" and "externalSdCard[_n]"
     */
    final String SD_CARD = "sdCard";
    final String EXTERNAL_SD_CARD = "externalSdCard";
    final String ENV_SECONDARY_STORAGE = "SECONDARY_STORAGE";
    public Map<String, File> getAllStorageLocations() {
        Map<String, File> map = new HashMap<String, File>(10);
        // Only the number of these per-volume app directories is logged; they are not put into the
        // map.
        File[] dirs=ContextCompat.getExternalFilesDirs(context,null);
        Log.d("asfaf", "getAllStorageLocations: "+dirs.length);

        // Key sdCard always holds the primary external storage root, and the free-space check
        // below measures this path.
        map.put(SD_CARD, Environment.getExternalStorageDirectory());

        // All Secondary SD-CARDs separated by ":"
        final String rawSecondaryStoragesStr = System.getenv(ENV_SECONDARY_STORAGE);
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr))
        {
            final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(":");
            for (int secondaryCard =0; secondaryCard< rawSecondaryStorages.length; secondaryCard++)
            {
                String path = rawSecondaryStorages[secondaryCard];
                // The first secondary path gets the bare key and later ones get a numeric suffix;
                // for example, SECONDARY_STORAGE "/a:/b:/c" yields externalSdCard=/a,
                // externalSdCard_1=/b and externalSdCard_2=/c.
                map.put(EXTERNAL_SD_CARD + String.format(secondaryCard == 0 ? "" : "_%d", secondaryCard), new File(path));
            }
        }

        StatFs stat = new StatFs(map.get(SD_CARD).getPath());
        // Available bytes are free blocks times block size, multiplied as longs before conversion
        // to double; for example, 2,097,152 blocks of 4,096 bytes give 8,589,934,592 bytes, which
        // the next step turns into 8.0.
        double sdAvailSize = stat.getAvailableBlocksLong()
                * stat.getBlockSizeLong();
        // One binary gigabyte equals 1,073,741,824 bytes.
        double gigaAvailable = sdAvailSize / 1073741824;
        Log.d("asfaf", "getstore: "+gigaAvailable);
        return map;
    }
}
