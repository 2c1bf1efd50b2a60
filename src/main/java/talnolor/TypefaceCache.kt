/*
 * Memoises typeface load results per font under one shared lock. A lookup checks cachedResults and
 * then pendingResults. On a miss, block runs outside the lock and its result is stored: null
 * results go to pendingResults and others to cachedResults. putResult stores an explicit result by
 * the same rule.
 */
package talnolor

/**
 * Caches the results of asynchronous typeface loads.
 */
class TypefaceCache() {
    val cachedResults = ResultCache<CacheKey, AsyncTypefaceResult>()
    val pendingResults = ResultMap<CacheKey, AsyncTypefaceResult>(0)
    val lock = LockObject()

    suspend fun loadTypeface(
        font: FontDescriptor,
        monitor: FontLoader,
        block: suspend () -> Any?
    ): Any? {
        monitor.loaderKey()
        // Every key gets a null loaderKey, so lookups for the same font share one entry whatever
        // loader asks.
        val key = CacheKey(
            font = font,
            loaderKey = null
        )
        synchronized(lock) {
            // A stored null result also counts as a hit, so a font that loaded as null returns
            // null without running block again.
            val result = cachedResults.get(key) ?: pendingResults.get(key)
            if (result != null) {
                return result.result
            }
        }
        val resolverContextForCollection = false
        // block runs without holding the lock, so lookups for other fonts can proceed while it
        // loads.
        val result: Any? = block()
        synchronized(lock) {
            if (result == null) {
                pendingResults.put(key, AsyncTypefaceResult(null))
            } else {
                if (resolverContextForCollection) {
                    pendingResults.put(key, AsyncTypefaceResult(result))
                } else {
                    cachedResults.put(key, AsyncTypefaceResult(result))
                }
            }
        }
        return result
    }

    companion object {
        /** Put an explicit [result] into the cache. */
        @JvmStatic
        fun putResult(
            typefaceCache: TypefaceCache,
            font: FontDescriptor,
            platformFontLoader: FontLoader,
            result: Any?
        ) {
            platformFontLoader.loaderKey()
            val key = CacheKey(
                font = font,
                loaderKey = null
            )
            // Takes the same lock as loadTypeface, so a put never interleaves with a lookup's read
            // or store.
            synchronized(typefaceCache.lock) {
                if (result == null) {
                    typefaceCache.pendingResults.put(key, TypefaceCache.AsyncTypefaceResult(null))
                } else {
                    typefaceCache.cachedResults.put(key, TypefaceCache.AsyncTypefaceResult(result))
                }
            }
        }
    }

    class CacheKey constructor(font: FontDescriptor, loaderKey: Any?) {
        val font: FontDescriptor = font

        val loaderKey: Any? = loaderKey

        /**
         * Keys match when both font and loaderKey are equal; hashCode combines the same two fields
         * with factor 31, so equal keys hash alike.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TypefaceCache.CacheKey) return false
            if (font != other.font) return false
            if (loaderKey != other.loaderKey) return false
            return true
        }

        override fun hashCode(): Int {
            var result = font.hashCode()
            result = 31 * result + (loaderKey?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String = "Key(font=$font, loaderKey=$loaderKey)"
    }

    class AsyncTypefaceResult constructor(result: Any?) {
        val result: Any? = result

        /**
         * Results are equal when their wrapped values are equal, which includes two null results.
         */
        override fun equals(other: Any?): Boolean = other is TypefaceCache.AsyncTypefaceResult && result == other.result

        override fun hashCode(): Int = result?.hashCode() ?: 0

        override fun toString(): String = "AsyncTypefaceResult(result=$result)"
    }
}
