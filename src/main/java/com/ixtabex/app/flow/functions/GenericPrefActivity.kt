/*
 * Shows a single settings screen chosen by the KEY_PREF_TYPE string extra, which must name a
 * SettingsScreen constant. That screen's fragment is placed in the_container under the tag
 * tag_root_fragment.
 */
package com.ixtabex.app.flow.functions

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity

class GenericPrefActivity : BaseActivity() {

    companion object {
        const val KEY_PREF_TYPE = "key_pref_type"

        /**
         * The cast throws unless the fragment is attached to a GenericPrefActivity.
         */
        fun setActionBarTitle(fragment: Fragment, @StringRes titleRes: Int) {
            (fragment.activity as GenericPrefActivity).supportActionBar?.setTitle(titleRes)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewAndBind(R.layout.simple_container)


        var fragment =
                supportFragmentManager.findFragmentByTag("tag_root_fragment")

        // After recreation the tag lookup finds the restored fragment, so a new one is created
        // only on first launch. A missing extra throws at !!, and an unknown name throws in
        // valueOf.
        if (fragment === null) {
            val key = intent.getStringExtra(KEY_PREF_TYPE)!!
            fragment = SettingsScreen.valueOf(key).createFragment()
            supportFragmentManager.beginTransaction()
                    .replace(R.id.the_container, fragment, "tag_root_fragment")
                    .commit()
        }
    }
}
