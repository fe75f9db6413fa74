/*
 * Keeps named presets as one JSON array in a private SharedPreferences file, and looks them up,
 * saves, renames and deletes them by name. Each operation rereads the whole array through
 * getAllInternal, edits that fresh list and writes all of it back with saveAll, so nothing is
 * cached between calls. The companion's Gson has an adapter so that values declared as BulletInfo
 * come back as their concrete subclass.
 */
package com.ixtabex.app.flow.ballistic.model

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import com.ixtabex.app.util.getString
import java.lang.reflect.Type

class PresetsManager(context: Context) {
    private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences("presets.pref", Context.MODE_PRIVATE)

    /**
     * Before anything is saved, the "[]" default parses to an empty list, and callers can change
     * each returned list without touching storage.
     */
    private fun getAllInternal(): MutableList<PresetWrapper> = gson.fromJson<MutableList<PresetWrapper>>(
        prefs.getString(KEY_PRESETS, "[]"),
        object : TypeToken<List<PresetWrapper>>() {}.type
    )
    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * the next getAllInternal already sees the new list.
     */
    private fun saveAll(list: List<PresetWrapper>) = prefs.edit().putString(KEY_PRESETS, gson.toJson(list)).apply()
    /**
     * Removes every entry with this name, and writes the list back even when nothing matched.
     */
    fun deletePresetWithName(name: String) {
        getAllInternal().apply {
            removeAll { it.name == name }
        }.apply(::saveAll)
    }

    fun getAllPresets(): MutableList<PresetWrapper> = getAllInternal()
    fun isNameAvailable(name: String): Boolean {
        for (presetWrapper in getAllInternal()) {
            if (presetWrapper.name == name) {
                return false
            }
        }
        return true
    }
    fun renamePresetWithName(oldName: String, newName: String) {
        getAllInternal().apply {
            // first throws NoSuchElementException when no preset has oldName, and then nothing is
            // saved.
            first { it.name == oldName }.apply {
                name = newName
            }
        }.apply(::saveAll)
    }
    fun savePresetWrapper(preset: PresetWrapper) {
        getAllInternal().apply {
            // A preset with an existing name keeps that entry's position, so saving B' into [A, B,
            // C] gives [A, B', C]. A new name is appended at the end.
            indexOfFirst { it.name == preset.name }.let { index ->
                if (index == -1) {
                    add(preset)
                } else {
                    removeAt(index)
                    add(index, preset)
                }
            }
        }.apply(::saveAll)
    }

    companion object {
        private const val KEY_PRESETS = "key_presets"
        val TYPE_CATALOG_AMMUNITION = "catalog ammunition"
        val TYPE_CATALOG_BULLET = "catalog bullet"
        val TYPE_MANUAL_BULLET = "manual bullet"

        // Picks the concrete BulletInfo type from the "tag" field when reading, and by runtime type when writing
        private val deserializer = object : JsonDeserializer<BulletInfo>, JsonSerializer<BulletInfo> {
            // Any tag other than the two catalog values is read as ManualBulletInfo.
            override fun deserialize(
                json: JsonElement,
                typeOfT: Type,
                context: JsonDeserializationContext
            ): BulletInfo = when ((json as JsonObject).getString("tag")) {
                TYPE_CATALOG_BULLET -> context.deserialize<CatalogBulletInfo>(
                    json,
                    CatalogBulletInfo::class.java
                )
                TYPE_CATALOG_AMMUNITION -> context.deserialize<CatalogAmmunitionInfo>(
                    json,
                    CatalogAmmunitionInfo::class.java
                )
                else -> context.deserialize<ManualBulletInfo>(
                    json,
                    ManualBulletInfo::class.java
                )
            }

            // Gson applies this adapter to BulletInfo alone, so serializing with a concrete class
            // does not come back into it. No tag is added here, so it must already be among the
            // object's fields for deserialize to choose the right class.
            override fun serialize(
                src: BulletInfo,
                typeOfSrc: Type,
                context: JsonSerializationContext
            ): JsonElement = when (src) {
                is CatalogBulletInfo -> context.serialize(src, CatalogBulletInfo::class.java)
                is CatalogAmmunitionInfo -> context.serialize(src, CatalogAmmunitionInfo::class.java)
                else -> context.serialize(src, ManualBulletInfo::class.java)
            }

        }

        private val gson = GsonBuilder().registerTypeAdapter(BulletInfo::class.java, deserializer).create()
    }


}
