package com.ixtabex.app.flow.ballistic.calculator;

import java.util.ArrayList;
import java.util.List;

public class ActualWeatherFieldInjector extends d.a.a.g_2<ActualWeatherActivity> {

    @Override
    public List<d.a.a.k.a_2<?, ? super ActualWeatherActivity>> a() {
        List<d.a.a.k.a_2<?, ? super ActualWeatherActivity>> bindings = new ArrayList<>();
        bindings.add(new ActualWeatherFieldBinding());
        return bindings;
    }

    public class ActualWeatherFieldBinding extends d.a.a.k.a_2 {
        public ActualWeatherFieldBinding() {
            super(null, d.a.a.k.b_2.LOCAL, null, ActualWeatherPresenter.class);
        }

        /**
         * The casts assume an ActualWeatherActivity and an ActualWeatherPresenter. Any other type
         * throws ClassCastException.
         */
        @Override
        public void a(Object target, d.a.a.d_2 presenter) {
            ((ActualWeatherActivity) target).presenter = (ActualWeatherPresenter) presenter;
        }

        @Override
        public d.a.a.d_2<?> b(Object target) {
            // The instance comes from the activity's providePresenter(), not from this class.
            return ((ActualWeatherActivity) target).providePresenter();
        }
    }
}
