package app.graphics;

/** Intentionally empty. */
public class UnusedStub {
}
