/*
 * Robolectric tests for the CheckUtils device helpers: cache expiry read from preferences, network
 * state, the front camera and permission checks, and the system UI flags for full screen. Each
 * test changes shadow state between calls and asserts the helper's answer follows it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * One Application backs both the preferences and the shadows, so changes made in a test are
     * visible to the helpers.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void cacheExpireTimeIsZeroOncePast() {
        // A time one minute ahead is a valid expiry and comes back unchanged; a missing key and a
        // time one millisecond in the past both read as 0.
        long future = System.currentTimeMillis() + 60000;
        assertEquals(0, CheckUtils.getCacheExpireTime(context));
        prefs().putLong(CheckUtils.CACHE_EXPIRE_KEY, future).commit();
        assertEquals(future, CheckUtils.getCacheExpireTime(context));
        prefs().putLong(CheckUtils.CACHE_EXPIRE_KEY, System.currentTimeMillis() - 1).commit();
        assertEquals(0, CheckUtils.getCacheExpireTime(context));
    }

    /**
     * Edits the same env_check file that PrefsHelper reads; commit writes synchronously, before
     * the next assertion.
     */
    private android.content.SharedPreferences.Editor prefs() {
        return context.getSharedPreferences(PrefsHelper.PREFS_NAME, Context.MODE_PRIVATE).edit();
    }

    @Test
    public void networkConnectedOnlyWithAConnectedNetwork() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both network types are set to disconnected first, so no connected network remains.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, networkInfo(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
        assertFalse(CheckUtils.isNetworkConnected(context));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        // One connected network, here Wi-Fi, is enough for true.
        assertTrue(CheckUtils.isNetworkConnected(context));
    }

    private static NetworkInfo networkInfo(int type, NetworkInfo.State state) {
        // Builds a NetworkInfo with the given type and state, subtype 0, and available set to
        // true.
        return ShadowNetworkInfo.newInstance(null, type, 0, true, state);
    }

    @Test
    public void cameraAndPermissions() {
        // The front camera feature is absent until it is set on the shadow PackageManager.
        assertFalse(CheckUtils.hasFrontCamera(context));
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        assertTrue(CheckUtils.hasFrontCamera(context));

        assertFalse(CheckUtils.hasCameraPermission(context));
        assertFalse(CheckUtils.hasRecordAudioPermission(context));
        // Granting CAMERA alone leaves RECORD_AUDIO false, so each check reads only its own
        // permission.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(CheckUtils.hasCameraPermission(context));
        assertFalse(CheckUtils.hasRecordAudioPermission(context));
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(CheckUtils.hasRecordAudioPermission(context));
    }

    @Test
    public void fullScreenSetsAndFlipsSystemUiFlags() {
        // setup runs the activity through create, start and resume, so its window has a decor
        // view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();

        CheckUtils.hideSystemUi(activity);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, decor.getSystemUiVisibility());
        CheckUtils.toggleImmersiveMode(activity);
        // hideSystemUi sets exactly hide-navigation plus immersive-sticky; toggling then leaves
        // only the fullscreen flag, clearing the other two.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());
    }
}
