package app.js

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.mozilla.javascript.BaseFunction
import org.mozilla.javascript.Context
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined
import org.mozilla.javascript.Wrapper
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The JS engine that runs the core JS, on Rhino. Scripts run one at a time in one global scope, so
 * a const of one script is seen by the next; the suspending calls run on [dispatcher], in order. An object
 * handed to [exposeObject] is reachable from JS under its name, with its @RetainMethodSignature methods.
 */
class RhinoJsEngine(dispatcher: CoroutineDispatcher) : JsEngine {

    /** One script at a time, in the order they were handed in. */
    private val dispatcher = dispatcher.limitedParallelism(1)

    private val lock = Any()
    private val listeners = CopyOnWriteArraySet<JsEngineListener>()
    private var scope: ScriptableObject? = enter { it.initStandardObjects() }
    private var failures = 0

    override fun getHasFailures(): Boolean = synchronized(lock) { failures > 0 }

    override fun addListener(listener: JsEngineListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: JsEngineListener) {
        listeners.remove(listener)
    }

    override fun exposeObject(target: Any, name: String) {
        synchronized(lock) {
            val global = scope ?: return
            enter { ScriptableObject.putProperty(global, name, exposedMethods(target, global)) }
        }
        listeners.forEach { it.onObjectExposed(name) }
    }

    override suspend fun loadScript(script: String): Boolean = withContext(dispatcher) {
        val before = synchronized(lock) { failures }
        evaluate(script)
        synchronized(lock) { failures == before }
    }

    override suspend fun runScript(script: String) {
        withContext(dispatcher) { evaluate(script) }
    }

    override suspend fun runScriptForResult(script: String): Any = withContext(dispatcher) {
        evaluate(script) ?: Undefined.instance
    }

    override fun runScriptSync(script: String): Any? = evaluate(script)

    override fun close() {
        synchronized(lock) { scope = null }
    }

    /** Runs [script] in the global scope; an uncaught error is logged, counted and gives null. */
    private fun evaluate(script: String): Any? = synchronized(lock) {
        val global = scope ?: return null.also { DraraTixLog.w("The JS engine is closed") }
        enter { context ->
            try {
                toJava(context.evaluateString(global, script, "sdk_core", 1, null))
            } catch (e: RhinoException) {
                failures++
                DraraTixLog.e("Uncaught JS error: ${e.details()} at line ${e.lineNumber()}: ${e.lineSource()}")
                null
            }
        }
    }

    private fun <T> enter(block: (Context) -> T): T {
        val context = Context.enter()
        try {
            // Interpreted, as on Android, where no bytecode can be generated.
            context.optimizationLevel = -1
            context.languageVersion = Context.VERSION_ES6
            return block(context)
        } finally {
            Context.exit()
        }
    }

    /** A JS object whose functions call the @RetainMethodSignature methods of [target] by name. */
    private fun exposedMethods(target: Any, global: Scriptable): Scriptable {
        val exposed = NativeObject()
        exposed.prototype = ScriptableObject.getObjectPrototype(global)
        exposed.parentScope = global
        target.javaClass.methods
            .filter { it.isAnnotationPresent(RetainMethodSignature::class.java) }
            .groupBy { it.name }
            .forEach { (name, overloads) -> exposed.put(name, exposed, NativeMethod(target, overloads)) }
        return exposed
    }

    private class NativeMethod(private val target: Any, private val overloads: List<Method>) : BaseFunction() {
        override fun call(cx: Context, scope: Scriptable, thisObj: Scriptable?, args: Array<out Any?>): Any? {
            val method = overloads.firstOrNull { it.parameterCount == args.size } ?: overloads.first()
            val javaArgs = method.parameterTypes.mapIndexed { index, type ->
                val arg = args.getOrNull(index)
                if (arg == null || arg is Undefined) null else Context.jsToJava(arg, type)
            }.toTypedArray()
            val result = try {
                method.invoke(target, *javaArgs)
            } catch (e: InvocationTargetException) {
                throw Context.throwAsScriptRuntimeEx(e.targetException)
            }
            return if (method.returnType == Void.TYPE) Undefined.instance else Context.javaToJS(result, scope)
        }
    }

    private fun toJava(value: Any?): Any? = when (value) {
        null, is Undefined -> null
        is Wrapper -> value.unwrap()
        is CharSequence -> value.toString()
        else -> value
    }
}
