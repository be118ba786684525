/*
 * Declares a class with no fields, methods or behavior.
 */
package app.login;

public class EmptyHolder {
}
