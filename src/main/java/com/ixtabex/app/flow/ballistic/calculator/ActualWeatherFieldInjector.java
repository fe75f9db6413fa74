/*
 * Tells the MVP library how to fill ActualWeatherActivity's presenter field. getPresenterFields
 * returns one binding, a local-scope WeatherPresenter field. Its instance comes from the
 * activity's providePresenter and is then assigned to the activity's presenter field by bind.
 */
package com.ixtabex.app.flow.ballistic.calculator;

import java.util.ArrayList;
import java.util.List;

public class ActualWeatherFieldInjector extends com.arellomobile.mvp.PresenterBinder<ActualWeatherActivity> {

    @Override
    public List<com.arellomobile.mvp.presenter.PresenterField<ActualWeatherActivity>> getPresenterFields() {
        List<com.arellomobile.mvp.presenter.PresenterField<ActualWeatherActivity>> bindings = new ArrayList<>();
        bindings.add(new ActualWeatherFieldBinding());
        return bindings;
    }

    public class ActualWeatherFieldBinding extends com.arellomobile.mvp.presenter.PresenterField {
        public ActualWeatherFieldBinding() {
            super(null, com.arellomobile.mvp.presenter.PresenterType.LOCAL, null, WeatherPresenter.class);
        }

        /**
         * The casts assume an ActualWeatherActivity and an WeatherPresenter. Any other type
         * throws ClassCastException.
         */
        @Override
        public void bind(Object target, com.arellomobile.mvp.MvpPresenter presenter) {
            ((ActualWeatherActivity) target).presenter = (WeatherPresenter) presenter;
        }

        @Override
        public com.arellomobile.mvp.MvpPresenter<?> providePresenter(Object target) {
            // Creation is left to the activity; the instance returned here is what bind later
            // receives and casts to WeatherPresenter.
            return ((ActualWeatherActivity) target).providePresenter();
        }
    }
}
