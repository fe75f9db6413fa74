/*
 * Gives Moxy a new SpecifiedPresenter2 on every getViewState call, so each call gets a fresh,
 * empty command history.
 */
package com.ixtabex.app.flow.ballistic.calculator.specified;

import com.arellomobile.mvp.ViewStateProvider;

public class SpecifiedPresenterProvider extends ViewStateProvider {

	@Override
	public com.arellomobile.mvp.viewstate.MvpViewState<? extends com.arellomobile.mvp.MvpView> getViewState() {
		return new SpecifiedPresenter2();
	}

}
