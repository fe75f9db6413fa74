/*
 * Loads the ammunition catalog from its CSV file through CatalogManager on a background thread;
 * CatalogLoader caches and delivers the list.
 */
package com.ixtabex.app.flow.ballistic.wizard.bullet.catalog.loader

import android.content.Context
import com.ixtabex.app.flow.ballistic.model.CatalogAmmunitionInfo
import com.ixtabex.app.flow.ballistic.model.CatalogManager

class AmmunitionLoader(context: Context) : CatalogLoader(context) {
    override fun loadInBackground(): List<CatalogAmmunitionInfo> {
        return CatalogManager.readAmmunitionsFromCsvFile(context)
    }
}
