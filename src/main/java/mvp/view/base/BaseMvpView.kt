package mvp.view.base

import com.arellomobile.mvp.MvpView

/**
 * The Moxy view that the wizard's step views extend.
 */
interface BaseMvpView : MvpView
