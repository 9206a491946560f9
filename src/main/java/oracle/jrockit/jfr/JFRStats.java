/*
 * Marker type with no methods, implemented by NativeJFRStats.
 */
package oracle.jrockit.jfr;

public interface JFRStats {
}
