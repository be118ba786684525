/*
 * Generic type with parameter T; it declares no members.
 */
package q0.recycler.prefetch;

public class Slot<T> {
}
