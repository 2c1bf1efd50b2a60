/*
 * Looks up event group names and the drawable icons built from them. On construction it loads
 * event_groups.json from app storage into the shared ConfigStore LiveData, but only if that
 * LiveData is still empty. It then exposes that LiveData and a group collection mapped from it.
 * Icon names are the group name with a prefix, and resolveGroupName finds that name as described
 * below.
 */
package de.talnolor.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import androidx.annotation.DrawableRes
import androidx.lifecycle.LiveData
import talnolor.ConfigStore
import talnolor.ConfigurationStore
import talnolor.Event
import talnolor.EventGroup
import talnolor.EventGroupsConfig
import talnolor.GroupsMapper
import talnolor.LiveDataTransformations
import talnolor.NullableSerializers
import talnolor.decodeFromStream
import java.io.IOException

class EventResourceProvider(private val context: Context) {

    private val configs: LiveData<EventGroupsConfig>
    private val groups: LiveData<Collection<EventGroup>>

    init {
        if (ConfigStore.eventGroupsLiveData.value == null) {
            // The string literal is interned, so every instance locks the same object while
            // reading the file.
            synchronized("event_groups.json") {
                val eventGroups = try {
                    context.openFileInput("event_groups.json").use { input ->
                        ConfigurationStore.Default.decodeFromStream(NullableSerializers.nullable(EventGroupsConfig.serializer()), input)
                    }
                } catch (e: IOException) {
                    // File doesn't exists or corrupted.
                    null
                } catch (e: IllegalArgumentException) {
                    // A missing, unreadable or undecodable file leaves the LiveData as it was
                    // instead of posting null.
                    null
                }
                if (eventGroups != null) {
                    // postValue delivers later on the main thread, so configsAvailable() can still
                    // return false right after construction even when the file was read.
                    ConfigStore.eventGroupsLiveData.postValue(eventGroups)
                }
            }
        }
        configs = ConfigStore.eventGroupsLiveData
        groups = LiveDataTransformations.map(configs, GroupsMapper())
    }

    fun configsAvailable(): Boolean = configs.value != null

    @DrawableRes
    fun getFilterIconResId(group: EventGroup): Int {
        return GraphicUtils.getDrawableResByName(context, "haf_filter_" + group.name)
    }

    fun getGroups(): LiveData<Collection<EventGroup>> {
        return groups
    }

    fun getIcon(event: Event): Drawable? {
        return GraphicUtils.getDrawableByName(context, "haf_" + resolveGroupName(event))
    }

    @DrawableRes
    fun getIconResId(event: Event): Int {
        return GraphicUtils.getDrawableResByName(context, "haf_" + resolveGroupName(event))
    }

    fun resolveGroupName(event: Event): String? {
        var groupName = event.groupName
        // The config is searched by group id only when the event has no group name. With no group
        // id, no loaded config or no matching id, the empty or null name is returned unchanged.
        if (TextUtils.isEmpty(groupName)) {
            var group: EventGroup? = null
            event.groupId?.let {
                val configs = configs.value
                if (configs != null) {
                    group = configs.groups.firstOrNull { g -> g.id == it }
                }
            }
            if (group != null) {
                groupName = group!!.name
            }
        }
        return groupName
    }
}
