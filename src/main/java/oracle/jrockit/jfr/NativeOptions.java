/*
 * Options subtype adding no members of its own.
 */
package oracle.jrockit.jfr;

final class NativeOptions extends Options {
}
