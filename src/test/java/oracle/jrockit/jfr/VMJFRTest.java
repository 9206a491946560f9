package oracle.jrockit.jfr;

public final class VMJFRTest {

	private static int passed;

	public static void main(String[] args) throws Throwable {
		check(VMJFR.create() == null, "create() made a recorder while commercial features are locked");
		VMJFR jfr = new VMJFR();
		jfr.instrument();
		System.out.println(passed + " passed, 0 failed");
	}

	private static void check(boolean ok, String failure) {
		if (!ok) {
			throw new AssertionError(failure);
		}
		passed++;
	}
}
