package app.ads.core

/**
 * How the download of a video into the disk cache went.
 */
sealed class VideoCacheResult {
    /** @property shouldClearAsset the file on disk is broken and must go */
    class VideoCacheFailure(val shouldClearAsset: Boolean = false) : VideoCacheResult()

    /** @property size the video's length in bytes */
    class VideoCacheSuccess(val isPlayable: Boolean, val size: Long) : VideoCacheResult()
}
