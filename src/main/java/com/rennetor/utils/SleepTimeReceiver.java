/*
 * When its broadcast arrives, it clears any active sleep-timer settings. It then sends PlayService
 * the stop action, which is sent even if the timer flag was already off.
 */
package com.rennetor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rennetor.allnigeriaradio.PlayService;

public class SleepTimeReceiver extends BroadcastReceiver {
    SharedPref sharedPref;
    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPref = new SharedPref(context);
        if (sharedPref.getIsSleepTimeOn())
            sharedPref.setSleepTime(false, 0L, 0);

        Intent i = new Intent(context, PlayService.class);
        i.setAction(PlayService.ACTION_STOP);
        context.startService(i);
    }
}
