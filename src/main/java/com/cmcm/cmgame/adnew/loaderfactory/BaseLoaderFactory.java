/*
 * Declares the single creation hook that network-specific factories implement, building an ad
 * loader from a config plus an optional earlier source, listener and parameters.
 */
package com.cmcm.cmgame.adnew.loaderfactory;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cmcm.cmgame.adnew.data.AdConfig;
import com.cmcm.cmgame.adnew.data.AdParams;
import com.cmcm.cmgame.adnew.listener.IAdListener;
import com.cmcm.cmgame.adnew.loader.BaseAdLoader;
import com.cmcm.cmgame.adnew.source.AdSource;

/**
 * 广告加载工厂父类
 */
public abstract class BaseLoaderFactory {

    /**
     * Implementations may return null, as the Csj factory does for ad types it does not handle.
     */
    public abstract BaseAdLoader create(@NonNull Activity activity, @NonNull AdConfig config,
                                        @Nullable AdSource prevAdSource, @Nullable IAdListener prevAdListener, @Nullable AdParams params);

}
