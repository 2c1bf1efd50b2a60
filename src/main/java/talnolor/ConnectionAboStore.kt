/*
 * Declares the contract of a store of abos: suspending calls save, replace, load, fetch and delete
 * them, plain calls read or change single entries by id or by two to four string keys, and
 * DataStream observers report the whole store, entries of one type, per-id state and sync state.
 * AboMerger builds one combined value from three lookups on a concrete AboStoreImpl.
 */
package talnolor

import de.talnolor.data.ConnectionPushAbo
import de.talnolor.data.StoredAbo

import java.io.Serializable

interface ConnectionAboStore {
    suspend fun saveAbos(abos: List<*>): Any?

    suspend fun fetchAboDetails(key: String): Iterable<*>

    fun observeAbo(id: String): DataStream

    suspend fun replaceAbos(abos: ArrayList<*>): Any?

    fun hasPendingChanges(): Boolean

    fun containsAbo(first: String, second: String, third: String): Boolean

    suspend fun updateAbo(abo: StoredAbo): Any?

    fun removeAbo(id: String)

    fun getAllAbos(): ArrayList<*>

    fun observeAllAbos(): DataStream

    fun setAboState(id: String, state: AboState)

    fun clear()

    fun findConnectionAbo(first: String, second: String, third: String): ConnectionPushAbo?

    fun hasAbo(id: String): Boolean

    fun matchesAbo(first: String, second: String, third: String, fourth: String): Boolean

    fun observeConnectionAbos(): DataStream

    fun getAboEvents(): AboEvents

    fun observeAbosOfType(type: String): DataStream

    fun findAbos(first: String, second: String): ArrayList<*>

    fun observeSyncState(): DataStream

    fun isEmpty(): Boolean

    suspend fun deleteAbo(id: String): Any?

    fun observeAboState(id: String): DataStream

    fun markAboRead(id: String)

    suspend fun loadAbo(key: String): Iterable<*>

    suspend fun saveAbo(abo: StoredAbo)

    fun isPushEnabled(): Boolean

    suspend fun loadAboById(id: String): Any?

    fun markAboSeen(id: String)

    fun refresh()

    fun setAbos(abos: ArrayList<*>)

    fun getAbosByGroup(group: String): ArrayList<*>

    fun getAbo(id: String): StoredAbo?

    object AboMerger {
        @JvmStatic
        suspend fun mergeAbos(store: AboStoreImpl, key: String): Serializable {
            // The three lookups run one after another with the same key, fetchAbos first, then
            // loadAbo, then fetchAboDetails. The two concat calls fold their results into one
            // value, and the details result is the first argument of the outer concat.
            val fetchAbos = store.fetchAbos(key)
            val merged = CollectionUtil.concat(store.loadAbo(key), fetchAbos)
            return CollectionUtil.concat(store.fetchAboDetails(key), merged)
        }
    }
}
