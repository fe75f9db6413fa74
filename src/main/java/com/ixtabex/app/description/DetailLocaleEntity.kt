/*
 * Realm-stored form of DetailLocale; the empty-string defaults give Realm its no-argument
 * constructor.
 */
package com.ixtabex.app.description

import io.realm.RealmObject

open class DetailLocaleEntity(
        var locale: String = "",
        var detail: String = ""
): RealmObject()
