package com.dordario.screenrecorder.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's fragments: init() runs once the view exists, then the fragment is registered
 * on EventBus if it has @Subscribe methods, so sticky events find its views.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected abstract void init();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs before registering, so sticky events delivered during register find the views
        // it set up.
        init();
        if (BaseActivity.hasSubscriber(this) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Tied to the view: a fragment whose view is recreated registers again in onViewCreated.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
