/*
 * Builds a custom-layout AlertDialog and shows it as soon as it is constructed, then lets callers
 * restyle its title, message and two buttons through chained setters that each return the same
 * instance. Because the dialog is already visible, each setter changes the on-screen views
 * directly. The two click setters wrap the caller's listener and can dismiss the dialog
 * afterwards. Three presets reuse these setters: a feedback form that closes only when text has
 * been entered, and two consent prompts whose message has tappable links that open PrivacyDialog
 * and whose decline button ends the process.
 */
package com.jallerel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jallerel.mysdk.R;
import com.jallerel.mysdk.Util;
import com.umeng.analytics.MobclickAgent;

public class CommonDialog {
    Activity mActivity;
    AlertDialog mDialog;
    /**
     * Self-reference that every builder method returns so calls can be chained; it always equals
     * this.
     */
    CommonDialog commonDialog = this;
    TextView tvConfirm;
    TextView tvCancel;
    TextView tvDes;
    TextView tvTitle;
    EditText etContent;

    public CommonDialog(Activity activity) {
        mActivity = activity;
        // The views are looked up once here and kept in fields that every later setter depends on,
        // so the layout must contain each id, or findViewById returns null and that setter fails.
        View view = View.inflate(activity, R.layout.common_dialog, null);
        tvTitle = view.findViewById(R.id.tv_title);
        tvConfirm = view.findViewById(R.id.tv_confirm);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvDes = view.findViewById(R.id.tv_des);
        etContent = view.findViewById(R.id.tv_feeback);
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // A transparent window background lets the inflated layout supply the visible background
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog = dialog;
        dialog.setView(view);
        // Touches outside the dialog do not dismiss it, so the buttons are the intended way to
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before any setter runs, so callers configure a visible dialog and
        // their changes appear immediately.
        dialog.show();

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Exposes the underlying dialog so callers can dismiss it or set options that the chained
     * setters do not cover.
     */
    public AlertDialog getDialog() {
        return mDialog;
    }

    public CommonDialog title(String title) {
        tvTitle.setText(title);
        return commonDialog;
    }

    public CommonDialog titleBackground(int color) {
        tvTitle.setBackgroundColor(color);
        return commonDialog;
    }

    public CommonDialog content(String content) {
        tvDes.setText(content);
        return commonDialog;
    }

    public CommonDialog setCancel(String text) {
        tvCancel.setText(text);
        return commonDialog;
    }

    public CommonDialog hideCancel()
    {
        // GONE rather than INVISIBLE, so the cancel button gives up its space in the layout.
        tvCancel.setVisibility(View.GONE);
        return commonDialog;
    }

    public CommonDialog cancelColor(int color) {
        tvCancel.setTextColor(color);
        return commonDialog;
    }

    public CommonDialog cancelBgColor(int color) {
        tvCancel.setBackgroundColor(color);
        return commonDialog;
    }

    public CommonDialog setConfirm(String text) {
        tvConfirm.setText(text);
        return commonDialog;
    }

    public CommonDialog confirmColor(int color) {
        tvConfirm.setTextColor(color);
        return commonDialog;
    }

    public CommonDialog confirmBgColor(int color) {
        tvConfirm.setBackgroundColor(color);
        return commonDialog;
    }

    /**
     * Convenience overload that dismisses the dialog after the listener runs; passing null gives a
     * cancel button that only closes the dialog.
     */
    public CommonDialog setCancelClick(View.OnClickListener cancel) {
        return setCancelClick(cancel, true);
    }

    /**
     * Replaces any earlier listener on the cancel button. The caller's listener runs first, then
     * the dialog is dismissed if autoDismiss is true; with false the caller must close it, for
     * example through getDialog().
     */
    public CommonDialog setCancelClick(View.OnClickListener cancel,boolean autoDismiss) {
        tvCancel.setOnClickListener(view -> {
            if (cancel != null) {
                cancel.onClick(view);
            }
            if (autoDismiss) {
                mDialog.dismiss();
            }
        });
        return commonDialog;
    }

    public CommonDialog setConfirmClick(View.OnClickListener confirm) {
        return setConfirmClick(confirm, true);
    }

    /**
     * Same pattern as setCancelClick, applied to the confirm button: the optional listener runs,
     * then the dialog is dismissed if autoDismiss is set.
     */
    public CommonDialog setConfirmClick(View.OnClickListener confirm, boolean autoDismiss) {
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirm != null) {
                    confirm.onClick(view);
                }
                if (autoDismiss) {
                    mDialog.dismiss();
                }

            }
        });
        return commonDialog;
    }



    /**
     * Turns the dialog into a text-entry form by hiding the message line and showing the input
     * field; cancel only closes the dialog.
     */
    public CommonDialog showFeedBack() {
        tvTitle.getPaint().setFakeBoldText(true);
        tvDes.setVisibility(View.GONE);
        etContent.setVisibility(View.VISIBLE);
        etContent.setTextColor(Color.parseColor("#545454"));
        title("意见反馈")
                .setCancel("取消").cancelColor(ContextCompat.getColor(mActivity,R.color.disagree_grey)).setCancelClick(null)
                .setConfirm("提交")
                .setConfirmClick(view -> {
                    // Confirm is registered with autoDismiss false, so the dialog closes only when
                    // the input holds at least one character; an empty field leaves it open and
                    // shows a warning toast. Only the text's length is checked.
                    if(etContent.getText().length()>0){
                        Util.showGreenToast("提交成功!");
                        mDialog.dismiss();

                    }else
                    {
                        Util.showYellowToast("输入内容不能为空!");
                    }
                } ,false);
        return commonDialog;
    }
    /**
     * Builds the first consent prompt. The message contains two bracketed markers, and each gets a
     * clickable span that opens a PrivacyDialog on the matching page, plus a color span over the
     * same range.
     */
    public CommonDialog setPrivacyDialog() {
        String privacy = "感谢您选择" + mActivity.getString(R.string.app_name) + "!\n" +
                        "我们非常重视您的个人信息和隐私保护。" +
                        "为了更好地保障您的个人权益，在您使用我们的产品前，请您认真阅读《用户协议》和《隐私政策》的全部内容。" +
                        "同意并接受全部条款后开始使用我们的产品和服务。\n" +
                        "若选择不同意并退出，将无法使用我们的产品和服务，并会退出应用。";
        tvTitle.getPaint().setFakeBoldText(true);
        tvDes.setTextColor(Color.parseColor("#545454"));
        // LinkMovementMethod is what delivers taps to ClickableSpan.onClick; without it the links
        // would be colored but would not respond.
        tvDes.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString sp = new SpannableString(privacy);
        // The span range comes from indexOf on the marker text. If the message is edited so that a
        // marker disappears, indexOf returns -1 and setSpan throws. Only the first occurrence of
        // each marker is linked.
        sp.setSpan(new ClickableSpan() {
                       @Override
                       public void onClick(View widget) {
                           // Each tap creates and shows a new PrivacyDialog. show() must run
                           // before showUserAgree(), because that dialog finds its views only in
                           // onCreate.
                           PrivacyDialog privacyDialog = new PrivacyDialog(mActivity);
                           privacyDialog.show();
                           privacyDialog.showUserAgree();
                       }
                   },
                privacy.indexOf("《用户协议》"),
                privacy.indexOf("《用户协议》") + "《用户协议》".length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#499ceb"))
                , privacy.indexOf("《用户协议》"),
                privacy.indexOf("《用户协议》") + "《用户协议》".length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ClickableSpan() {
                       @Override
                       public void onClick(View widget) {
                           PrivacyDialog privacyDialog = new PrivacyDialog(mActivity);
                           privacyDialog.show();
                           privacyDialog.showPrivacyAgree();
                       }
                   },
                privacy.indexOf("《隐私政策》"),
                privacy.indexOf("《隐私政策》") + "《隐私政策》".length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#499ceb"))
                ,privacy.indexOf("《隐私政策》"),
                privacy.indexOf("《隐私政策》") + "《隐私政策》".length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvDes.setText(sp);
        // No confirm listener is set here, so callers must add one with setConfirmClick to react
        // to acceptance and close the dialog.
        title("用户协议与隐私政策")
                .setCancel("不同意").cancelColor(ContextCompat.getColor(mActivity,R.color.disagree_grey))
                .setConfirm("同意并继续")
                .setCancelClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Declining first reports the shutdown to the analytics agent and then
                        // kills the app's own process, so nothing after this point runs.
                        MobclickAgent.onKillProcess(mActivity);
                        Process.killProcess(Process.myPid());
                    }
                });
        return commonDialog;
    }
    /**
     * Follow-up prompt with a shorter message but the same link spans and styling; like
     * setPrivacyDialog, it ends the process on decline and leaves confirm for the caller to wire.
     */
    public CommonDialog setPrivacyDialogAgain() {
        String privacy = "您需要同意本隐私保护政策，才能继续使用" + mActivity.getString(R.string.app_name) + "。\n" +
                        "如果您不同意，很遗憾我们无法为您继续提供服务。\n" +
                        "您可通过阅读完整的《用户协议》和《隐私政策》来了解详细信息。";
        tvTitle.getPaint().setFakeBoldText(true);
        tvDes.setTextColor(Color.parseColor("#545454"));
        tvDes.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString sp = new SpannableString(privacy);
        sp.setSpan(new ClickableSpan() {
                       @Override
                       public void onClick(View widget) {
                           PrivacyDialog privacyDialog = new PrivacyDialog(mActivity);
                           privacyDialog.show();
                           privacyDialog.showUserAgree();
                       }
                   },
                privacy.indexOf("《用户协议》"),
                privacy.indexOf("《用户协议》") + "《用户协议》".length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#499ceb"))
                , privacy.indexOf("《用户协议》"),
                privacy.indexOf("《用户协议》") + "《用户协议》".length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ClickableSpan() {
                       @Override
                       public void onClick(View widget) {
                           PrivacyDialog privacyDialog = new PrivacyDialog(mActivity);
                           privacyDialog.show();
                           privacyDialog.showPrivacyAgree();
                       }
                   },
                privacy.indexOf("《隐私政策》"),
                privacy.indexOf("《隐私政策》") + "《隐私政策》".length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#499ceb"))
                ,privacy.indexOf("《隐私政策》"),
                privacy.indexOf("《隐私政策》") + "《隐私政策》".length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvDes.setText(sp);
        title("隐私保护提示")
                .setCancel("不同意并退出").cancelColor(ContextCompat.getColor(mActivity,R.color.disagree_grey))
                .setConfirm("同意并继续")
                .setCancelClick(view -> {
                    MobclickAgent.onKillProcess(mActivity);
                    Process.killProcess(Process.myPid());
                });
        return commonDialog;
    }
}
