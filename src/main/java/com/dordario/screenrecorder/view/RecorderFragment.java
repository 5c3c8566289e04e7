/*
 * Drives the recording screen: a start circle, pause, resume and stop buttons, an elapsed-time
 * label, an orientation switch and a floating-window switch. Taps pass permission checks on the
 * owning MainActivity and then post TranferAction events on the default EventBus instead of
 * calling the recorder directly. The service side answers with start, stop, pause and time events,
 * which the subscriber methods turn back into fragment state. isRecording and startToRecord hold
 * that state, and changeRecorderIcon derives the visible controls from isRecording plus
 * MyService.statusRecoder. init must run after onCreateView, since it looks views up in rootView
 * and builds FileUntil from context.
 */
package com.dordario.screenrecorder.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.BaseFragment;
import com.dordario.screenrecorder.base.FileUntil;
import com.dordario.screenrecorder.base.MyApplication;
import com.dordario.screenrecorder.model.capture.CaptureScreen;
import com.dordario.screenrecorder.model.recoder.RecorderScreen;
import com.dordario.screenrecorder.model.tranfer.TranferAction;
import com.dordario.screenrecorder.model.tranfer.TranferPauseRecoder;
import com.dordario.screenrecorder.model.tranfer.TranferRecordTime;
import com.dordario.screenrecorder.model.tranfer.TranferShowDialogPermisstion;
import com.dordario.screenrecorder.model.tranfer.TranferShowWidget;
import com.dordario.screenrecorder.model.tranfer.TranferStartRecoder;
import com.dordario.screenrecorder.model.tranfer.TranferStopRecoder;
import com.dordario.screenrecorder.service.MyService;
import com.dordario.screenrecorder.view.activity.MainActivity;
import com.jallerel.mysdk.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecorderFragment extends BaseFragment {
    TextView tvTime;
    RelativeLayout rlRecordPause;
    RelativeLayout rlRecordResume;
    RelativeLayout rlRecordStop;
    RelativeLayout rlCircle;
    RelativeLayout rlRecorderSwitch;
    ImageView btnRecordPause;
    ImageView btnRecordResume;
    ImageView btnRecordStop;
    LinearLayout llSwitchDisplay;
    Switch switchDisplay;
    SwitchButtonView switchOri;
    /**
     * startToRecord blocks a second ACTION_RECORD while a start is pending; it is set on the start
     * tap and cleared only when a TranferStartRecoder with isStart true arrives.
     */
    boolean isShowing = false, isRecording = false, startToRecord = false;
    /**
     * Copied from switchOri's status; 0 selects PORTRAIT and 1 LANDSCAPE when recording starts,
     * and any other value leaves RecorderScreen's config as it was.
     */
    int orientation = 0;
    Context context;
    /**
     * Holds the floating-window switch state as read just before a tap, or as restored from
     * FileUntil in init.
     */
    boolean isChecked = false;
    FileUntil fileUntil;
    /**
     * Request code that onActivityResult matches to recognise the return from the
     * overlay-permission settings screen.
     */
    public static final int DRAW_PREMISSION = 555;
    View rootView;
    MainActivity mainActivity;

    /**
     * The activity is kept for the permission dialogs and the screen-capture request started from
     * onClick.
     */
    public RecorderFragment(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context stays null if no container is given, and init and showFloat both use it.
        if (container != null)
            context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_record, container, false);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Pause, resume and stop only post their action while isRecording is true, so taps on them
        // before the start event arrives do nothing.
        switch (view.getId()) {
            case R.id.btnRecorderPause:
                if (isRecording) {
                    EventBus.getDefault().post(new TranferAction(TranferAction.ACTION_PAUSE));
                }
                break;
            case R.id.btnRecorderResume:
                if (isRecording) {
                    EventBus.getDefault().post(new TranferAction(TranferAction.ACTION_RESUME));
                }
                break;
            case R.id.btnRecorderStop:
                if (isRecording) {
                    // Stop re-enables the orientation switch that the start path disabled, so a
                    // new orientation can be picked for the next recording.
                    switchOri.setClickable(true);
                    EventBus.getDefault().post(new TranferAction(TranferAction.ACTION_HOME));
                }
                break;
            case R.id.circle:
                // Checks run in order: overlay permission, the activity's other permissions, then
                // stored capture data; the first failing check opens its prompt and the tap ends
                // there without recording.
                if (!Util.canDrawOverlay()) {
                    mainActivity.showDialogDrawPermission();
                    break;
                } else if (!mainActivity.checkAllPermission()) {
                    mainActivity.showDialogAllPermistion();
                    break;
                } else if (CaptureScreen.getResultData() == null || RecorderScreen.getItenData() == null) {
                    mainActivity.requestCapturePermission(true);
                    break;
                } else {
                    if (!startToRecord) {
                        // The orientation switch is locked as soon as a start is requested, and
                        // the config below is set before ACTION_RECORD is posted.
                        switchOri.setClickable(false);
                        startToRecord = true;
                        if (orientation == 0) {
                            RecorderScreen.SetConfig(RecorderScreen.PORTRAIT);
                        } else if (orientation == 1) {
                            RecorderScreen.SetConfig(RecorderScreen.LANDSCAPE);
                        }
                        EventBus.getDefault().post(new TranferAction(TranferAction.ACTION_RECORD));
                    }
                    break;
                }

        }
    }

    /**
     * Turns the floating window on or off when overlays are allowed; otherwise it only shows a
     * dialog that can open the system overlay settings, whose outcome returns through
     * onActivityResult with DRAW_PREMISSION. Below API level M it does nothing.
     */
    private void showFloat(boolean open) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                MyDialog dialog = new MyDialog(context);
                dialog.setTitleText("\u6253\u5f00\u60ac\u6d6e\u7a97");
                dialog.setContentText("\u8981\u4f7f\u7528\u60ac\u6d6e\u7a97\u529f\u80fd\uff0c\u4f60\u9700\u8981\u7ed9\u5e94\u7528\u6388\u6743'\u5728\u5176\u4ed6\u5e94\u7528\u4e0a\u5c42\u663e\u793a'.");
                dialog.setDetermineText("\u6388\u6743");
                dialog.setBackOnClickListener(() -> {
                    dialog.dismiss();
                });
                dialog.setDetermineOnClickListener(() -> {
                    dialog.dismiss();
                    // The package URI makes the settings screen open on this app's own overlay
                    // entry.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                    startActivityForResult(intent, DRAW_PREMISSION);
                });
                dialog.show();
            } else {
                // The choice is saved before the event is posted, and the event carries the
                // inverse of open, e.g. open true posts TranferShowDialogPermisstion(false).
                fileUntil.setFloatOpen(open);
                EventBus.getDefault().post(new TranferShowDialogPermisstion(!open));
                if (open) {
                    switchDisplay.setChecked(true);
                    Util.showGreenToast("\u60ac\u6d6e\u7a97\u5df2\u6253\u5f00");
                } else {
                    switchDisplay.setChecked(false);
                    Util.showGreenToast("\u60ac\u6d6e\u7a97\u5df2\u5173\u95ed");
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The outcome is decided by asking Settings.canDrawOverlays again, not by resultCode.
        if (requestCode == DRAW_PREMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(context)) {
                    switchDisplay.setChecked(true);
                    fileUntil.setFloatOpen(true);
                    // Posted sticky, so a subscriber that registers later still receives the
                    // request to show the widget.
                    EventBus.getDefault().postSticky(new TranferShowWidget(true));
                } else {
                    Util.showRedToast("\u4f60\u73b0\u5728\u65e0\u6cd5\u4f7f\u7528\u60ac\u6d6e\u7a97\u529f\u80fd\uff0c\u8bf7\u7ed9\u5e94\u7528\u529f\u80fd\u6388\u4e88\u5fc5\u8981\u7684\u6743\u9650.");
                    switchDisplay.setChecked(false);
                    fileUntil.setFloatOpen(false);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isShowing = false;
    }

    @Override
    protected void init() {
        tvTime = rootView.findViewById(R.id.itemTvTime);
        rlRecordPause = rootView.findViewById(R.id.rlRecorderPause);
        rlRecordResume = rootView.findViewById(R.id.rlRecorderResume);
        rlRecordStop = rootView.findViewById(R.id.rlRecorderStop);
        rlCircle = rootView.findViewById(R.id.circle);
        rlRecorderSwitch = rootView.findViewById(R.id.rlRecorderSwitch);
        btnRecordPause = rootView.findViewById(R.id.btnRecorderPause);
        btnRecordResume = rootView.findViewById(R.id.btnRecorderResume);
        btnRecordStop = rootView.findViewById(R.id.btnRecorderStop);
        llSwitchDisplay = rootView.findViewById(R.id.llswitchDisplay);
        switchDisplay = rootView.findViewById(R.id.switchDisplay);
        switchOri = rootView.findViewById(R.id.switchButton);
        switchOri.setOnStatusChangedListener(new SwitchButtonView.OnStatusChangedListener() {
            @Override
            public void onStatusChanged(int status) {
                orientation = status;
            }
        });
        btnRecordPause.setOnClickListener(this);
        btnRecordResume.setOnClickListener(this);
        btnRecordStop.setOnClickListener(this);
        rlCircle.setOnClickListener(this);
        fileUntil = new FileUntil(context);
        // The saved floating-window choice is restored only while the overlay permission is still
        // held; otherwise the switch keeps its layout default and no event is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context)) {
                isChecked = fileUntil.getFloatOpen();
                switchDisplay.setChecked(isChecked);
                EventBus.getDefault().post(new TranferShowDialogPermisstion(!isChecked));
            }
        }
        // The row takes the tap, not the Switch: the current checked state is read and the
        // opposite is requested, e.g. checked true leads to showFloat(false).
        llSwitchDisplay.setOnClickListener(view -> {
            isChecked = switchDisplay.isChecked();
            showFloat(!isChecked);
        });
        MyApplication.mSdk.loadBanner(getActivity(), rootView.findViewById(R.id.feed_container), "YOUR_AD_ID_1", "", "YOUR_AD_ID_2", "YOUR_AD_ID_3");
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowing = true;
        // 150: recording, 152: paused
        if (MyService.statusRecoder == TranferStopRecoder.TYPE_START || MyService.statusRecoder == TranferStopRecoder.TYPE_PAUSE) {
            isRecording = true;
        } else {
            isRecording = false;
        }
        changeRecorderIcon();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void checkStartRecoder(TranferStartRecoder data) {
        if (data != null) {

            if (data.isStart()) {
                isRecording = true;
                startToRecord = false;
                changeRecorderIcon();
            }
            EventBus.getDefault().removeStickyEvent(data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkStopRecoder(TranferStopRecoder data) {
        // 151: recording stopped
        if (data != null && data.getType() == TranferStopRecoder.TYPE_STOP) {
            isRecording = false;
            changeRecorderIcon();
            tvTime.setText("00:00");
        }
        EventBus.getDefault().removeStickyEvent(data);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void checkRecordTime(TranferRecordTime data) {
        if (data != null) {
            // The time text is shown exactly as the event supplies it, with no formatting here.
            tvTime.setText(data.getTime());
            EventBus.getDefault().removeStickyEvent(data);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void checkPauseRecord(TranferPauseRecoder data) {
        if (data != null) {
            changeRecorderIcon();
            EventBus.getDefault().removeStickyEvent(data);
        }
    }

    /**
     * Two layouts: while recording, the time, stop and either resume (when the status is paused)
     * or pause are shown; otherwise only the start circle and orientation switch. INVISIBLE keeps
     * the hidden controls' space, so the layout does not shift between states.
     */
    private void changeRecorderIcon() {
        if (isRecording) {
            // 152: paused
            if (MyService.statusRecoder == TranferStopRecoder.TYPE_PAUSE) {
                rlRecordResume.setVisibility(View.VISIBLE);
                rlRecordStop.setVisibility(View.VISIBLE);
                rlRecordPause.setVisibility(View.INVISIBLE);
            } else {
                rlRecordPause.setVisibility(View.VISIBLE);
                rlRecordStop.setVisibility(View.VISIBLE);
                rlRecordResume.setVisibility(View.INVISIBLE);
            }
            tvTime.setVisibility(View.VISIBLE);
            rlCircle.setVisibility(View.INVISIBLE);
            rlRecorderSwitch.setVisibility(View.INVISIBLE);
        } else {
            rlCircle.setVisibility(View.VISIBLE);
            rlRecorderSwitch.setVisibility(View.VISIBLE);
            rlRecordPause.setVisibility(View.INVISIBLE);
            rlRecordResume.setVisibility(View.INVISIBLE);
            rlRecordStop.setVisibility(View.INVISIBLE);
            tvTime.setVisibility(View.INVISIBLE);
        }
    }
}
