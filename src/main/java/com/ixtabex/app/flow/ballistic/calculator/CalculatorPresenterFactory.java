/*
 * Supplies a new CalculatorPresenter as the view state on each call, so every caller gets its own
 * WeatherView command queue.
 */
package com.ixtabex.app.flow.ballistic.calculator;

import com.arellomobile.mvp.ViewStateProvider;

public class CalculatorPresenterFactory extends ViewStateProvider {
    @Override
    public com.arellomobile.mvp.viewstate.MvpViewState<? extends com.arellomobile.mvp.MvpView> getViewState() {
        return new CalculatorPresenter();
    }
}
