/*
 * Builds and shows a bottom sheet that shares one recorded file to three targets through
 * BaseAction. Each target tap turns the first path in the list into a Uri string with BaseAction,
 * parses it and passes it to the picture or video share call along with that target's flag. The
 * type decides which share call runs and whether the second target row is shown at all. The sheet
 * is given an overlay window type when the context is not an Activity.
 */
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

import java.util.List;

public class ShareDialog {
    // type: 100 = image, 101 = video
    public static void showDialog(Context context, List<String> filePath, int type, String name, String tabName, String fileName) {
        // filePath must hold at least one entry, since every share tap reads index 0; later
        // entries are never used.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View dialogView = layoutInflater.inflate(R.layout.share_dialog, null);
        TextView tvName = dialogView.findViewById(R.id.name);
        Button cancel = dialogView.findViewById(R.id.cancel);
        RelativeLayout wechat = dialogView.findViewById(R.id.wechat);
        RelativeLayout wxSocial = dialogView.findViewById(R.id.wxSocial);
        RelativeLayout qq = dialogView.findViewById(R.id.qq);

        tvName.setText(name);
        cancel.setOnClickListener(view -> {
            bottomSheetDialog.dismiss();
        });
        wechat.setOnClickListener(view -> {
            // The path goes to BaseAction as a string and is converted to a content Uri there.
            String path = filePath.get(0);
            // For a type that is neither picture nor video, the tap does nothing.
            if (type == BaseAction.TYPE_PIC) {
                String shareImageFilePath = BaseAction.getInstance().getUriFromImageFilepath(context, path);
                Uri photo = Uri.parse(shareImageFilePath);
                BaseAction.sharePicture(context, photo, BaseAction.flag_wechat);
            } else if (type == BaseAction.TYPE_VIDEO) {
                String shareVideoFilePath = BaseAction.getInstance().getUriFromVideoFilepath(context, path);
                Uri video = Uri.parse(shareVideoFilePath);
                BaseAction.shareVideo(context, video, BaseAction.flag_wechat);
            }
        });
        // The second target is for pictures only: video hides its row, while any other type leaves
        // it visible with no listener.
        if (type == BaseAction.TYPE_VIDEO) {
            wxSocial.setVisibility(View.GONE);
        } else if (type == BaseAction.TYPE_PIC) {
            wxSocial.setOnClickListener(view -> {
                String path = filePath.get(0);
                String shareImageFilePath = BaseAction.getInstance().getUriFromImageFilepath(context, path);
                Uri photo = Uri.parse(shareImageFilePath);
                BaseAction.sharePicture(context, photo, BaseAction.flag_timeline);
            });
        }
        qq.setOnClickListener(view -> {
            String path = filePath.get(0);
            if (type == BaseAction.TYPE_PIC) {
                String shareImageFilePath = BaseAction.getInstance().getUriFromImageFilepath(context, path);
                Uri photo = Uri.parse(shareImageFilePath);
                BaseAction.sharePicture(context, photo, BaseAction.flag_qq);
            } else if (type == BaseAction.TYPE_VIDEO) {
                String shareVideoFilePath = BaseAction.getInstance().getUriFromVideoFilepath(context, path);
                Uri video = Uri.parse(shareVideoFilePath);
                BaseAction.shareVideo(context, video, BaseAction.flag_qq);
            }
        });
        // From a service (the popup's share) the sheet needs an overlay window to show at all.
        if (!(context instanceof Activity)) {
            // The window type is set before show, so the sheet's window is added with it.
            bottomSheetDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
        }
        // Tapping outside the sheet dismisses it, the same as Cancel.
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.setContentView(dialogView);
        bottomSheetDialog.show();
    }
}
