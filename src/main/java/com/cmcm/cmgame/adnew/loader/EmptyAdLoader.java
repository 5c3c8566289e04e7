/*
 * Acts as a loader with no ad source of its own. Loading hands off at once to the next loader,
 * showing does nothing, and both reporting hooks are overridden to send nothing, so it can sit in
 * a chain without producing load or error reports.
 */
package com.cmcm.cmgame.adnew.loader;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cmcm.cmgame.adnew.data.AdConfig;
import com.cmcm.cmgame.adnew.data.AdParams;
import com.cmcm.cmgame.adnew.listener.IAdListener;
import com.cmcm.cmgame.adnew.source.AdSource;

public class EmptyAdLoader extends BaseAdLoader {

    public EmptyAdLoader(@NonNull Activity activity, @NonNull AdConfig adConfig,
            AdSource adSource,
            @Nullable IAdListener adListener, @Nullable AdParams adParams) {
        super(activity, adConfig, adSource, adListener, adParams);
    }

    @Override
    protected void doLoadSelf() {
        // mLoadSucceed is never set here, so show() and getSucceedLoader() always pass over this
        // loader.
        loadNext();
    }

    @Override
    protected void doShowSelf() {

    }

    @Override
    protected String getAdSourceName() {
        return "empty";
    }

    @Override
    protected void reportErrorDetail(String errPos, int errType, String errDetail) {
    }

    @Override
    protected void report(byte type) {

    }
}
