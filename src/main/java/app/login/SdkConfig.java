/*
 * Holds process-wide SDK settings in static fields, defaulting to region CN, rounded corners and
 * portrait. The client id and region accessors are synchronized on the class.
 */
package app.login;

import com.taptap.sdk.RegionType;

public class SdkConfig {
    public static String clientId;
    public static String clientSecret;
    public static RegionType region = RegionType.CN;
    public static boolean roundCorner = true;
    public static boolean portrait = true;

    public synchronized static void setClientId(String clientId) {
        SdkConfig.clientId = clientId;
    }

    public synchronized static RegionType getRegion() {
        return SdkConfig.region;
    }

    public synchronized static String getClientId() {
        // A null client id is reported through Preconditions and still returned to the caller.
        Preconditions.requireNonNull(clientId, "client_id");
        return clientId;
    }

    public synchronized static void setRegion(RegionType region) {
        SdkConfig.region = region;
    }
}
