/*
 * Schedules a call through the screens, fires the stored alarm by hand and checks which source the
 * receiver plays.
 */
package com.pelrario.girlfriendvideocall;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class FakeCallTest extends AppTest {

    private void fireTheAlarm() {
        // fireAlarm sends the alarm's pending intent, and idling lets the broadcast reach the
        // receiver.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theAlarmPlaysTheChosenMessage() throws Exception {
        scheduleCall("Where Are You?");
        // Cleared so that only a player made by the receiver can pass.
        lastPlayer = null;
        fireTheAlarm();
        assertPlaying(rawSource(R.raw.where_are_you));
    }

    @Test
    public void theAlarmPlaysTheRecordedFile() throws Exception {
        String path = recordingOnDisk().getAbsolutePath();
        scheduleCall("My Own Message");
        lastPlayer = null;
        fireTheAlarm();
        assertPlaying(path);
    }
}
