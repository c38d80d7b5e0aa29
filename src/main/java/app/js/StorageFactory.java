package app.js;

import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

public final class StorageFactory {

    @NotNull
    public static final Storage create() {
        // Each call builds a new DefaultStorage, passing it the default dispatcher.
        return new DefaultStorage(Dispatchers.getDefault());
    }
}
