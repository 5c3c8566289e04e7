/*
 * Serves as the common base for loaders built on the TTAdSdk library. It passes its constructor
 * arguments unchanged to BaseAdLoader and fixes only the source name written into every show,
 * click and failure report, leaving loading and showing to subclasses.
 */
package com.cmcm.cmgame.adnew.loader.csj;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cmcm.cmgame.adnew.data.AdConfig;
import com.cmcm.cmgame.adnew.data.AdParams;
import com.cmcm.cmgame.adnew.listener.IAdListener;
import com.cmcm.cmgame.adnew.loader.BaseAdLoader;
import com.cmcm.cmgame.adnew.source.AdSource;

public abstract class BaseCsjLoader  extends BaseAdLoader {

    public BaseCsjLoader(@NonNull Activity activity, @NonNull AdConfig adConfig,
             AdSource adSource , @Nullable IAdListener adListener,
            @Nullable AdParams adParams) {
        super(activity, adConfig, adSource, adListener, adParams);
    }

    @Override
    protected String getAdSourceName() {
        return "穿山甲";
    }
}
