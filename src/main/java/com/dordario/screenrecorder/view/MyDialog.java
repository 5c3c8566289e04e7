/*
 * Confirmation or text-input dialog configured through chained setters before it is shown. Setters
 * only store values; onCreate, which a Dialog runs once on first show, inflates the layout, finds
 * the views, wires both buttons and copies the stored texts in, so text setters called after the
 * first show do not change the views. With no content text the input box shows, and getEdit
 * returns its text. Each button runs its optional listener and then dismisses.
 */
package com.dordario.screenrecorder.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dordario.screenrecorder.R;

public class MyDialog extends Dialog {
    private Button cancel;
    private Button determine;
    private TextView title;
    private TextView content;
    private EditText editText;
    private String titleText;
    private String contentText;
    /**
     * Runs last in onCreate, after every view is filled, so a caller can adjust the views.
     */
    private Runnable onCreate;
    boolean isCancelHide = false;
    /**
     * Set only through the constructor; when true the window becomes a system overlay, which can
     * show outside an activity but needs the overlay permission.
     */
    private boolean addFlag = false;

    public MyDialog(Context ctx) {
        super(ctx);
    }


    public MyDialog(Context ctx, boolean addFlag) {
        super(ctx);
        this.addFlag = addFlag;
    }

    public MyDialog setDetermineOnClickListener(determineOnClickListener determineOnClickListener) {
        this.determineOnClickListener = determineOnClickListener;
        return this;
    }

    public MyDialog setBackOnClickListener(backOnClickListener backOnClickListener) {
        this.backOnClickListener = backOnClickListener;
        return this;
    }

    private determineOnClickListener determineOnClickListener;
    private backOnClickListener backOnClickListener;
    /**
     * Defaults for the confirm and cancel labels and the input hint; change them with the setters
     * before the first show.
     */
    private String determineText = "确定";
    private String cancelText = "取消";
    private String hint = "请输入标题...";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // TYPE_APPLICATION_OVERLAY is required from Android O; older versions use
        // TYPE_SYSTEM_ALERT. The else belongs to the inner if.
        if (addFlag)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        // Touching outside never closes the dialog; the back key still does unless setBackDisable
        // was called.
        setCanceledOnTouchOutside(false);
        title = findViewById(R.id.dialog_title);
        content = findViewById(R.id.dialog_content);
        editText = findViewById(R.id.dialog_editText);
        cancel = findViewById(R.id.dialog_cancel);
        determine = findViewById(R.id.dialog_determine);
        // Views must be found before these calls, because each writes into a view.
        initEvent();
        setTitle();
        setDetermine();
        setHint().setCancel();
        setContent();
        if (onCreate != null) onCreate.run();
    }

    private MyDialog setTitle() {
        title.setText(titleText);
        return this;
    }

    private MyDialog setDetermine() {
        determine.setText(determineText);
        return this;
    }

    private MyDialog setCancel() {
        if (isCancelHide) cancel.setVisibility(View.GONE);
        else cancel.setVisibility(View.VISIBLE);
        cancel.setText(cancelText);
        return this;
    }

    // 没有设置内容文本时显示输入框
    private MyDialog setContent() {
        if (contentText == null) {
            content.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
        } else {
            editText.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            content.setText(contentText);
        }
        return this;
    }

    private MyDialog setHint() {
        editText.setHint(hint);
        return this;
    }

    /**
     * Returns text only when the input box is shown, that is when no content text was set;
     * otherwise null. editText is assigned in onCreate, so this needs the dialog to have been
     * shown.
     */
    public String getEdit() {
        if (editText.getVisibility() == View.VISIBLE) {
            return editText.getText().toString();
        }
        return null;
    }

    private void initEvent() {
        //设置确定按钮被点击后，向外界提供监听
        determine.setOnClickListener(v -> {
            if (determineOnClickListener != null) {
                determineOnClickListener.onDetermineClick();
            }
            dismiss();

        });
        cancel.setOnClickListener(v -> {
            if (backOnClickListener != null) {
                backOnClickListener.onBackClick();
            }
            dismiss();
        });
    }

    public MyDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public MyDialog setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public MyDialog setDetermineText(String determineText) {
        this.determineText = determineText;
        return this;
    }

    public MyDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public MyDialog setHint(String hint) {
        this.hint = hint;

        return this;
    }

    /**
     * Read only in onCreate, so it must be called before the first show.
     */
    public MyDialog hideCancelButton() {
        this.isCancelHide = true;
        return this;
    }
    /**
     * Unlike the other setters it acts at once, blocking the back key.
     */
    public MyDialog setBackDisable() {
        this.setCancelable(false);
        return this;
    }
    /**
     * Returns void, so it cannot be chained; set it before the first show.
     */
    public void setOnCreate(Runnable onCreate) {
        this.onCreate = onCreate;
    }


    public interface determineOnClickListener {
        void onDetermineClick();
    }

    public interface backOnClickListener {
        void onBackClick();
    }

}
