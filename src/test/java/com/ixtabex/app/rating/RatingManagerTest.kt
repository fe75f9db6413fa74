/*
 * Builds RatingManager instances over the rating store from AppStores, a new one standing for each
 * restart of the app, and checks which state each reads back from what earlier ones stored.
 */
package com.ixtabex.app.rating

import com.ixtabex.app.core.settings.AppStores
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RatingManagerTest {
    private val stores = AppStores(RuntimeEnvironment.getApplication())

    /** A new manager on the stored state, as after a restart of the app. */
    private fun restart() = RatingManager(stores.createRatingStore())

    @Test
    fun aReadyRequestWaitsForTheFirstHourThenSurvivesARestartWithItsReason() {
        val first = restart()
        first.markReady(RatingReasonUser())
        // The first manager of a store stays idle even once marked ready; only the next one built
        // reads Ready, with the reason's class kept.
        assertEquals(RatingIdle, first.currentState)

        val state = restart().currentState
        assertTrue(state is RatingReady)
        assertTrue((state as RatingReady).reason is RatingReasonUser)
    }

    @Test
    fun aReasonMetLessThanAMonthAgoReadsExpiredAndAnOlderOneReady() {
        // Each later test first builds and drops one manager, so the manager it marks is the
        // second on this store, as in the test above.
        restart()
        val recent = RatingReasonSession().apply { updateDate() }
        restart().markReady(recent)
        // A reason dated now, under a month old, reads Expired after the restart.
        assertEquals(RatingExpired, restart().currentState)

        // Resetting the stored result to idle lets a reason dated two months back read Ready.
        stores.createRatingStore().fetchResult = RatingIdle
        val old = RatingReasonAuto().apply {
            date = Calendar.getInstance().apply { add(Calendar.MONTH, -2) }.time
        }
        restart().markReady(old)
        val state = restart().currentState
        assertTrue(state is RatingReady && state.reason is RatingReasonAuto)
    }

    @Test
    fun notNowPostponesAcrossARestart() {
        restart()
        val manager = restart()
        manager.markReady(RatingReasonUser())
        assertTrue(manager.postpone())
        assertEquals(RatingPostponed, restart().currentState)
    }

    @Test
    fun anAnswerIsKeptAcrossARestartAndNoLaterReasonAsksAgain() {
        restart()
        val manager = restart()
        manager.markReady(RatingReasonUser())
        manager.markAnswered()

        val restarted = restart()
        restarted.markReady(RatingReasonSession())
        // Once answered, a later reason on a restarted manager still leaves the state Expired.
        assertEquals(RatingExpired, restarted.currentState)
    }
}
