/*
 * Holds one server record as an array of string parts and nothing else.
 */
package app.network;

public class ServerEntry {
    public String[] parts;

    public ServerEntry() {
    }
}
