/*
 * Tells Moxy how to give SpecifiedFragment its presenter. A single field description declares a
 * LOCAL SpecifiedPresenter with no tag or id. Creation is left to the fragment's createPresenter,
 * and bind stores the resulting instance in the fragment's presenter field.
 */
package com.ixtabex.app.flow.ballistic.calculator.specified;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class SpecifiedPresenterBinder extends PresenterBinder<SpecifiedFragment> {
	@Override
	public List<PresenterField<SpecifiedFragment>> getPresenterFields() {
		// The fragment has one presenter, so this list holds a single entry.
		List<PresenterField<SpecifiedFragment>> binders = new ArrayList<PresenterField<SpecifiedFragment>>();
		binders.add(new PresenterFieldBinding());
		return binders;
	}

	public class PresenterFieldBinding
		extends
			PresenterField {

		public PresenterFieldBinding() {
			// LOCAL ties the presenter to this fragment rather than sharing it under a global tag.
			super(null, PresenterType.LOCAL, null, SpecifiedPresenter.class);
		}

		@Override
		public void bind(
			Object target,
			MvpPresenter presenter
		) {
			((SpecifiedFragment) target).presenter = (SpecifiedPresenter) presenter;
		}

		@Override
		public MvpPresenter<?> providePresenter(Object target) {
			// The fragment decides how the presenter is built; a target that is not a
			// SpecifiedFragment throws ClassCastException.
			return ((SpecifiedFragment) target).createPresenter();
		}

	}

}
