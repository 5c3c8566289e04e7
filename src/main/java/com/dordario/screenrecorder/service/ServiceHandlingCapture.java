/*
 * A started service that shares or deletes one captured image, chosen by the intent action and
 * given as the intent's data URI. Each request wraps the URI string in a one-item list and passes
 * it to BaseAction. Share stops the service at once, while delete stops it only inside the
 * completion callback, which is posted to the main thread. Any non-null action also posts a
 * TranferRemovePopupNotifi event.
 */
package com.dordario.screenrecorder.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import com.dordario.screenrecorder.R;
import com.dordario.screenrecorder.base.BaseAction;
import com.dordario.screenrecorder.base.base_interface.DeleteMediaSuccess;
import com.dordario.screenrecorder.model.tranfer.TranferRemovePopupNotifi;
import com.jallerel.mysdk.Util;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ServiceHandlingCapture extends Service {
    /**
     * Reset to the application context on every start command, so work outliving this call holds
     * no reference tied to a shorter-lived component.
     */
    Context context;
    public static final String ACTION_SHARE = "share_image";
    public static final String ACTION_DELETE = "delete_image";
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // read the action; the intent is null when the system restarts the service
        String action = intent != null ? intent.getAction() : null;
        Log.d("vah", "onStartCommand: "+action);
        context = getApplicationContext();
        // take action based upon it
        if(action != null) {
            // The two actions are checked independently rather than with else-if; only one can
            // match, since their strings differ.
            if(action.equals(ACTION_SHARE)) {
                List<String> list = new ArrayList<>();
                Uri uri = intent.getData();
                if (uri != null) {
                    list.add(uri.toString());
                    Log.d("vah", "onStartCommand: "+list.get(0));
                    BaseAction.shareBA(context, BaseAction.TYPE_PIC, list, true);
                    // Stops at once after handing off the share; if the data URI is null, nothing
                    // is shared.
                    stopSelf();
                }
            }
            if(action.equals(ACTION_DELETE)) {
                List<String> list = new ArrayList<>();
                Uri uri = intent.getData();
                if (uri != null) {
                    // getDataString() gives the same string form of the URI that the share branch
                    // builds with uri.toString().
                    list.add(intent.getDataString());
                    DeleteMediaSuccess callBack = new DeleteMediaSuccess() {
                        @Override
                        public void deleteSuccess(boolean allDeleted, int fileCount, final ArrayList<String> paths) {
                            // Posting to the main looper keeps the toasts and stopSelf() on the
                            // main thread, whatever thread the delete callback arrives on.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(() -> {
                                if(allDeleted){
                                    Util.showGreenToast( getString(R.string.del_file_success, fileCount));
                                }
                                else{
                                    Util.showRedToast( getString(R.string.del_file_fail, fileCount));
                                }
                                stopSelf();
                            });

                        }
                    };
                    // Installs an empty VmPolicy, replacing any VM policy set earlier in the
                    // process before the delete runs.
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    BaseAction.deleteBA(context, callBack, list);
                }
            }
            // Posted for every non-null action, including unrecognised ones and requests with no
            // data URI.
            EventBus.getDefault().post(new TranferRemovePopupNotifi(true));
        }
        // Service's default return value lets the system restart the service after it is killed,
        // and the null-intent check above covers that restart.
        return super.onStartCommand(intent, flags, startId);
    }
}
