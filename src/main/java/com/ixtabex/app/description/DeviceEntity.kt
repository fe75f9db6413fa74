/*
 * Realm-stored device row; details holds linked DetailLocaleEntity objects, and the defaulted
 * fields give Realm its no-argument constructor.
 */
package com.ixtabex.app.description

import io.realm.RealmList
import io.realm.RealmObject

open class DeviceEntity(
        var sku: String = "",
        var deviceName: String = "",
        var brandId: Int = 0,
        var deviceImage: String = "",
        var details: RealmList<DetailLocaleEntity> = RealmList()
): RealmObject()
