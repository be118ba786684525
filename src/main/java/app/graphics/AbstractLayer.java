/*
 * Declares an abstract class that adds no fields or methods of its own.
 */
package app.graphics;

public abstract class AbstractLayer {
}
