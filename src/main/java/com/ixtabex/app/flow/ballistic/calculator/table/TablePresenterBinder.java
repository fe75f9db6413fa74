/*
 * Supplies Moxy with TableFragment's single presenter field, a LOCAL TablePresenter. The
 * fragment's providePresenter creates the instance, and bind writes it into the fragment's
 * presenter field.
 */
package com.ixtabex.app.flow.ballistic.calculator.table;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class TablePresenterBinder extends PresenterBinder<TableFragment> {
	@Override
	public List<PresenterField<TableFragment>> getPresenterFields() {
		List<PresenterField<TableFragment>> binders = new ArrayList<PresenterField<TableFragment>>();
		// There is exactly one field, so Moxy manages one presenter for this fragment.
		binders.add(new TablePresenterFieldBinding());
		return binders;
	}

	public class TablePresenterFieldBinding
		extends
			PresenterField {

		public TablePresenterFieldBinding() {
			// LOCAL ties the presenter to this fragment instead of sharing it under a global tag.
			super(null, PresenterType.LOCAL, null, TablePresenter.class);
		}

		/**
		 * The cast throws ClassCastException unless the supplied object is a
		 * TablePresenter.
		 */
		@Override
		public void bind(
			Object target,
			MvpPresenter presenter
		) {
			((TableFragment) target).presenter = (TablePresenter) presenter;
		}

		@Override
		public MvpPresenter<?> providePresenter(
			Object target
		) {
			// Construction stays in the fragment; a target that is not a TableFragment throws
			// ClassCastException.
			return ((TableFragment) target).providePresenter();
		}

	}

}
