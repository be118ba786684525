/*
 * Checks a null argument, or use before SdkInitializer sets its initialized flag, and sends any
 * failure to UserStateWriter.reportError instead of throwing here.
 */
package app.login;

import app.common.util.UserStateWriter;

public class Preconditions {
    public static void requireNonNull(Object object, String argumentName) {
        if (object == null) {
            UserStateWriter.reportError("Argument '" + argumentName + "' can not be null");
        }
    }
    public static void checkInitialized() {
        if (!SdkInitializer.initialized) {
            UserStateWriter.reportError("sdk has not initialized. please call TapTapSdk.sdkInitialize first");
        }
    }

}
