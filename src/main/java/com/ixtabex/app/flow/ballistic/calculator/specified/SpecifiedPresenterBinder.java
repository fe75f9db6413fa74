package com.ixtabex.app.flow.ballistic.calculator.specified;

import d.a.a.d_2;
import d.a.a.g_2;
import d.a.a.k.a_2;
import d.a.a.k.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies one field binding, the one that fills SpecifiedFragment.presenter.
 */
public class SpecifiedPresenterBinder extends g_2<SpecifiedFragment> {
	@Override
	public List<a_2<?, ? super SpecifiedFragment>> a() {
		List<a_2<?, ? super SpecifiedFragment>> binders = new ArrayList<a_2<?, ? super SpecifiedFragment>>();
		binders.add(new PresenterFieldBinding());
		return binders;
	}

	public class PresenterFieldBinding
		extends
			a_2 {

		public PresenterFieldBinding() {
			super(null, b_2.LOCAL, null, SpecifiedPresenter.class);
		}

		/**
		 * The cast throws ClassCastException unless the supplied object is a SpecifiedPresenter.
		 */
		@Override
		public void a(
			Object target,
			d_2 presenter
		) {
			((SpecifiedFragment) target).presenter = (SpecifiedPresenter) presenter;
		}

		@Override
		public d_2<?> b(Object target) {
			return ((SpecifiedFragment) target).getMvpDelegate();
		}

	}

}
