/*
 * Callback through which a bullet catalog reports the bullet the user picked.
 */
package com.ixtabex.app.flow.ballistic.wizard.bullet.catalog

import com.ixtabex.app.flow.ballistic.model.BulletInfo

interface BulletSelectListener {
    fun onBulletSelected(bulletInfo: BulletInfo)
}
