/*
 * Hosts the app's four main tabs (recorder, video library, image library, settings) in one
 * fragment container and switches them with a bottom radio group. Each radio button id is the key
 * of its fragment in a sparse array. Switching hides the current fragment and adds or shows the
 * target, so visited tabs keep their state. The activity also starts MyService when it is not
 * running and posts a sticky overlay-widget event on resume. Its EventBus subscriber methods open
 * the video library tab or close the activity, and permission results reach it through the
 * SuccessPermission callback.
 */
package com.dordario.screenrecorder.view.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.BaseActivity;
import com.dordario.screenrecorder.base.FileUntil;
import com.dordario.screenrecorder.base.MyApplication;
import com.dordario.screenrecorder.model.tranfer.TranferCloseApp;
import com.dordario.screenrecorder.model.tranfer.TranferShowFragmentEdit;
import com.dordario.screenrecorder.model.tranfer.TranferShowWidget;
import com.dordario.screenrecorder.service.MyService;
import com.dordario.screenrecorder.view.RecorderFragment;
import com.dordario.screenrecorder.view.fragment.LibraryImageFragment;
import com.dordario.screenrecorder.view.fragment.library_video.HomeLibraryVideoFragment;
import com.dordario.screenrecorder.view.fragment.setting.HomeSettingFragment;
import com.jallerel.mysdk.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements BaseActivity.SuccessPermission {

    public static final String TYPE_EDIT_FM = "Edit";
    private static final int INDEX_FRAGMENT_LIB_VIDEO = 0;
    private static final int INDEX_FRAGMENT_LIB_IMAGE = 1;
    private static final int INDEX_FRAGMENT_EDIT = 2;

    private SparseArray<Fragment> mFragmentSparseArray;
    RadioGroup rg_main;
    Fragment currentFragment;
    FileUntil fileUntil;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState stops FragmentManager from restoring
        // fragments from an earlier instance, so initFragment can add a fresh home fragment
        // without duplicating a restored one.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        init();
        // Resets the settings-tab counter on every launch; showFragment then raises it each time
        // the settings tab is shown, so the stored value counts openings in the current session.
        fileUntil.saveInt("open_setting_time",0);
        MyApplication.application.showNewInterAd(this);
    }

    @Override
    protected void init() {
        // Registers this activity to receive requestSuccess callbacks for permission requests.
        setSuccessPermistion(this);
        // Must be created before isFirstOpen and before onCreate's saveInt call, both of which
        // read or write through it.
        fileUntil = new FileUntil(this);
        // "first_open" reads as true when it has never been written, so the defaults are written
        // only on the first launch, after which the flag is stored as false.
        if(isFirstOpen()){
            setHasOpened();
            settingDefault();
        }

        // Must run before the intent check below, because showFragment uses rg_main and the
        // fragment array that this sets up.
        initFragment();

        if(getIntent()!=null){
            if (getIntent().getAction() != null) {
                // An intent carrying the "Edit" action opens the video library tab (rb_works)
                // instead of the recorder tab.
                if (getIntent().getAction().equals(TYPE_EDIT_FM)) {
                    showFragment(R.id.rb_works);
                }
            }
        }

        if (!checkMyServiceIsRunning()) {
            startService(new Intent(this, MyService.class));
            Log.e("svclog", "startService");
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void initFragment(){
        // init Fragment and FragmentManager
        mFragmentSparseArray = new SparseArray<>();
        // Keys are the radio button ids, so the checkedId the radio group reports looks up its
        // fragment directly.
        mFragmentSparseArray.append(R.id.rb_home,new RecorderFragment(this));
        mFragmentSparseArray.append(R.id.rb_works,new HomeLibraryVideoFragment());
        mFragmentSparseArray.append(R.id.rb_edit,new LibraryImageFragment());
        mFragmentSparseArray.append(R.id.rb_setting,new HomeSettingFragment());
        // Starts as the home fragment, matching the one added to the container below, so the first
        // switch has a fragment to hide.
        currentFragment = mFragmentSparseArray.get(R.id.rb_home);
        rg_main = findViewById(R.id.rg_main);
        rg_main.setOnCheckedChangeListener((group, checkedId) -> {
            showFragment(checkedId);
        });

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, mFragmentSparseArray.get(R.id.rb_home))
                .commit();
    }

    private void showFragment(int checkedId) {
        // Checks the button so the radio group stays in sync when the switch comes from code, such
        // as an intent or an event.
        rg_main.check(checkedId);
        Fragment fragment = mFragmentSparseArray.get(checkedId);

        FragmentTransaction ft =
                getSupportFragmentManager()
                        .beginTransaction();
        // On the first visit to a tab the fragment is added; on later visits it is only shown. For
        // example, home to library to home runs hide(home).add(library), then
        // hide(library).show(home).
        if (currentFragment != fragment) {
            if (!fragment.isAdded()) {
                ft.hide(currentFragment).add(R.id.fragment_container, fragment).commit();
            } else {
                ft.hide(currentFragment).show(fragment).commit();
            }
            currentFragment = fragment;
        }
        // Each time the settings tab is shown the counter goes up by one, e.g. from 2 to 3.
        if(checkedId == R.id.rb_setting){
            int time = fileUntil.getInt("open_setting_time",0);
            time++;
            fileUntil.saveInt("open_setting_time",time);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!checkMyServiceIsRunning()) {
            startService(new Intent(this, MyService.class));
            Log.e("svclog222", "startService");

        }
        // Before Android M the overlay permission is granted at install, so the widget event is
        // posted there without a check. The event is sticky, so a subscriber that registers later
        // still receives it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            EventBus.getDefault().postSticky(new TranferShowWidget(true));
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkShowFragmentEdit(TranferShowFragmentEdit tranferShowFragmentEdit){
        if(tranferShowFragmentEdit!=null){
            if(tranferShowFragmentEdit.isShow()){
                showFragment(R.id.rb_works);
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkCloseApp(TranferCloseApp tranferCloseApp){
        if(tranferCloseApp!=null){
            if(tranferCloseApp.isClose()){
                finish();
            }
        }
    }

    private boolean isFirstOpen(){
        return fileUntil.readFileBoolean("first_open",true);
    }
    private void setHasOpened(){
        fileUntil.writeFileBoolean("first_open",false);
    }

    /**
     * Writes the default recording settings: 720p resolution, automatic bit rate and fps, audio
     * on, window hidden, shake on, capture popups allowed, and a 3-second countdown.
     */
    private void settingDefault(){
        FileUntil fileUntil = new FileUntil(this);
        fileUntil.writeFileString("setting_resolution",getString(R.string.res_720p));
        fileUntil.writeFileString("setting_bit_rate",getString(R.string.auto));
        fileUntil.writeFileString("setting_fps",getString(R.string.auto));
        fileUntil.writeFileBoolean("setting_enable_audio",true);
        fileUntil.writeFileBoolean("setting_hide_window",true);
        fileUntil.writeFileBoolean("setting_can_shake",true);
        fileUntil.writeFileBoolean("setting_no_popup_when_capture",false);
        fileUntil.writeFileString("setting_count_down",getString(R.string.time_3s));
    }

    @Override
    public void requestSuccess(int requestCode, boolean isSuccess, Intent data) {
        // If the permission request succeeded but checkAllPermission still reports a missing
        // permission, a dialog about the remaining permissions is shown.
        if (requestCode == REQUEST_ALL_PERMISSION) {
            if (isSuccess) {
                if (!checkAllPermission()) {
                    showDialogAllPermistion();
                }
            } else {
                Util.showRedToast(getString(R.string.loi_uy_quyen));
            }
        }

        //CAPTURE SCREEN
        if (requestCode == REQUEST_CAPTURE_RECORD) {

            // Once the recording permission is granted, this chains into the screen-capture
            // request with isRecord set to false.
            if (isSuccess) {
                requestCapturePermission(false);
            } else {
                Util.showRedToast(getString(R.string.loi_uy_quyen));
            }

        } else if (requestCode == REQUEST_CAPTURE) {
            if (isSuccess) {
                // Shows a green success toast for a granted capture permission.
                Util.showGreenToast("授权成功，点击按钮开始录制屏幕吧!");
            } else {
                Util.showRedToast(getString(R.string.loi_uy_quyen));
            }
        }
    }

    /**
     * Checks whether MyService is currently running.
     */
    public boolean checkMyServiceIsRunning() {
        // Matches running services by MyService's class name. On newer Android versions
        // getRunningServices lists only the caller's own services, which is enough for this check.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MyService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the system for the screen capture permission.
     */
    public void requestCapturePermission(boolean isRecord) {
        // MediaProjection exists only from Lollipop on, so older devices return without any
        // request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
        showRequestCapture(captureIntent, isRecord);
    }
}
