package app.ads.core

/**
 * Something that holds resources until its owner is destroyed.
 */
interface Disposable {

    /**
     * Releases what this object holds; it is not used afterwards.
     */
    fun onDestroy()
}
