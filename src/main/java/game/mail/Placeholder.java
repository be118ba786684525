/*
 * Declares an empty class with no fields or methods.
 */
package game.mail;

public class Placeholder {
}
