/*
 * Holds a key, a label and a value that may be null.
 */
package app.chat

class TextTriple(val key: String, val label: String, val value: String?) {

}
