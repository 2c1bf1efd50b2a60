/*
 * Wraps an ObjectCacheDao for one scope: put tags each entry with the scope, and clear passes the
 * scope to the DAO.
 */
package talnolor

import de.talnolor.app.dataflow.objectcache.KeyValuePair

class ScopedObjectCache(
    private val scope: String,
    private val dao: ObjectCacheDao
) : ObjectCache {

    /**
     * Lookups pass only the key, not the scope.
     */
    override fun get(key: String, deserializer: Deserializer): Any? {
        return dao.get(key, deserializer)
    }

    override suspend fun clear() {
        dao.clear(scope)
    }

    override suspend fun put(key: String, value: String) {
        dao.put(KeyValuePair(key, scope, value))
    }
}
