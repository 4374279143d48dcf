/*
 * Base for the SDK screens. On create it starts EGEvent with the screen and registers it with
 * EGSDKMgr. On destroy it calls EGTurAsyncTask.handlerRemove and unregisters the screen before the
 * platform teardown runs.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.rensara.event.EGEvent;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGTurAsyncTask;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EGEvent.getInstance().initEgEvent(this);
        EGSDKMgr.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        EGTurAsyncTask.handlerRemove();
        EGSDKMgr.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
