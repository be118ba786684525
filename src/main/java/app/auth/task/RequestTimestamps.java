/*
 * Holds one process-wide static long, lastRequestTime, that any class can read or overwrite; it
 * starts at 0.
 */
package app.auth.task;

public class RequestTimestamps {
    public static long lastRequestTime;
}
