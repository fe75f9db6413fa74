/*
 * Reads the bullet catalog from its CSV file through CatalogManager in the background;
 * CatalogLoader caches and delivers the result.
 */
package com.ixtabex.app.flow.ballistic.wizard.bullet.catalog.loader

import android.content.Context
import com.ixtabex.app.flow.ballistic.model.CatalogBulletInfo
import com.ixtabex.app.flow.ballistic.model.CatalogManager

class BulletLoader(context: Context) : CatalogLoader(context) {
    override fun loadInBackground(): List<CatalogBulletInfo> {
        return CatalogManager.readBulletsFromCsvFile(context)
    }
}
