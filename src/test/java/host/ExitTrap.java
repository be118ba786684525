package host;

import java.security.Permission;

/**
 * For tests: while installed, System.exit throws {@link Exit} instead of ending the JVM, so a test
 * can run the program's real exit path (GameActivity.exitGame) and see it, and surefire lives on.
 * Java 17 allows System.setSecurityManager (the surefire argLine also passes
 * -Djava.security.manager=allow, which later JDKs need). Everything else stays permitted.
 */
public final class ExitTrap extends SecurityManager {

	/** What System.exit(status) throws while the trap is in. */
	public static final class Exit extends SecurityException {
		public final int status;

		Exit(int status) {
			super("System.exit(" + status + ")");
			this.status = status;
		}
	}

	public static void install() {
		System.setSecurityManager(new ExitTrap());
	}

	public static void remove() {
		System.setSecurityManager(null);
	}

	@Override
	public void checkExit(int status) {
		throw new Exit(status);
	}

	@Override
	public void checkPermission(Permission perm) {
	}

	@Override
	public void checkPermission(Permission perm, Object context) {
	}
}
