/*
 * Initializes the login SDK. It resolves a config, using defaults when null, then checks the
 * context, the INTERNET permission and that TapTapActivity is declared in the manifest. Only the
 * first call that passes these checks stores preferences, client id and region, and syncs an
 * existing access token. Every passing call applies the display options and registers the login
 * service. Entry points are synchronized on the class.
 */
package app.login;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.IscTapLoginService;
import com.taptap.sdk.LoginSdkConfig;
import com.taptap.sdk.Profile;
import com.taptap.sdk.RegionType;
import com.taptap.sdk.ui.TapTapActivity;
import com.tds.common.isc.IscServiceManager;

import app.common.util.UserStateWriter;

public class SdkInitializer {

    /**
     * Volatile so Preconditions.checkInitialized sees it from any thread; once true, a different
     * client id or region passed to a later call is ignored.
     */
    public static volatile boolean initialized;

    /**
     * Initializes the TapTap Login SDK with the default configuration.
     *
     * @param context  the Android context
     * @param clientId the client id
     */
    public synchronized static void init(Context context, String clientId) {
        // resolveConfig(null) gives the defaults, and initWithConfig resolves again, which returns
        // that same object unchanged.
        initWithConfig(context, clientId, resolveConfig(null));
    }

    public synchronized static RegionType getRegion() {
        return SdkConfig.getRegion();
    }

    /**
     * Initializes the TapTap Login SDK.
     *
     * @param context        the Android context
     * @param clientId       the client id
     * @param loginSdkConfig the SDK configuration, or null for the defaults
     */
    public synchronized static void initWithConfig(Context context, String clientId, LoginSdkConfig loginSdkConfig) {
        LoginSdkConfig config = resolveConfig(loginSdkConfig);
        Preconditions.requireNonNull(context, "application context");
        Preconditions.requireNonNull(context, "context");
        // A missing INTERNET permission is only reported, and initialization goes on.
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED) {
            UserStateWriter.reportError("No internet permissions granted for the app, please add <uses-permission android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml.");
        }
        Preconditions.requireNonNull(context, "context");
        PackageManager pm = context.getPackageManager();
        ActivityInfo activityInfo = null;
        // A null PackageManager leaves activityInfo null, so it fails the same way as an
        // undeclared activity.
        if (pm != null) {
            ComponentName componentName = new ComponentName(context, TapTapActivity.class);
            try {
                activityInfo = pm.getActivityInfo(componentName, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                activityInfo = null;
            }
        }
        if (activityInfo == null) {
            // This is thrown before any state changes, so a later call after the manifest is
            // corrected starts from scratch.
            throw new IllegalStateException("TapTapActivity is not declared in the AndroidManifest.xml, please add com.taptap.sdk.ui.TapTapActivity to your AndroidManifest.xml file. ");
        }
        if (!initialized) {
            // The flag is set before the setup steps, so a later call skips them even if one of
            // them throws.
            initialized = true;
            SharedPreferences sharedPreferences = context.getSharedPreferences("taptap_sharepreference", Context.MODE_PRIVATE);
            PreferenceStore.instance = new PreferenceStore(sharedPreferences);
            SdkConfig.setClientId(clientId);
            SdkConfig.setRegion(config.regionType);
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            Profile profile = Profile.getCurrentProfile();
            // An existing token is given to UserStateWriter with the client id, and a missing
            // cached profile starts a fetch with no callback.
            if (accessToken != null) {
                UserStateWriter.saveToken(accessToken.access_token, clientId);
                if (profile == null) {
                    Profile.fetchProfileForCurrentAccessToken(null);
                }
            }
        }
        // These lines run outside the first-time block, so each call overwrites the display
        // options even though client id and region stay fixed.
        SdkConfig.roundCorner = config.roundCorner;
        SdkConfig.portrait = config.isPortrait;
        IscServiceManager.register(IscTapLoginService.class);
    }

    public synchronized static String getClientId() {
        return SdkConfig.getClientId();
    }

    /**
     * Returns the given config as is; only null is replaced by a new default with region CN,
     * rounded corners and portrait.
     */
    public static synchronized LoginSdkConfig resolveConfig(LoginSdkConfig loginSdkConfig) {
        if (loginSdkConfig == null) {
            LoginSdkConfig tapSdkConfig = new LoginSdkConfig();
            tapSdkConfig.roundCorner = true;
            tapSdkConfig.isPortrait = true;
            tapSdkConfig.regionType = RegionType.CN;
            loginSdkConfig = tapSdkConfig;
        }
        return loginSdkConfig;
    }

}
