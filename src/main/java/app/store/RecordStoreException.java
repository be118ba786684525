/*
 * Checked exception base for the other store exception types.
 */
package app.store;

public class RecordStoreException extends Exception {
}
