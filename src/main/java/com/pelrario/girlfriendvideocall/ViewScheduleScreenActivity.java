/*
 * Lists the saved call schedules and switches their alarms on and off. onResume reloads every row
 * from ScheduleDatabase into a ScheduleListAdapter, which reports switch changes back through
 * onScheduleToggled. Switching on sets the row's flag to 1, parses its stored date into the shared
 * calendar and then calls scheduleCall, which reads that date; switching off sets the flag to 0
 * and cancels the alarm under the row id. With no rows the screen shows a toast and closes.
 */
package com.pelrario.girlfriendvideocall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.pelrario.girlfriendvideocall.adapter.ScheduleListAdapter;
import com.pelrario.girlfriendvideocall.alarm.AlarmScheduler;
import com.pelrario.girlfriendvideocall.database.ScheduleDatabase;
import com.pelrario.girlfriendvideocall.database.ScheduleEntry;
import com.pelrario.girlfriendvideocall.fakeringing.FakeCallReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ViewScheduleScreenActivity extends AppCompatActivity implements ScheduleListAdapter.ScheduleActionListener {
    ListView scheduleList;
    ScheduleListAdapter scheduleAdapter;
    private Toolbar toolbar;
    private ScheduleDatabase scheduleDatabase;
    private List<ScheduleEntry> schedules;
    /**
     * Shared by onScheduleToggled and scheduleCall: the stored date must be set on it before
     * scheduleCall's second branch reads it. Created once in onCreate.
     */
    private Calendar calendar;


    /**
     * The first test compares against the hour and minute of the live clock: a time still ahead
     * rings today. In the other branch, the time is set on calendar's date and moved one day plus
     * 1 ms ahead until it is after now. For example, 08:00 seen at 09:30 becomes 08:00:00.001
     * tomorrow.
     */
    private void scheduleCall(int hour, int minute, int second, int selectedSound, String soundFilePath, int rowId) {
        Calendar now = Calendar.getInstance();
        // An equal hour and minute counts as still ahead whatever the seconds: 09:30:10 seen at
        // 09:30:45 takes the first branch.
        if (hour > now.get(Calendar.HOUR_OF_DAY) || (hour >= now.get(Calendar.HOUR_OF_DAY) && minute >= now.get(Calendar.MINUTE))) {
            // This branch starts from now, so the stored date plays no part, and now's
            // milliseconds are kept.
            calendar.setTimeInMillis(now.getTimeInMillis());
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            AlarmScheduler.scheduleAlarm(ViewScheduleScreenActivity.this, calendar.getTimeInMillis(), selectedSound, soundFilePath, rowId);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            // A time that has already passed is moved on a day at a time, to its next occurrence.
            while (calendar.getTimeInMillis() <= now.getTimeInMillis()) {
                calendar.setTimeInMillis(calendar.getTimeInMillis() + TimeUnit.DAYS.toMillis(1) + 1);
            }
            AlarmScheduler.scheduleAlarm(ViewScheduleScreenActivity.this, calendar.getTimeInMillis(), selectedSound, soundFilePath, rowId);
        }

    }

    /**
     * Reads every row, on or off; onResume calls it so rows added on the add screen appear on
     * return.
     */
    private void loadSchedules() {
        schedules = scheduleDatabase.getAllSchedules();
    }

    private void closeScreen() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    @Override
    public void onScheduleToggled(int rowId, boolean isChecked, ScheduleEntry data) {
        if (isChecked) {
            scheduleDatabase.execute("UPDATE santaCallTable SET flag=1 WHERE id=" + rowId);
            final String storedDate = data.getDate();
            // Same pattern, with the default locale for the month abbreviation, as
            // SoundSelectionActivity formats with. A ParseException leaves calendar on whatever
            // date it held before, from onCreate or an earlier toggle.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd");
            try {
                calendar.setTime(dateFormat.parse(storedDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            scheduleCall(data.getHour(), data.getMinute(), data.getSecond(), data.getSoundIndex(), data.getFilePath(), rowId);
        } else {
            scheduleDatabase.execute("UPDATE santaCallTable SET flag=0 WHERE id=" + rowId);
            // AlarmManager.cancel matches on request code and target component. Extras take no
            // part, so rowId and FakeCallReceiver must match the values used when the alarm was
            // set.
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(this, FakeCallReceiver.class);

            intent.putExtra(getString(R.string.position), data.getSoundIndex());
            intent.putExtra(getString(R.string.recoredFilePath), data.getFilePath());


            PendingIntent alarmIntent = PendingIntent.getBroadcast(this, rowId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.cancel(alarmIntent);
        }
    }

    /**
     * Started without a result; the list refreshes in onResume when this screen comes back.
     */
    public void addSchedule(View view) {
        Intent showSchedule = new Intent(this, ScheduleGirlFriendTimeActivity.class);
        startActivity(showSchedule);


    }

    /**
     * Back may show an ad, then closes with the fade.
     */
    @Override
    public void onBackPressed() {
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }

        closeScreen();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_schedule_screen);
        toolbar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.view_schedules);
        scheduleList = (ListView) findViewById(R.id.listViewForScheduledCall);

        scheduleDatabase = ScheduleDatabase.getInstance(this);
        // Created once here and reused by every toggle, so its date carries over between calls.
        calendar = Calendar.getInstance();
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeScreen();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every return to the screen, so the adapter is rebuilt with fresh rows; an empty
     * table shows a toast and finishes the screen instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadSchedules();
        if (schedules.size() > 0) {
            scheduleAdapter = new ScheduleListAdapter(this, schedules, this);
            scheduleList.setAdapter(scheduleAdapter);
        } else {
            Toast.makeText(this, R.string.please_create_schedule_call, Toast.LENGTH_SHORT).show();
            finish();
        }
    }


}
