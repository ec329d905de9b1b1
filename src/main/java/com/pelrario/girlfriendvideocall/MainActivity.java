/*
 * Main screen: it sets up the ad client and a cross-promotion strip, and starts the
 * call-scheduling flow. Tapping schedule calls checkStoragePermission with request code 103. That
 * either opens ScheduleGirlFriendTimeActivity right away or asks for read and write storage
 * access, and onRequestPermissionsResult opens it once access is given. The schedule screen is
 * started for a result under the same code, and an OK result from it finishes this activity as
 * well. The back key shows an exit ad instead of leaving when one is ready.
 */
package com.pelrario.girlfriendvideocall;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.CrossPromotion;

public class MainActivity extends Activity {

    /**
     * Ten keys for the cross-promotion strip. prankTitles, prankPackages and the icon ids built in
     * onCreate list their entries in the same order.
     */
    private static String[] prankKeys = {"fireprank", "dogprank", "catvideocall", "mouseprank", "ghostprank", "lionprank", "ghostcaller", "dino", "cutpaste", "talkinglion"};
    private static String[] prankTitles = {"Fire in Phone", "Dog in Phone", "Cat Video Call", "Mouse in Phone", "Ghost in Phone", "Lion in Phone", "Ghost Caller Prank", "Talking Dinosaur", "Cut Paste Photos", "Talking Lion"};
    private static String[] prankPackages = {"com.pelrario.fireprank", "com.pelrario.doginphoneprank", "com.km.catvideocall", "com.pelrario.mouserunningprank", "com.pelrario.ghostprank", "com.pelrario.lionInPhonePrank", "com.pelrario.ghostphonecall", "com.km.life.dinosaur", "com.km.cutpaste.util", "com.km.voice.talkinglion"};

    /**
     * Starts the schedule screen for a result under code 103, which is the code onActivityResult
     * checks before finishing this screen.
     */
    private void startScheduleActivity() {
        Intent intent = new Intent(this, ScheduleGirlFriendTimeActivity.class);
        startActivityForResult(intent, 103);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Runs the action tied to requestCode when both storage permissions are held. Otherwise it
     * requests them under that same code, so onRequestPermissionsResult can resume the action.
     * Only code 103 has an action; with access held, any other code does nothing.
     */
    private void checkStoragePermission(final int requestCode) {
        // Below API 11 the runtime check is skipped and the action runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case 103:
                        startScheduleActivity();
                        break;
                }

            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // When the system says a rationale should be shown, the request waits until the
                // user taps the action on a snackbar that stays up. Otherwise the request goes out
                // immediately.
                Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permission_rationale_rw, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.done, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                            }
                        })
                        .show();

            } else {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            switch (requestCode) {
                case 103:
                    startScheduleActivity();
                    break;
            }
        }
    }

    /**
     * Opens the system's app details page for this package, built from a package:<name> URI, where
     * the user can grant denied permissions by hand.
     */
    public static void openAppSettings(Activity activity) {

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the settings page open as its own task rather than inside this activity's
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result counts, so backing out of the schedule flow leaves this screen open.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                // Code 103 comes back OK when the schedule chain completes, so the main screen
                // closes too.
                case 103:
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {

        // When an exit ad is ready, back shows it and does not close this activity here. The
        // default back behavior runs only when no ad is ready.
        if (AdManager.isExitAdReady(getApplication())) {
            AdManager.showExitAd(this);
        } else
            super.onBackPressed();
    }

    public void onClickScheduleCall(View view) {

        // Code 103 links both the permission request and the later activity result to the schedule
        // flow.
        checkStoragePermission(103);
    }

    /**
     * Viewing schedules needs no permission check and is not started for a result.
     */
    public void onClickViewSchedule(View view) {

        startActivity(new Intent(this, ViewScheduleScreenActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The ad client is initialised before the cross-promotion strip is filled.
        AdManager.init(getApplication());

        LinearLayout layout = (LinearLayout) findViewById(R.id.adViewBottom);
        Integer[] iconIds = {R.drawable.fireprank, R.drawable.dogprank, R.drawable.catvideocall, R.drawable.mouseprank, R.drawable.ghostprank, R.drawable.lionprank, R.drawable.ghostcaller,
                R.drawable.dino, R.drawable.cutpaste, R.drawable.talkinglion};
        // The strip is filled into the adViewBottom layout from the four ordered arrays.
        CrossPromotion.show(getApplication(), layout, 6, prankKeys, prankTitles, prankPackages, iconIds);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 102 only reports the outcome. Code 103 also resumes the schedule flow when access
        // is given.
        switch (requestCode) {
            case 102: {

                // Only grantResults[0] is checked, and on API 14 and 15 it counts as granted
                // whatever it says. An empty array, as when the request is interrupted, counts as
                // denied.
                if (grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permision_available_rw, Snackbar.LENGTH_SHORT).show();
                } else {
                    // On denial, a snackbar that stays up offers a shortcut to the app settings
                    // page.
                    Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    openAppSettings(MainActivity.this);
                                }
                            })
                            .show();
                }
                // Returning here means super is not called for code 102, unlike the other codes.
                return;
            }
            case 103: {

                // For 103, grantResults[0] is READ_EXTERNAL_STORAGE, the first entry in the array
                // checkStoragePermission sends.
                if (grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                    startScheduleActivity();
                } else {
                    // A denial is not re-requested. The user stays on this screen with a shortcut
                    // to settings.
                    Snackbar.make(findViewById(R.id.LinearLayout1), R.string.write_permissions_not_granted_go_to_setting, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    openAppSettings(MainActivity.this);
                                }
                            })
                            .show();

                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
