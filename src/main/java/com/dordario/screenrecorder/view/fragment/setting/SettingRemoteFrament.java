/*
 * Binds four on/off switches and one countdown choice on fragment_pager_setting_remote to values
 * kept through FileUntil under fixed keys. init looks up the views, registers this fragment as
 * click and check listener, and then loads stored values with fillDataInFile; it reads rootView,
 * so onCreateView must run first. A switch setting can change in two ways. Tapping its row is
 * handled by onClick, which flips the switch and writes the new value. Toggling the switch itself
 * is handled by onCheckedChanged, which writes it. The shared isClickLayout flag makes a row tap
 * write its key once rather than twice.
 */
package com.dordario.screenrecorder.view.fragment.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.BaseDialogRadiobox;
import com.dordario.screenrecorder.base.BaseFragment;
import com.dordario.screenrecorder.base.FileUntil;

public class SettingRemoteFrament extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private Context context;
    private View rootView;
    private RelativeLayout layoutAnCuaSoGhiLai;
    private Switch swAnCuaSo;
    private RelativeLayout layoutLacDienThoai;
    private Switch swLacDienThoai;
    private RelativeLayout layoutKhongDongUd;
    private Switch swKhongDongUd;
    private RelativeLayout layoutTatDeXuat;
    private Switch swTatDeXuat;
    /**
     * onClick sets this just before it flips a switch; onCheckedChanged skips its own write while
     * the flag is set and then clears it.
     */
    boolean isClickLayout = false;
    private RelativeLayout layoutDemNguoc;
    private TextView tvDemNguoc;
    private final int REQUEST_WRITE_SETTING = 1090;

    FileUntil fileUntil;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container must be non-null, because the context is read from it.
        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_pager_setting_remote, container, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lnHideRecordSettingRemote:
                // setChecked below changes the state, so the check listener runs synchronously
                // inside that call; the flag makes it skip writing and reset itself, which leaves
                // the write on the following line as the only one.
                isClickLayout = true;
                if (swAnCuaSo.isChecked()) {
                    swAnCuaSo.setChecked(false);
                    fileUntil.writeFileBoolean("setting_an_cua_so", false);
                } else {
                    swAnCuaSo.setChecked(true);
                    fileUntil.writeFileBoolean("setting_an_cua_so", true);
                }
                break;

            case R.id.lnShakePhoneSettingRemote:
                isClickLayout = true;
                if (swLacDienThoai.isChecked()) {
                    swLacDienThoai.setChecked(false);
                    fileUntil.writeFileBoolean("setting_lac_dien_thoai", false);
                } else {
                    swLacDienThoai.setChecked(true);
                    fileUntil.writeFileBoolean("setting_lac_dien_thoai", true);
                }
                break;

            case R.id.lnNoCloseSettingRemote:
                isClickLayout = true;
                if (swKhongDongUd.isChecked()) {
                    swKhongDongUd.setChecked(false);
                    fileUntil.writeFileBoolean("setting_khong_dong_ud", false);
                } else {
                    swKhongDongUd.setChecked(true);
                    fileUntil.writeFileBoolean("setting_khong_dong_ud", true);
                }
                break;

            case R.id.lnOffPopUpAfterSettingRemote:
                isClickLayout = true;
                if (swTatDeXuat.isChecked()) {
                    swTatDeXuat.setChecked(false);
                    fileUntil.writeFileBoolean("setting_tat_de_xuat", false);
                } else {
                    swTatDeXuat.setChecked(true);
                    fileUntil.writeFileBoolean("setting_tat_de_xuat", true);
                }
                break;

            case R.id.lnCountDownSettingRemote:
                // idx becomes the position of the entry equal to the shown text, and the dialog
                // receives it with the list; for example, text equal to the third entry gives 2,
                // and text that matches nothing leaves idx at 1.
                final String listItem[] = getResources().getStringArray(R.array.dialog_cai_dat_dem_nguoc);
                int idx = 1;
                for (int i = 0; i < listItem.length; i++) {
                    if (listItem[i].equals(tvDemNguoc.getText().toString())) {
                        idx = i;
                        break;
                    }
                }

                BaseDialogRadiobox baseDialogRadiobox = new BaseDialogRadiobox(context, getString(R.string.dem_nguoc), listItem, idx) {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // which is the tapped position in listItem; the chosen text is both stored
                        // under setting_dem_nguoc and shown, so the next opening of the dialog
                        // finds it again through the text match above.
                        String choose = listItem[which];
                        fileUntil.writeFileString("setting_dem_nguoc", choose);
                        tvDemNguoc.setText(choose);
                        dialogInterface.dismiss();
                    }
                };
                baseDialogRadiobox.show();
                break;
        }
    }

    @Override
    protected void init() {
        layoutAnCuaSoGhiLai = rootView.findViewById(R.id.lnHideRecordSettingRemote);
        swAnCuaSo = rootView.findViewById(R.id.swHideRecordSettingRemote);
        layoutLacDienThoai = rootView.findViewById(R.id.lnShakePhoneSettingRemote);
        swLacDienThoai = rootView.findViewById(R.id.swShakePhoneSettingRemote);
        layoutKhongDongUd = rootView.findViewById(R.id.lnNoCloseSettingRemote);
        swKhongDongUd = rootView.findViewById(R.id.swNoCloseSettingRemote);
        layoutTatDeXuat = rootView.findViewById(R.id.lnOffPopUpAfterSettingRemote);
        swTatDeXuat = rootView.findViewById(R.id.swOffPopUpAfterSettingRemote);
        layoutDemNguoc = rootView.findViewById(R.id.lnCountDownSettingRemote);
        tvDemNguoc = rootView.findViewById(R.id.tvCountDownSettingRemote);

        layoutAnCuaSoGhiLai.setOnClickListener(this);
        layoutLacDienThoai.setOnClickListener(this);
        layoutKhongDongUd.setOnClickListener(this);

        layoutTatDeXuat.setOnClickListener(this);
        layoutDemNguoc.setOnClickListener(this);

        swAnCuaSo.setOnCheckedChangeListener(this);
        swLacDienThoai.setOnCheckedChangeListener(this);
        swKhongDongUd.setOnCheckedChangeListener(this);
        swTatDeXuat.setOnCheckedChangeListener(this);

        // fillDataInFile runs after the check listeners are attached. Any switch whose stored
        // value differs from its current state therefore fires onCheckedChanged with isClickLayout
        // false, and that call writes the same value back.
        fileUntil = new FileUntil(context);
        fillDataInFile();
    }

    /**
     * Reads all five keys first and only then applies them to the views.
     */
    private void fillDataInFile() {
        boolean settingAnCuaSo = fileUntil.readFileBoolean("setting_an_cua_so");
        boolean settingLacDienThoai = fileUntil.readFileBoolean("setting_lac_dien_thoai");
        boolean settingKhongDongUd = fileUntil.readFileBoolean("setting_khong_dong_ud");
        boolean settingTatDeXuat = fileUntil.readFileBoolean("setting_tat_de_xuat");
        String settingDemNguoc = fileUntil.readFileString("setting_dem_nguoc");

        swAnCuaSo.setChecked(settingAnCuaSo);
        swLacDienThoai.setChecked(settingLacDienThoai);
        swKhongDongUd.setChecked(settingKhongDongUd);
        swTatDeXuat.setChecked(settingTatDeXuat);

        // An empty stored countdown is replaced by R.string.dNguoc_3s, which is both shown and
        // written back, so later reads and the dialog's text match find a real entry.
        if (settingDemNguoc.equals("")) {
            tvDemNguoc.setText(getString(R.string.dNguoc_3s));
            fileUntil.writeFileString("setting_dem_nguoc", getString(R.string.dNguoc_3s));
        } else {
            tvDemNguoc.setText(settingDemNguoc);
        }
    }

    /**
     * Handles direct toggles of the four switches; each case writes isChecked only when the change
     * did not come from a row tap, and every case clears isClickLayout afterwards so the next
     * direct toggle is stored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.swHideRecordSettingRemote:
                if (!isClickLayout) {
                    fileUntil.writeFileBoolean("setting_an_cua_so", isChecked);
                }
                isClickLayout = false;
                break;
            case R.id.swShakePhoneSettingRemote:
                if (!isClickLayout) {
                    fileUntil.writeFileBoolean("setting_lac_dien_thoai", isChecked);
                }
                isClickLayout = false;
                break;
            case R.id.swNoCloseSettingRemote:
                if (!isClickLayout) {
                    fileUntil.writeFileBoolean("setting_khong_dong_ud", isChecked);
                }
                isClickLayout = false;
                break;
            case R.id.swOffPopUpAfterSettingRemote:
                if (!isClickLayout) {
                    fileUntil.writeFileBoolean("setting_tat_de_xuat", isChecked);
                }
                isClickLayout = false;
                break;
        }
    }
}
