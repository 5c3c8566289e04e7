/*
 * Pairs an action string with an optional Android Context; the class only stores and returns these
 * two values and has no logic of its own.
 */
package com.dordario.screenrecorder.model.tranfer;

import android.content.Context;

public class TranferAction {
    public Context context;
    public String actionValue;

    /**
     * Each ACTION_ constant is a distinct string key a sender can put in actionValue; nothing in
     * this class checks that actionValue is one of them.
     */
    public static final String ACTION_PAUSE= "action_pause";
    public static final String ACTION_RESUME= "action_resume";
    public static final String ACTION_CLOSE= "action_close";
    public static final String ACTION_EYE= "action_eye";
    public static final String ACTION_CAPTURE= "action_capture";
    public static final String ACTION_RECORD= "action_reecord";


    public static final String ACTION_HOME= "action_home";
    public static final String ACTION_REFRESH= "action_refresh";
    public static final String ACTION_SHARE= "action_share";
    public static final String ACTION_SAVE= "action_save";


    public TranferAction (String actionValue, Context context){
        this.actionValue = actionValue;
        this.context = context;
    }
    /**
     * This constructor leaves context null, so a reader must not assume a Context is present.
     */
    public TranferAction(String actionValue){
        this.actionValue = actionValue;
    }

    public String getActionValue() {
        return actionValue;
    }

    public void setActionValue(String actionValue) {
        this.actionValue = actionValue;
    }
}
