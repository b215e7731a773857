package com.example.codot.PlayerFunctions;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's monitoring service. MemoryUtils.killApp acts only while it runs.
 */
public class Monitor extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Asks the ActivityManager whether this service is among the running services.
    public static boolean isServiceRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (Monitor.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
