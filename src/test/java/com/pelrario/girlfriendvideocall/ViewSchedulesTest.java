/*
 * Drives the schedule list screen under Robolectric. Each test seeds rows with scheduleCall, opens
 * the screen from the launcher, and then checks the drawn rows, the stored flag and the alarms
 * held by the shadow AlarmManager. A row's alarm is recognised by its PendingIntent request code,
 * which the tests expect to equal the row id. After each click the tests read the database again,
 * so they see the new state and not an old list.
 */
package com.pelrario.girlfriendvideocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrario.girlfriendvideocall.database.ScheduleDatabase;
import com.pelrario.girlfriendvideocall.database.ScheduleEntry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ViewSchedulesTest extends AppTest {

    /**
     * Maps each pending alarm to its PendingIntent request code through the shadow, so a test can
     * tell which row's alarm is set; the list is empty when no alarm is pending.
     */
    private List<Integer> alarmRequestCodes() {
        List<Integer> codes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        return codes;
    }

    @Test
    public void theRowsShowAndASwitchTurnsItsAlarmOffAndOn() throws Exception {
        scheduleCall("Miss You");
        scheduleCall("Good Night");
        ViewScheduleScreenActivity schedules = fromLauncher(R.string.view_schedules);
        ListView list = (ListView) schedules.findViewById(R.id.listViewForScheduledCall);
        // Read before any click so the ids and times are the saved ones; the test relies on
        // database order matching list order, so index 1 is Good Night in both.
        List<ScheduleEntry> rows = ScheduleDatabase.getInstance(app).getAllSchedules();
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("Good Night", ((TextView) second.findViewById(R.id.scheduleMessage)).getText().toString());
        // The time is shown zero-padded, so hour 7 and minute 5 show as 07:05.
        assertEquals(String.format("%02d:%02d", rows.get(1).getHour(), rows.get(1).getMinute()),
                ((TextView) second.findViewById(R.id.scheduleTime)).getText().toString());

        // Switching off sets the stored flag to 0 and cancels only this row's alarm, which leaves
        // just the first row's request code.
        second.findViewById(R.id.scheduleSwitch).performClick();
        assertEquals(0, ScheduleDatabase.getInstance(app).getAllSchedules().get(1).getFlag());
        assertEquals(List.of(rows.get(0).getId()), alarmRequestCodes());

        second.findViewById(R.id.scheduleSwitch).performClick();
        assertEquals(1, ScheduleDatabase.getInstance(app).getAllSchedules().get(1).getFlag());
        // A size of 2 shows that switching on again added back one alarm and left no duplicate.
        assertTrue(alarmRequestCodes().contains(rows.get(1).getId()));
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void aRowSavedDaysAgoSwitchedOnAgainRingsAtTheNextOccurrenceOfItsTime() throws Exception {
        scheduleCall("Miss You");
        // Taken before the stored date is moved back, as the time the alarm should land on again.
        long firstCall = alarms.peekNextScheduledAlarm().triggerAtTime;
        ContentValues savedDaysAgo = new ContentValues();
        // Writes the date in the yyyy-MMM-dd pattern, two days before now.
        savedDaysAgo.put("date", new SimpleDateFormat("yyyy-MMM-dd").format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2))));
        // A null where clause updates every row; only one row exists here.
        ScheduleDatabase.getInstance(app).getWritableDatabase().update("santaCallTable", savedDaysAgo, null, null);
        ViewScheduleScreenActivity schedules = fromLauncher(R.string.view_schedules);
        View toggle = ((ListView) schedules.findViewById(R.id.listViewForScheduledCall)).getChildAt(0).findViewById(R.id.scheduleSwitch);
        // Off then on, so the alarm is rebuilt from the old date; it matches only if it moves on
        // to the next occurrence of the time, within one minute.
        toggle.performClick();
        toggle.performClick();
        assertEquals(firstCall, alarms.peekNextScheduledAlarm().triggerAtTime, TimeUnit.MINUTES.toMillis(1));
    }

    @Test
    public void withNoRowsTheListSaysSoAndCloses() throws Exception {
        ViewScheduleScreenActivity schedules = fromLauncher(R.string.view_schedules);
        // With an empty table the screen shows this toast and finishes itself.
        assertEquals(schedules.getString(R.string.please_create_schedule_call), ShadowToast.getTextOfLatestToast());
        assertTrue(schedules.isFinishing());
    }

    @Test
    public void theAddButtonOpensTheSchedulingFlow() throws Exception {
        scheduleCall("Miss You");
        ViewScheduleScreenActivity schedules = fromLauncher(R.string.view_schedules);
        tap(schedules, R.string.add_schedule);
        // The shadow only records the started intent, so the check reads its target class name.
        assertEquals(ScheduleGirlFriendTimeActivity.class.getName(), shadowOf(schedules).getNextStartedActivity().getComponent().getClassName());
    }
}
