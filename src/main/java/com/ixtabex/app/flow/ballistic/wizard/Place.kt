package com.ixtabex.app.flow.ballistic.wizard

import androidx.fragment.app.Fragment
import com.ixtabex.app.flow.ballistic.wizard.bullet.SetBulletFragment
import com.ixtabex.app.flow.ballistic.wizard.name.NameEnteringFragment
import com.ixtabex.app.flow.ballistic.wizard.outdoor.SetOutdoorFragment
import com.ixtabex.app.flow.ballistic.wizard.rifle.SetRifleFragment

/**
 * Each call to createFragment builds a new fragment. The wizard moves through BULLET, RIFLE,
 * WEATHER and then NAME_ENTERING.
 */
enum class Place {
    /**
     * Set bullet fragment
     */
    BULLET {
        override fun createFragment() = SetBulletFragment()

    },
    /**
     * Set rifle fragment
     */
    RIFLE {
        override fun createFragment() = SetRifleFragment()

    },
    /**
     * Set weather fragment
     */
    WEATHER {
        override fun createFragment(): Fragment = SetOutdoorFragment()

    },
    /**
     * Name entering fragment
     */
    NAME_ENTERING {
        override fun createFragment() = NameEnteringFragment()

    };

    /**
     * @return a fragment according to place type
     */
    abstract fun createFragment(): Fragment
}
