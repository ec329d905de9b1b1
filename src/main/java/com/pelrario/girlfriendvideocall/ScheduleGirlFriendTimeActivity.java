/*
 * Lets the user pick a delay from nine preset buttons and passes it on to the sound selection
 * screen. onClickFab turns the tapped button's id into a millisecond count and splits it into
 * hours, minutes and seconds through setTimeFromMillis. onClickNext sends all four values as
 * extras to SoundSelectionActivity, started for result 1000. When that screen returns OK, this one
 * returns OK to its caller and finishes, so the chain back to the main screen unwinds. onCreate
 * draws the button labels as bitmaps and preselects one minute.
 */
package com.pelrario.girlfriendvideocall;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.dexati.adclient.AdManager;

public class ScheduleGirlFriendTimeActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Chosen delay in milliseconds. The hours, minutes and seconds fields are derived from it and
     * must be refreshed together, which onClickFab does through setTimeFromMillis.
     */
    private long millis;
    private int minutes = 0;
    private int hours, seconds;

    /**
     * Renders text into a bitmap sized tightly to it. Width is the measured text width truncated
     * to an int, and height runs from the top of the ascent to the bottom of the descent. Drawing
     * at y = -ascent puts the text's top at the bitmap's top edge; for example, an ascent of -18
     * and a descent of 5 give a baseline of 18 and a height of 23.
     */
    public static Bitmap createTextBitmap(String text, float textSize, int textColor) {

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) paint.measureText(text);
        int height = (int) (baseline + paint.descent());
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    private void closeActivity() {

        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Puts every preset button back on the default tint, so only the button tapped next carries
     * the selection tint.
     */
    private void resetFabTints() {

        ((FloatingActionButton) findViewById(R.id.sec_15)).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E91E63")));
        ((FloatingActionButton) findViewById(R.id.sec_30)).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E91E63")));
        ((FloatingActionButton) findViewById(R.id.min_1)).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E91E63")));
        ((FloatingActionButton) findViewById(R.id.min_2)).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E91E63")));
        ((FloatingActionButton) findViewById(R.id.min_3)).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E91E63")));
        ((FloatingActionButton) findViewById(R.id.min_5)).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E91E63")));
        ((FloatingActionButton) findViewById(R.id.min_10)).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E91E63")));
        ((FloatingActionButton) findViewById(R.id.min_15)).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E91E63")));
        ((FloatingActionButton) findViewById(R.id.min_30)).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E91E63")));
    }

    /**
     * The buttons carry no text, so each gets its number drawn as a white bitmap at size 20.
     * Seconds and minutes buttons can share a label, such as 15 and 30.
     */
    private void setFabLabels() {

        ((FloatingActionButton) findViewById(R.id.sec_15)).setImageBitmap(createTextBitmap("15", 20, Color.WHITE));
        ((FloatingActionButton) findViewById(R.id.sec_30)).setImageBitmap(createTextBitmap("30", 20, Color.WHITE));
        ((FloatingActionButton) findViewById(R.id.min_1)).setImageBitmap(createTextBitmap("1", 20, Color.WHITE));
        ((FloatingActionButton) findViewById(R.id.min_2)).setImageBitmap(createTextBitmap("2", 20, Color.WHITE));
        ((FloatingActionButton) findViewById(R.id.min_3)).setImageBitmap(createTextBitmap("3", 20, Color.WHITE));
        ((FloatingActionButton) findViewById(R.id.min_5)).setImageBitmap(createTextBitmap("5", 20, Color.WHITE));
        ((FloatingActionButton) findViewById(R.id.min_10)).setImageBitmap(createTextBitmap("10", 20, Color.WHITE));
        ((FloatingActionButton) findViewById(R.id.min_15)).setImageBitmap(createTextBitmap("15", 20, Color.WHITE));
        ((FloatingActionButton) findViewById(R.id.min_30)).setImageBitmap(createTextBitmap("30", 20, Color.WHITE));
    }

    /**
     * Splits a duration into clock fields; for example, 90,000 ms gives seconds 30, minutes 1 and
     * hours 0. Hours wrap at 24, so whole days drop out of the fields while millis still keeps
     * them.
     */
    public void setTimeFromMillis(long millis) {
        seconds = (int) (millis / 1000) % 60;
        minutes = (int) ((millis / (1000 * 60)) % 60);
        hours = (int) ((millis / (1000 * 60 * 60)) % 24);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                // 1000 is the code onClickNext uses. An OK from the sound screen is passed up with
                // this activity's own launch intent as data, which lets MainActivity close in
                // turn.
                case 1000:
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {

        // With an ad ready, back shows it and this screen stays open; otherwise back behaves
        // normally.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        } else
            super.onBackPressed();
    }

    /**
     * Handles taps on all nine preset buttons, and the tapped view must be a FloatingActionButton.
     * It tints the tapped button, then sets millis from the view id; for example, min_5 gives
     * 300,000 ms, split into minutes 5.
     */
    public void onClickFab(View view) {

        resetFabTints();
        ((FloatingActionButton) view).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#651FFF")));

        // An id not listed keeps the previous millis, which is then split again unchanged.
        switch (view.getId()) {
            case R.id.sec_15:
                millis = 15 * 1000;
                break;
            case R.id.sec_30:
                millis = 30 * 1000;
                break;
            case R.id.min_1:
                millis = 60 * 1000;
                break;
            case R.id.min_2:
                millis = (2 * 60 * 1000);
                break;
            case R.id.min_3:
                millis = (3 * 60 * 1000);
                break;
            case R.id.min_5:
                millis = (5 * 60 * 1000);
                break;
            case R.id.min_10:
                millis = (10 * 60 * 1000);
                break;
            case R.id.min_15:
                millis = (15 * 60 * 1000);
                break;
            case R.id.min_30:
                millis = (30 * 60 * 1000);
                break;
        }
        setTimeFromMillis(millis);
    }

    /**
     * Sends the raw millis along with its split fields. The next screen is started for result 1000
     * so that its OK can close this screen.
     */
    public void onClickNext(View view) {

        Intent intent = new Intent(this, SoundSelectionActivity.class);
        intent.putExtra("millis", millis);
        intent.putExtra("hours", hours);
        intent.putExtra("minutes", minutes);
        intent.putExtra("seconds", seconds);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_schedule_girl_friend_time);

        toolbar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.sechedule_girl_call);

        setFabLabels();
        // Preselecting the one-minute button sets millis to 60,000 before any tap. Every preset is
        // non-zero, so Next never sends a zero delay.
        onClickFab(findViewById(R.id.min_1));

        // An ad may show as soon as the screen opens.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes with the fade transition, and super still runs for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
