/*
 * Base type, with no members, for the options JFRImpl's constructor accepts.
 */
package oracle.jrockit.jfr;

class Options {
}
