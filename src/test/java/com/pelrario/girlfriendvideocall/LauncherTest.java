/*
 * Checks the launcher's tiles and the storage-permission gate in front of Schedule Call. With
 * storage granted, the tap starts ScheduleGirlFriendTimeActivity for a result under request code
 * 103. Without storage, the same code asks for read and write permission. A refusal, or an earlier
 * denial, shows a snackbar instead.
 */
package com.pelrario.girlfriendvideocall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class LauncherTest extends AppTest {

    /**
     * The order matters, because assertArrayEquals compares the requested array element by
     * element.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void launcherShowsSixTilesAndScheduleCallOpensTheFlowWithStorageGranted() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // getChildCount counts direct children only, so views nested inside a tile do not add to
        // the six.
        assertEquals(6, ((LinearLayout) main.findViewById(R.id.adViewBottom)).getChildCount());

        tap(main, R.string.schedule_call);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScheduleGirlFriendTimeActivity.class.getName(), started.intent.getComponent().getClassName());
        // The tests below expect this same 103 as the permission request code.
        assertEquals(103, started.requestCode);
    }

    @Test
    public void withoutStorageScheduleCallAsksAndARefusalPointsToSettings() {
        shadowOf(app).denyPermissions(STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        tap(main, R.string.schedule_call);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(103, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);

        // Calls the callback directly, as the system would after the dialog, with both permissions
        // refused.
        main.onRequestPermissionsResult(103, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.write_permissions_not_granted_go_to_setting), snackbarText(main));
        assertSnackbarOpensSettings(main);
    }

    @Test
    public void afterAnEarlierDenialTheRationaleAsksOnlyWhenItsActionIsTapped() {
        shadowOf(app).denyPermissions(STORAGE);
        // With the rationale flagged for READ, the tap must show the rationale snackbar and
        // request nothing until its action is clicked.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        tap(main, R.string.schedule_call);
        assertEquals(main.getString(R.string.permission_rationale_rw), snackbarText(main));
        // Null means that no permission request has been made yet.
        assertEquals(null, shadowOf(main).getLastRequestedPermission());
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(103, shadowOf(main).getLastRequestedPermission().requestCode);
    }
}
