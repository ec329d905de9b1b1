/*
 * Hands AlarmManager a one-shot wake-up alarm that broadcasts to FakeCallReceiver, carrying the
 * sound index and recording path as extras.
 */
package com.pelrario.girlfriendvideocall.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelrario.girlfriendvideocall.R;
import com.pelrario.girlfriendvideocall.fakeringing.FakeCallReceiver;

/**
 * Sets the alarm that rings a fake call. requestCode is the schedule's row id, the value the
 * schedule list cancels with.
 */
public class AlarmScheduler {

    public static void scheduleAlarm(Context context, long triggerAtMillis, int soundIndex, String filePath, int requestCode) {
        Intent intent = new Intent(context, FakeCallReceiver.class);
        // The extra keys are string resources, so the receiver must look them up with the same
        // resource ids.
        intent.putExtra(context.getString(R.string.position), soundIndex);
        intent.putExtra(context.getString(R.string.recoredFilePath), filePath);
        // With FLAG_UPDATE_CURRENT, an existing pending intent for the same requestCode keeps its
        // slot and gets these new extras.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; set fires once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarmIntent);
    }
}
