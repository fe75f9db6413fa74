/*
 * Forwards activity lifecycle calls to a lazily created MvpDelegate. The delegate is attached on
 * start and resume and detached on stop and after saving state. It is created with the saved
 * Bundle so its state can be restored. It is destroyed only when the activity is finishing, so
 * presenters outlive recreation.
 */
package com.ixtabex.app.mvp

import android.os.Bundle
import com.arellomobile.mvp.MvpDelegate
import com.ixtabex.app.base.BaseActivity

abstract class MvpActivity : BaseActivity() {

    private val mvpDelegateHolder =
        lazy { MvpDelegate(this) }

    private fun mvpDelegate() = mvpDelegateHolder.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mvpDelegate().onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mvpDelegate().onSaveInstanceState(outState)
        // Detaches after the state is written, so the views stay detached from the save until the
        // next onStart or onResume.
        mvpDelegate().onDetach()
    }

    override fun onStart() {
        super.onStart()
        mvpDelegate().onAttach()
    }

    override fun onStop() {
        super.onStop()
        mvpDelegate().onDetach()
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false when the activity is only being recreated, and in that case the
        // delegate is not destroyed.
        if (isFinishing) {
            mvpDelegate().onDestroy()
        }
    }

    override fun onResume() {
        super.onResume()
        mvpDelegate().onAttach()
    }
}
