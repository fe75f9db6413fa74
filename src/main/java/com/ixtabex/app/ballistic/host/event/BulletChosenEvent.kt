/*
 * Event payload carrying the BulletInfo of a chosen bullet.
 */
package com.ixtabex.app.ballistic.host.event

import com.ixtabex.app.flow.ballistic.model.BulletInfo

data class BulletChosenEvent(val bulletInfo: BulletInfo)
