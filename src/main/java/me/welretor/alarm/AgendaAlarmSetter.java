/*
 * For a logged-in user, this receiver starts AgendaAlarmService with CREATE, scheduling alarms for
 * the cached favorite items; otherwise it ignores the broadcast.
 */
package me.welretor.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.welretor.StateManager;

public class AgendaAlarmSetter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!StateManager.isLoggedIn(context)) return;

        Intent service = AgendaAlarmService.createIntent(context, AgendaAlarmService.CREATE);
        context.startService(service);
    }
}
