/*
 * Plain data holder for one schedule row. getAllSchedules fills it; insert, the list adapter and
 * the alarm path read it. Every field defaults to 0 or null until set, so a freshly built entry
 * has id 0 and flag 0.
 */
package com.pelrario.girlfriendvideocall.database;

/**
 * One stored schedule: a row of santaCallTable. soundIndex is 0 to 3 for a bundled sound or -1 for
 * the recording at filePath; flag is 1 while the alarm is on and 0 once it is switched off.
 */
public class ScheduleEntry {

    /**
     * The database assigns id, so an entry built for insert keeps 0 here; the real id comes from
     * getLastInsertId or a later read.
     */
    private int id, soundIndex, hour, minute, second, flag;
    /**
     * date is stored and shown as text exactly as given.
     */
    private String date, filePath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSoundIndex() {
        return soundIndex;
    }

    public void setSoundIndex(int soundIndex) {
        this.soundIndex = soundIndex;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Any int is accepted, but the list shows the switch on only for 1.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }
}
