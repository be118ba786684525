/*
 * Interface that declares no methods, usable only as a type marker.
 */
package q0.recycler.prefetch;

public interface PrefetchListener {
}
