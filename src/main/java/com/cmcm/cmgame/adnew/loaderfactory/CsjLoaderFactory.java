/*
 * Builds ad loaders for one ad network by matching the config's ad type string; only the template
 * interstitial type yields a loader, which receives all five arguments unchanged.
 */
package com.cmcm.cmgame.adnew.loaderfactory;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cmcm.cmgame.adnew.data.AdConfig;
import com.cmcm.cmgame.adnew.data.AdParams;
import com.cmcm.cmgame.adnew.listener.IAdListener;
import com.cmcm.cmgame.adnew.loader.BaseAdLoader;
import com.cmcm.cmgame.adnew.loader.csj.CsjInteractionLoader;
import com.cmcm.cmgame.adnew.source.AdSource;

/**
 * 穿山甲广告的加载工厂
 */
public class CsjLoaderFactory extends BaseLoaderFactory {

    @Override
    public BaseAdLoader create(@NonNull Activity activity, @NonNull AdConfig config,
                               @Nullable AdSource prevAdSource, @Nullable IAdListener prevAdListener, @Nullable AdParams params) {
        // A switch on a String compares with equals, so a null ad type throws a
        // NullPointerException here.
        switch (config.getAdType()) {
            case "模板插屏":
                return new CsjInteractionLoader(activity, config, prevAdSource, prevAdListener, params);
        }
        // Any other ad type ends here with null, so callers must check the result before using it.
        return null;
    }

}
