/*
 * Static checks answered natively by the VM: support, unlocked commercial features, and whether
 * recording is enabled.
 */
package oracle.jrockit.jfr;

public abstract class JFR {

	public static native boolean isSupportedInVM();

	public static native boolean isCommercialFeaturesUnlocked();

	public static native boolean isEnabled();
}
