/*
 * Runs small JavaScript snippets in Rhino against one lazily built standard scope. Each call
 * enters a Context and always exits it in finally, and all calls use interpreted mode
 * (optimization level -1) since no bytecode is generated. evaluateScript isolates each run in a
 * child scope and reads a returnValue variable back as text. ScriptEngine.eval runs directly in
 * the shared scope and returns the raw result.
 */
package app.support

import org.json.JSONObject
import org.mozilla.javascript.ConsString
import org.mozilla.javascript.Context
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.ScriptableObject

object ScriptEvaluator {
    private val scriptScope: ScriptableObject by lazy {
        val cx = Context.enter()
        try {
            cx.optimizationLevel = -1
            // Safe standard objects give the usual JavaScript built-ins without Rhino's Java
            // package access.
            cx.initSafeStandardObjects()
        } finally {
            Context.exit()
        }
    }

    fun evaluateScript(fields: Map<String, String>, script: String): String {
        val cx = Context.enter()
        try {
            cx.optimizationLevel = -1
            // A fresh object whose prototype is the shared scope lets a script read the built-ins,
            // while its own assignments land on this per-call object and are gone after the call.
            val scope = cx.newObject(scriptScope)
            scope.prototype = scriptScope
            scope.parentScope = null
            if (!fields.isEmpty()) {
                for ((key, value) in fields) {
                    // Fields arrive as JavaScript strings. With fields {a:"1", b:"2"}, the script
                    // "returnValue = a + b" yields "12", not 3.
                    ScriptableObject.putProperty(scope, key, value)
                }
            }
            cx.evaluateString(scope, script, "script", 1, null)
            val returnValue = ScriptableObject.getProperty(scope, "returnValue")
            // Rhino may return concatenation results as ConsString instead of String, so both are
            // converted to text.
            if (returnValue is String) {
                return returnValue
            } else if (returnValue is ConsString) {
                return returnValue.toString()
            } else if (returnValue is NativeObject) {
                val jsonObject = JSONObject()
                for ((key1, value) in returnValue) {
                    jsonObject.put(key1!!.toString(), value!!.toString())
                }
                return jsonObject.toString()
            }
        } catch (_: Exception) {
        } finally {
            Context.exit()
        }
        // Any other returnValue type, a missing returnValue, or a script error all give an empty
        // string.
        return ""
    }

    /** Evaluates a plain expression (a formula with its values filled in) and returns its value. */
    val scriptEngine = ScriptEngine()

    class ScriptEngine {
        fun eval(script: String): Any? {
            val cx = Context.enter()
            try {
                cx.optimizationLevel = -1
                // Unlike evaluateScript, this evaluates in the shared scope itself, so top-level
                // variables it declares stay visible to later calls.
                return cx.evaluateString(scriptScope, script, "formula", 1, null)
            } finally {
                Context.exit()
            }
        }
    }
}
