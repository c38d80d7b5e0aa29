package app.js;

import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

public final class JsEngineFactory {

    @NotNull
    public static final JsEngine create() {
        // Each call builds a new RhinoJsEngine, passing it the default dispatcher.
        return new RhinoJsEngine(Dispatchers.getDefault());
    }
}
