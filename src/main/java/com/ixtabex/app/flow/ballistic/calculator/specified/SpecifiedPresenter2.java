package com.ixtabex.app.flow.ballistic.calculator.specified;

import com.ixtabex.app.flow.ballistic.model.Param;
import com.ixtabex.app.flow.ballistic.model.Unit;

import d.a.a.l.a_2;
import d.a.a.l.b_2;
import d.a.a.l.c_2;

import java.util.Set;

/**
 * Implements SpecifiedView itself, so each call becomes an action object that is stored and
 * forwarded to every attached view.
 */
public class SpecifiedPresenter2 extends a_2<SpecifiedView>
	implements SpecifiedView {

	// Менеджер. Управляет и хранит список действий.
	private c_2<SpecifiedView> history = new c_2<>();

	/**
	 * The action goes to history.b even when no view is attached. history.a runs only after at
	 * least one view has received it.
	 */
	@Override
	public void showDrift(double value, String units) {
		ShowDriftAction redrawDriftCommand = new ShowDriftAction(value, units);
		history.b(redrawDriftCommand);
		if (c != null && !c.isEmpty()) {
			for (SpecifiedView v : c) {
				// The action is added to this view's set from d(v) and is also executed on the
				// view.
				d(v).add(redrawDriftCommand);
				v.showDrift(value, units);
			}
			history.a(redrawDriftCommand);
		}
	}

	/**
	 * Uses the same record-then-forward order as showDrift.
	 */
	@Override
	public void showMilAdjustments(float x, float y) {
		RedrawAimMarkerAction redrawAimMarkerCommand = new RedrawAimMarkerAction(x, y);
		history.b(redrawAimMarkerCommand);
		if (c != null && !c.isEmpty()) {
			for (SpecifiedView v : c) {
				d(v).add(redrawAimMarkerCommand);
				v.showMilAdjustments(x, y);
			}
			history.a(redrawAimMarkerCommand);
		}
	}

	@Override
	public void showDrop(double value, String units) {
		ShowDropAction showDropCommand = new ShowDropAction(value, units);
		history.b(showDropCommand);
		if (c != null && !c.isEmpty()) {
			for (SpecifiedView v : c) {
				d(v).add(showDropCommand);
				v.showDrop(value, units);
			}
			history.a(showDropCommand);
		}
	}

	@Override
	public void setParamValue(String value, Unit unit, Param requestParam) {
		ShowPickerDialogAction drawActualAdjustmentsCommand = new ShowPickerDialogAction(value, unit, requestParam);
		history.b(drawActualAdjustmentsCommand);
		if (c != null && !c.isEmpty()) {
			for (SpecifiedView v : c) {
				d(v).add(drawActualAdjustmentsCommand);
				v.setParamValue(value, unit, requestParam);
			}
			history.a(drawActualAdjustmentsCommand);
		}
	}

	/**
	 * Captures the showDrift arguments so the call can be replayed on a view attached later. On
	 * replay, a() repeats the call and then adds itself to that view's set.
	 */
	public class ShowDriftAction extends b_2<SpecifiedView> {
		public final double driftValue;
		public final String driftUnit;

		ShowDriftAction(double driftValue, String driftUnit) {
			super("showDrift", d.a.a.l.d.c_2.class);
			this.driftValue = driftValue;
			this.driftUnit = driftUnit;
		}

		@Override
		public void a(SpecifiedView v) {
			v.showDrift(driftValue, driftUnit);
			SpecifiedPresenter2.this.d(v).add(this);
		}
	}

	/**
	 * Replays showMilAdjustments with the captured x and y.
	 */
	public class RedrawAimMarkerAction extends b_2<SpecifiedView> {
		public final float markerX;
		public final float markerY;

		RedrawAimMarkerAction(float markerX, float markerY) {
			super("redrawAimMarker", d.a.a.l.d.c_2.class);
			this.markerX = markerX;
			this.markerY = markerY;
		}

		@Override
		public void a(SpecifiedView v) {
			v.showMilAdjustments(markerX, markerY);
			SpecifiedPresenter2.this.d(v).add(this);
		}
	}

	/**
	 * Replays showDrop with the captured value and unit.
	 */
	public class ShowDropAction extends b_2<SpecifiedView> {
		public final double dropValue;
		public final String dropUnit;

		ShowDropAction(double dropValue, String dropUnit) {
			super("showDrop", d.a.a.l.d.c_2.class);
			this.dropValue = dropValue;
			this.dropUnit = dropUnit;
		}

		@Override
		public void a(SpecifiedView v) {
			v.showDrop(dropValue, dropUnit);
			SpecifiedPresenter2.this.d(v).add(this);
		}
	}

	/**
	 * Replays setParamValue with the captured value, unit and parameter.
	 */
	public class ShowPickerDialogAction extends b_2<SpecifiedView> {
		public final String pickerValue;
		public final Unit pickerUnit;
		public final Param pickerParam;

		ShowPickerDialogAction(String pickerValue, Unit pickerUnit, Param pickerParam) {
			super("showPickerDialog", d.a.a.l.d.c_2.class);
			this.pickerValue = pickerValue;
			this.pickerUnit = pickerUnit;
			this.pickerParam = pickerParam;
		}

		@Override
		public void a(SpecifiedView v) {
			v.setParamValue(pickerValue, pickerUnit, pickerParam);
			SpecifiedPresenter2.this.d(v).add(this);
		}
	}

	@Override
	public void a(SpecifiedView view, Set<b_2<SpecifiedView>> currentState) {
		if (history.a()) {
			return;
		}
		// Если история не пуста, повторяем сохранённые действия для View
		history.a(view, currentState);
	}

}
