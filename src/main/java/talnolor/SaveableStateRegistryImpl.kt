/*
 * Keeps values under string keys so they can be saved and later handed back. Providers register
 * per key. performSave asks each provider for its current value and lays the results over whatever
 * restored data is still unconsumed. consumeRestored returns restored values one at a time, in
 * list order. Several providers may share a key, and their values are saved as one list in
 * registration order.
 */
package talnolor

class SaveableStateRegistryImpl(
    savedRegistry: Map<String, List<Any?>>?,
    private val canBeSaved: (Any) -> Boolean,
) : SaveableRegistry {
    private val restored = (savedRegistry?.toMutableMap() ?: mutableMapOf())
    private val valueProviders = mutableMapOf<String, MutableList<() -> Any?>>()

    override fun canBeSaved(value: Any) = canBeSaved.invoke(value)

    override fun performSave(): Map<String, List<Any?>> {
        val map = restored.toMutableMap()
        valueProviders.forEach { (key, list) ->
            when (list.size) {
                // With a single provider, a null value is left out, so any older restored entry
                // for the key survives; with several providers, nulls keep their slots so that
                // positions line up on restore.
                1 -> {
                    val data = list[0]()
                    if (data != null) {
                        // Throws IllegalStateException if the provided value cannot be saved.
                        check(canBeSaved(data))
                        map[key] = listOf(data)
                    }
                }

                else -> {
                    map[key] = List(list.size) { index ->
                        val data = list[index]()
                        if (data == null) {
                            null
                        } else {
                            check(canBeSaved(data))
                            data
                        }
                    }
                }
            }
        }
        return map
    }

    override fun consumeRestored(key: String): Any? {
        return restored.remove(key)?.let {
            if (it.isEmpty()) return null
            // Example: restored [a, b] gives a on the first call, b on the second, then null
            // because the key is gone.
            if (it.size > 1) {
                restored[key] = it.subList(1, it.size)
            }
            it.first()
        }
    }

    override fun registerProvider(key: String, valueProvider: () -> Any?): SaveableRegistry.Entry {
        require(key.isNotBlank()) { "Registered key is empty or blank" }
        valueProviders.getOrPut(key) { mutableListOf() }.add(valueProvider)

        return object : SaveableRegistry.Entry {
            override fun unregister() {
                // The key is put back only while providers remain, so it disappears once its last
                // provider unregisters.
                val list = valueProviders.remove(key)
                list?.remove(valueProvider)
                if (list != null && list.isNotEmpty()) {
                    valueProviders[key] = list
                }
            }
        }
    }
}
