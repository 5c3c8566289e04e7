package com.dordario.screenrecorder.view.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.BaseActivity;

/**
 * Shows the image whose file path is the intent's data (action "view_image").
 */
public class ViewImageActivity extends BaseActivity {
    ImageView imgViewImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        init();
    }

    @Override
    protected void init() {
        imgViewImage = findViewById(R.id.imgViewImage);
        // getData must be a file URI. decodeFile returns null on an unreadable path, leaving the
        // view empty.
        imgViewImage.setImageBitmap(BitmapFactory.decodeFile(getIntent().getData().getPath()));
    }

    // The popup opens this single-top, so a later capture's image arrives here.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes init read the new image instead of the first one.
        setIntent(intent);
        init();
    }

    @Override
    public void onClick(View v) {

    }
}
