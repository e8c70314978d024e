/*
 * @JvmField lets Java read and write it as a plain static field.
 */
package config

/** A process-wide switch that ZalderoApp.onCreate turns off at start. */
object FeatureSwitch {
    @JvmField
    var enabled: Boolean = true
}
