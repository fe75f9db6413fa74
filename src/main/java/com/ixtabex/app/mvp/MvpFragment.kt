package com.ixtabex.app.mvp

import android.os.Bundle
import com.arellomobile.mvp.MvpDelegate
import com.ixtabex.app.base.BaseFragment

abstract class MvpFragment : BaseFragment() {

    /**
     * True from onSaveInstanceState until the next onStart or onResume. A destroy that follows a
     * state save keeps the presenters, because they can be restored, unless the activity is finishing.
     */
    private var stateSaved: Boolean = false
    /**
     * @return The [com.arellomobile.mvp.MvpDelegate] being used by this Fragment.
     */
    private val mvpDelegateHolder =
        lazy { MvpDelegate(this) }
    private val mvpDelegate: MvpDelegate<MvpFragment>
        get() = mvpDelegateHolder.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mvpDelegate.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        stateSaved = true
        mvpDelegate.onSaveInstanceState(outState)
        mvpDelegate.onDetach()
    }

    override fun onStart() {
        super.onStart()
        stateSaved = false
        mvpDelegate.onAttach()
    }

    override fun onResume() {
        super.onResume()
        stateSaved = false
        mvpDelegate.onAttach()
    }

    override fun onStop() {
        super.onStop()
        mvpDelegate.onDetach()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (stateSaved) {
            stateSaved = false
            if (activity?.isFinishing != true) {
                return
            }
        }
        var parentRemoving = false
        var p = parentFragment
        // Walks every ancestor, because removing any of them also removes this fragment.
        while (!parentRemoving && p != null) {
            parentRemoving = p.isRemoving
            p = p.parentFragment
        }
        if (!isRemoving && !parentRemoving) {
            val activity = activity
            if (activity != null && !activity.isFinishing) {
                // Neither this fragment nor a parent is being removed and the activity stays,
                // so the presenters are kept.
                return
            }
        }
        // Reached when this fragment or an ancestor is removed, or when the activity is finishing
        // or gone.
        mvpDelegate.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mvpDelegate.onDetach()
        // Only the view is released here. Whether the presenters are dropped is decided in
        // onDestroy.
        mvpDelegate.onDestroyView()
    }

}
