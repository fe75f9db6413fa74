/*
 * Gives Moxy the view state for the table presenter: each getViewState call returns a new
 * BallisticTablePresenter from the parent calculator package, which the return type requires to be
 * an MvpViewState.
 */
package com.ixtabex.app.flow.ballistic.calculator.table;

import com.ixtabex.app.flow.ballistic.calculator.BallisticTablePresenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;

public class TablePresenterProvider extends ViewStateProvider {

	@Override
	public com.arellomobile.mvp.viewstate.MvpViewState<? extends MvpView> getViewState() {
		return new BallisticTablePresenter();
	}

}
