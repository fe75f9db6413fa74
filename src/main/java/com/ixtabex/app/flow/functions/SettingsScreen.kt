/*
 * Maps each settings screen constant to a factory that builds a new fragment; MOTION_DETECTION
 * creates a MotionDetectionFragment.
 */
package com.ixtabex.app.flow.functions

import androidx.fragment.app.Fragment
import com.ixtabex.app.flow.functions.motiondetection.MotionDetectionFragment

enum class SettingsScreen {
    MOTION_DETECTION {
        override fun createFragment(): Fragment {
            return MotionDetectionFragment()
        }
    };

    abstract fun createFragment(): Fragment
}
