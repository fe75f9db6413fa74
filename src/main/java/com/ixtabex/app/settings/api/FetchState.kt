/*
 * Holds a rating fetch result together with the date it was last updated.
 */
package com.ixtabex.app.settings.api

import com.ixtabex.app.rating.RatingState
import java.util.Date

interface FetchState {
    var fetchResult: RatingState
    var lastUpdated: Date
}
