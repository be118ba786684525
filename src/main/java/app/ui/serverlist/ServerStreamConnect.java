/*
 * An empty implementation of InputStreamEventConnect that adds no members of its own.
 */
package app.ui.serverlist;

import HD.connect.InputStreamEventConnect;

public class ServerStreamConnect implements InputStreamEventConnect {
}
