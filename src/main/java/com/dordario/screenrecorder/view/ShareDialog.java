package com.dordario.screenrecorder.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.BaseAction;

import java.io.File;
import java.util.List;

/**
 * Bottom-sheet sharing dialog with three targets; share modes 0, 1 and 2 select the target passed
 * to BaseAction.
 */
public class ShareDialog {
    // type: 100 = image, 101 = video
    public static void showDialog(Context context, List<String> filePath, int type, String name, String tabName, String fileName) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(R.layout.share_dialog, null);
        TextView textView = (TextView) v.findViewById(R.id.name);
        Button cancel = v.findViewById(R.id.cancel);
        RelativeLayout wechat = v.findViewById(R.id.wechat);
        RelativeLayout wxSocial = v.findViewById(R.id.wxSocial);
        RelativeLayout qq = v.findViewById(R.id.qq);

        textView.setText(name);
        cancel.setOnClickListener(view -> {
            bottomSheetDialog.dismiss();
        });
        wechat.setOnClickListener(view -> {
            // file is never used; the path goes to BaseAction as a string and is converted to a
            // content Uri there.
            String path = filePath.get(0);
            File file = new File(path);
            if (type == 100) {
                String shareImageFilePath = BaseAction.getInstance().getUriFromImageFilepath(context, path);
                Uri photo = Uri.parse(shareImageFilePath);
                int shareMode = 0;
                BaseAction.sharePicture(context, photo, shareMode);
            } else if (type == 101) {
                String shareVideoFilePath = BaseAction.getInstance().getUriFromVideoFilepath(context, path);
                Uri photo = Uri.parse(shareVideoFilePath);
                int shareMode = 0;
                BaseAction.shareVideo(context, photo, shareMode);
            }
        });
        // The second target supports images only, so it is hidden for videos. For any other type
        // it stays visible but has no click handler.
        if (type == 101) {
            wxSocial.setVisibility(View.GONE);
        } else if (type == 100) {
            wxSocial.setOnClickListener(view -> {
                String path = filePath.get(0);
                int shareMode = 1;
                String shareImageFilePath = BaseAction.getInstance().getUriFromImageFilepath(context, path);
                Uri photo = Uri.parse(shareImageFilePath);
                BaseAction.sharePicture(context, photo, shareMode);
            });
        }
        qq.setOnClickListener(view -> {
            String path = filePath.get(0);
            if (type == 100) {
                String shareImageFilePath = BaseAction.getInstance().getUriFromImageFilepath(context, path);
                Uri photo = Uri.parse(shareImageFilePath);
                int shareMode = 2;
                BaseAction.sharePicture(context, photo, shareMode);
            } else if (type == 101) {
                String shareVideoFilePath = BaseAction.getInstance().getUriFromVideoFilepath(context, path);
                Uri photo = Uri.parse(shareVideoFilePath);
                int shareMode = 2;
                BaseAction.shareVideo(context, photo, shareMode);
            }
        });
        // From a service (the popup's share) the sheet needs an overlay window to show at all.
        if (!(context instanceof Activity)) {
            bottomSheetDialog.getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
        }
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.setContentView(v);
        bottomSheetDialog.show();
    }
}
