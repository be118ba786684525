/*
 * Abstract base class with no members or behaviour of its own.
 */
package q0.recycler.base;

public abstract  class AbstractTask {
}
