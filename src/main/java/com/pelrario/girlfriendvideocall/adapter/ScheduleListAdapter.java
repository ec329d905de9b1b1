/*
 * Binds each stored schedule to a list row and reports switch flips to the caller. getView reuses
 * or inflates the row, fills in the time, date and message title from the entry and SoundCatalog,
 * then rewires the switch. A flip writes the new flag into the same ScheduleEntry object and then
 * calls the listener with that entry's row id. Because the entry is changed in place, anything
 * holding that object sees the new flag.
 */
package com.pelrario.girlfriendvideocall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.pelrario.girlfriendvideocall.R;
import com.pelrario.girlfriendvideocall.database.ScheduleEntry;
import com.pelrario.girlfriendvideocall.sound.SoundCatalog;

import java.util.List;

/**
 * A row per schedule: its time, date and message, and a switch that is on while its flag is 1.
 */
public class ScheduleListAdapter extends ArrayAdapter<ScheduleEntry> {

    /**
     * rowId is the schedule's row id, which the alarm also takes as its request code.
     */
    public interface ScheduleActionListener {
        /**
         * Called on every flip of a row's switch, after the entry's flag has already been set to
         * match isChecked.
         */
        void onScheduleToggled(int rowId, boolean isChecked, ScheduleEntry data);
    }

    private final ScheduleActionListener listener;

    public ScheduleListAdapter(Context context, List<ScheduleEntry> schedules, ScheduleActionListener listener) {
        super(context, R.layout.schedule_list_item, schedules);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with attachToRoot false because the ListView adds the returned row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.schedule_list_item, parent, false);
        }
        // The time is zero-padded to two digits each, so hour 7 and minute 5 show as 07:05.
        final ScheduleEntry entry = getItem(position);
        ((TextView) convertView.findViewById(R.id.scheduleTime)).setText(String.format("%02d:%02d", entry.getHour(), entry.getMinute()));
        ((TextView) convertView.findViewById(R.id.scheduleDate)).setText(entry.getDate());
        // Index -1 is the recording, the catalog's last slot.
        int titleIndex = entry.getSoundIndex() == -1 ? SoundCatalog.titles.length - 1 : entry.getSoundIndex();
        ((TextView) convertView.findViewById(R.id.scheduleMessage)).setText(SoundCatalog.titles[titleIndex]);

        Switch scheduleSwitch = (Switch) convertView.findViewById(R.id.scheduleSwitch);
        // A recycled row must not report the old entry's switch change.
        scheduleSwitch.setOnCheckedChangeListener(null);
        // The switch shows on only when flag is exactly 1; any other value shows it off.
        scheduleSwitch.setChecked(entry.getFlag() == 1);
        scheduleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This writes only the in-memory entry; nothing in this method touches the
                // database or the alarm.
                entry.setFlag(isChecked ? 1 : 0);
                listener.onScheduleToggled(entry.getId(), isChecked, entry);
            }
        });
        return convertView;
    }
}
