/*
 * Walks the full schedule flow from the launcher and checks what Save leaves behind. It expects
 * one database row and one alarm at the chosen delay keyed by the row id, and each screen
 * finishing as the result passes back up. The second test checks that choosing the recording slot
 * with no file saves nothing and leaves the result cancelled.
 */
package com.pelrario.girlfriendvideocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelrario.girlfriendvideocall.database.ScheduleDatabase;
import com.pelrario.girlfriendvideocall.database.ScheduleEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScheduleCallTest extends AppTest {

    @Test
    public void savingAMessageStoresTheRowSetsItsAlarmAndClosesTheChain() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        tap(main, R.string.schedule_call);
        ScheduleGirlFriendTimeActivity time = next(main);
        time.findViewById(R.id.sec_30).performClick();
        tap(time, R.string.next);
        SoundSelectionActivity sound = next(time);

        tap(sound, "Call Me Back");
        assertPlaying(rawSource(R.raw.call_me_back));

        // Taken just before Save, so the 30-second preset gives a trigger near saved + 30000; the
        // 1000 ms tolerance covers the time in between.
        long saved = System.currentTimeMillis();
        tap(sound, R.string.save);
        List<ScheduleEntry> rows = ScheduleDatabase.getInstance(app).getAllSchedules();
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getSoundIndex());
        assertEquals(1, rows.get(0).getFlag());
        // Compared with today's date formatted the same way in the default locale: year, short
        // month name and day.
        assertEquals(new SimpleDateFormat("yyyy-MMM-dd").format(new Date()), rows.get(0).getDate());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(saved + 30000, alarm.triggerAtTime, 1000);
        // The pending intent's request code must equal the stored row's id.
        assertEquals(rows.get(0).getId(), shadowOf(alarm.operation).getRequestCode());

        assertTrue(sound.isFinishing());
        // Each returned result finishes its caller too, so the whole chain closes back to the
        // launcher.
        returnResult(sound, time);
        assertTrue(time.isFinishing());
        returnResult(time, main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theRecordingSlotWithNoRecordingIsRefusedAndSaveThenStoresNothing() throws Exception {
        SoundSelectionActivity sound = openMessages(R.id.min_1);

        tap(sound, "My Own Message");
        assertEquals(sound.getString(R.string.please_record_sound_first), ShadowToast.getTextOfLatestToast());
        tap(sound, R.string.save);
        assertEquals(sound.getString(R.string.please_select_sound), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ScheduleDatabase.getInstance(app).getAllSchedules().size());
        assertEquals(0, alarms.getScheduledAlarms().size());
        // Nothing was saved, so the result stays RESULT_CANCELED, the default for an activity that
        // never sets one.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sound).getResultCode());
    }
}
