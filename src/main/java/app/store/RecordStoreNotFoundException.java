/*
 * Subclass of RecordStoreException that adds no fields or methods of its own.
 */
package app.store;

public class RecordStoreNotFoundException extends RecordStoreException {
}
