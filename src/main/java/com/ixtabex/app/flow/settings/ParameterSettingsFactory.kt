package com.ixtabex.app.flow.settings

import android.content.Context

import com.ixtabex.app.BuildFlags
import com.ixtabex.app.flow.device.api2.model.SoftVersion
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.parameter.SkuCatalog

/**
 * Builds the setting items a device SKU supports. Each builder returns its items in the order
 * listed.
 */
class ParameterSettingsFactory(private val commandPoster: CommandSender, context: Context) : SettingsItemFactory(commandPoster, context) {
        private fun buildBasicSettings(version: SoftVersion): List<SettingItem> = listOf(
                buildFourLanguageSettings(version),   // 1. Язык
                unitsItem(listOf(UnitModes.meters, UnitModes.yards)),  // 2. Единицы
                DateTimeSettingItem(commandPoster),   // 3. Дата и время
                shutterModeItem(listOf(ShutterModes.manual, ShutterModes.semiAutomatic, ShutterModes.auto))  // 4. Режим затвора
        )

        private fun buildExtendedSettings(version: SoftVersion?): List<SettingItem> = listOf(
                buildLanguageSettings(version),       // 1. Язык
                unitsItem(listOf(UnitModes.meters, UnitModes.yards)),  // 2. Единицы
                DateTimeSettingItem(commandPoster),   // 3. Дата и время
                createFormatItem(),                   // 4. Формат изображения
                shutterModeItem(listOf(ShutterModes.manual, ShutterModes.semiAutomatic, ShutterModes.auto)),  // 5. Режим затвора
                blockageItem(),                       // 6. Блокировка
                autoPowerOffItem(options)  // 7. Автовыключение
        )

        // Язык (зависит от версии прошивки)
        private fun buildLanguageSettings(version: SoftVersion?): SettingItem {
                // English, German and Spanish are always offered. French and Russian are added
                // only when the version is known and is at least 2.3.6 (code 2_03_006). A null
                // version, as for the debug SKU, gets three languages.
                val options = mutableListOf(
                        LanguageOptions.english(0),
                        LanguageOptions.german(1),
                        LanguageOptions.spanish(2)
                )

                // Добавляем FR и RU, если версия поддерживает
                if (version != null && version.code >= 2_03_006) {
                        options.add(LanguageOptions.french(3))
                        options.add(LanguageOptions.russian(4))
                }

                return languageItem(options)
        }

        // 4 языка (EN/DE/ES/FR) и RU в зависимости от версии
        private fun buildFourLanguageSettings(version: SoftVersion): SettingItem {
                // Four languages are always offered, and Russian is added from major version 2,
                // e.g. a 1.x device gets four and a 2.0 device gets five. Ids stay fixed per
                // language, so Russian is 4 in every set.
                val options = mutableListOf(
                        LanguageOptions.english(0),
                        LanguageOptions.german(1),
                        LanguageOptions.spanish(2),
                        LanguageOptions.french(3)
                )
                // RU требует v2+
                if (version.major >= 2) {
                        options.add(LanguageOptions.russian(4))
                }
                return languageItem(options)
        }

        // 4 языка (EN/DE/ES/FR)
        private fun buildLanguageSettingsShort(): SettingItem = languageItem(listOf(
                LanguageOptions.english(0),
                LanguageOptions.german(1),
                LanguageOptions.spanish(2),
                LanguageOptions.french(3)
        ))

        /**
         * Same four-language set as buildLanguageSettingsShort.
         */
        private fun buildDefaultLanguageSettings(): SettingItem = buildLanguageSettingsShort()

        // Язык, единицы, дата/время, режим затвора
        private fun buildNoPresetSettings(): List<SettingItem> = listOf(
                buildFullLanguageSettings(),   // 1. Язык (полный 5-язычный набор EN/DE/ES/FR/RU)
                unitsItem(listOf(UnitModes.meters, UnitModes.yards)),  // 2. Единицы измерения
                DateTimeSettingItem(commandPoster),   // 3. Дата и время
                shutterModeItem(listOf(ShutterModes.manual, ShutterModes.semiAutomatic, ShutterModes.auto))  // 4. Режим затвора
        )

        // Только дата и время
        private fun buildHeaderOnlySettings(): List<SettingItem> = listOf(
                DateTimeSettingItem(commandPoster)    // 1. Дата и время
        )

        // Формат, дата/время, единицы, блокировка, автовыключение, язык (сокр. набор)
        private fun buildCameraSettings(): List<SettingItem> = listOf(
                createFormatItem(),                   // 1. Формат изображения
                DateTimeSettingItem(commandPoster),   // 2. Дата и время
                unitsItem(listOf(UnitModes.meters, UnitModes.yards)),  // 3. Единицы измерения
                blockageItem(),                       // 4. Блокировка
                autoPowerOffItem(options),       // 5. Автовыключение
                buildLanguageSettingsShort()          // 6. Язык (сокр. набор EN/DE/ES/FR)
        )

        // Только дата/время + язык (4 языка EN/DE/ES/FR)
        private fun buildSimpleSettings(): List<SettingItem> = listOf(
                DateTimeSettingItem(commandPoster),       // 1. Дата и время
                buildDefaultLanguageSettings()            // 2. Язык (4 языка EN/DE/ES/FR)
        )

        // 5 языков (EN/DE/ES/FR/RU), единицы, дата/время, формат, режим затвора, блокировка, автовыключение
        private fun buildPresetSettings(): List<SettingItem> = listOf(
                buildAllLanguageSettings(),               // 1. Язык (все 5 языков)
                unitsItem(listOf(UnitModes.meters, UnitModes.yards)),  // 2. Единицы
                DateTimeSettingItem(commandPoster),       // 3. Дата и время
                createFormatItem(),                       // 4. Формат изображения
                shutterModeItem(listOf(ShutterModes.manual, ShutterModes.semiAutomatic, ShutterModes.auto)),  // 5. Режим затвора
                blockageItem(),                           // 6. Блокировка
                autoPowerOffItem(options)     // 7. Автовыключение
        )

        // Формат, дата/время, единицы, блокировка, автовыключение, язык (сокр. набор)
        private fun buildCameraExtendedSettings(): List<SettingItem> = listOf(
                createFormatItem(),                       // 1. Формат изображения
                DateTimeSettingItem(commandPoster),       // 2. Дата и время
                unitsItem(listOf(UnitModes.meters, UnitModes.yards)),  // 3. Единицы измерения
                blockageItem(),                           // 4. Блокировка
                autoPowerOffItem(options),  // 5. Автовыключение
                buildLanguageOnlySettings()               // 6. Язык (сокр. набор)
        )

        // Полный набор из 5 языков (совпадает с buildFullLanguageSettings)
        private fun buildAllLanguageSettings(): SettingItem = languageItem(listOf(
                LanguageOptions.english(0),
                LanguageOptions.german(1),
                LanguageOptions.spanish(2),
                LanguageOptions.french(3),
                LanguageOptions.russian(4)
        ))

        // Common language builders
        private fun buildLanguageOnlySettings(): SettingItem {
                // Короткий набор языков: English, German, Spanish, French
                return buildLanguageSettingsShort()
        }

        /**
         * Same five languages and ids as buildAllLanguageSettings.
         */
        private fun buildFullLanguageSettings(): SettingItem {
                // Полный набор языков: English, German, Spanish, French, Russian
                return languageItem(listOf(
                        LanguageOptions.english(0),
                        LanguageOptions.german(1),
                        LanguageOptions.spanish(2),
                        LanguageOptions.french(3),
                        LanguageOptions.russian(4)
                ))
        }

        /**
         * Branches are tested top to bottom and the first match wins, so an SKU present in several
         * catalog sets gets the earlier list. An unknown SKU gets an empty list.
         */
        fun itemsForSku(sku: String, softVersion: SoftVersion): List<SettingItem> {
                return when {
                        // SKU "100500" matches only when BuildFlags.DEBUG_LOGGING is set. Its
                        // extended list is built with a null version, so French and Russian are
                        // omitted.
                        BuildFlags.DEBUG_LOGGING && sku == "100500" -> buildExtendedSettings(null)
                        sku in SkuCatalog.skus77441 -> buildBasicSettings(softVersion)
                        sku in SkuCatalog.skus26391 -> buildBasicSettings(softVersion)
                        sku in SkuCatalog.skus76514 -> buildExtendedSettings(softVersion)
                        // These three catalog sets share the date-and-time-only list.
                        sku in SkuCatalog.skus76641 ||
                        sku in SkuCatalog.skus76522 ||
                        sku in SkuCatalog.skus26381 -> buildHeaderOnlySettings()
                        sku in SkuCatalog.skus77391 -> buildSimpleSettings()
                        sku in SkuCatalog.skus78101 -> buildCameraSettings()
                        sku in SkuCatalog.skus76360 -> buildCameraExtendedSettings()
                        sku in SkuCatalog.skus78161 -> buildPresetSettings()
                        sku in SkuCatalog.skus78093 -> buildNoPresetSettings()
                        // Неизвестный SKU: пустой список
                        else -> emptyList()
                }
        }
}
