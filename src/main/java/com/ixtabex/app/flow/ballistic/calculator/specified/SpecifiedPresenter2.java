/*
 * Acts as the view state between the specified-calculator presenter and its SpecifiedView screens.
 * Each of the four view methods wraps its arguments in a ViewCommand, records it in the shared
 * history, forwards the call to every attached view, and then calls afterApply. Recording happens
 * before the attached-view check, so calls made while no view is attached are kept and replayed by
 * restoreState. All four commands use AddToEndStrategy, so the history keeps every call in order
 * rather than only the latest of each kind.
 */
package com.ixtabex.app.flow.ballistic.calculator.specified;

import com.ixtabex.app.flow.ballistic.model.Param;
import com.ixtabex.app.flow.ballistic.model.Unit;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;

import java.util.Set;

public class SpecifiedPresenter2 extends MvpViewState<SpecifiedView>
	implements SpecifiedView {

	// Менеджер. Управляет и хранит список действий.
	private ViewCommands<SpecifiedView> history = mViewCommands;

	@Override
	public void showDrift(double value, String units) {
		ShowDriftAction redrawDriftCommand = new ShowDriftAction(value, units);
		// Recorded even when no view is attached, so a view that attaches later still receives
		// this drift value.
		history.beforeApply(redrawDriftCommand);
		if (mViews != null && !mViews.isEmpty()) {
			for (SpecifiedView v : mViews) {
				v.showDrift(value, units);
			}
			// afterApply runs only when at least one view received the call; with no views, the
			// command stays recorded for replay.
			history.afterApply(redrawDriftCommand);
		}
	}

	@Override
	public void showMilAdjustments(float x, float y) {
		RedrawAimMarkerAction redrawAimMarkerCommand = new RedrawAimMarkerAction(x, y);
		history.beforeApply(redrawAimMarkerCommand);
		if (mViews != null && !mViews.isEmpty()) {
			for (SpecifiedView v : mViews) {
				v.showMilAdjustments(x, y);
			}
			history.afterApply(redrawAimMarkerCommand);
		}
	}

	@Override
	public void showDrop(double value, String units) {
		ShowDropAction showDropCommand = new ShowDropAction(value, units);
		history.beforeApply(showDropCommand);
		if (mViews != null && !mViews.isEmpty()) {
			for (SpecifiedView v : mViews) {
				v.showDrop(value, units);
			}
			history.afterApply(showDropCommand);
		}
	}

	@Override
	public void setParamValue(String value, Unit unit, Param requestParam) {
		// Keeps the value as text together with its unit and the parameter it belongs to, so a
		// replay restores each parameter's displayed value.
		ShowPickerDialogAction drawActualAdjustmentsCommand = new ShowPickerDialogAction(value, unit, requestParam);
		history.beforeApply(drawActualAdjustmentsCommand);
		if (mViews != null && !mViews.isEmpty()) {
			for (SpecifiedView v : mViews) {
				v.setParamValue(value, unit, requestParam);
			}
			history.afterApply(drawActualAdjustmentsCommand);
		}
	}

	public class ShowDriftAction extends ViewCommand<SpecifiedView> {
		public final double driftValue;
		public final String driftUnit;

		ShowDriftAction(double driftValue, String driftUnit) {
			// AddToEndStrategy appends every drift call, so a restored view replays each earlier
			// drift in order and ends on the latest.
			super("showDrift", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
			this.driftValue = driftValue;
			this.driftUnit = driftUnit;
		}

		@Override
		public void apply(SpecifiedView v) {
			v.showDrift(driftValue, driftUnit);
		}
	}

	public class RedrawAimMarkerAction extends ViewCommand<SpecifiedView> {
		public final float markerX;
		public final float markerY;

		RedrawAimMarkerAction(float markerX, float markerY) {
			// The history identifies this command by the tag "redrawAimMarker", even though it
			// replays showMilAdjustments.
			super("redrawAimMarker", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
			this.markerX = markerX;
			this.markerY = markerY;
		}

		@Override
		public void apply(SpecifiedView v) {
			v.showMilAdjustments(markerX, markerY);
		}
	}

	public class ShowDropAction extends ViewCommand<SpecifiedView> {
		public final double dropValue;
		public final String dropUnit;

		ShowDropAction(double dropValue, String dropUnit) {
			super("showDrop", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
			this.dropValue = dropValue;
			this.dropUnit = dropUnit;
		}

		@Override
		public void apply(SpecifiedView v) {
			v.showDrop(dropValue, dropUnit);
		}
	}

	public class ShowPickerDialogAction extends ViewCommand<SpecifiedView> {
		public final String pickerValue;
		public final Unit pickerUnit;
		public final Param pickerParam;

		ShowPickerDialogAction(String pickerValue, Unit pickerUnit, Param pickerParam) {
			// Tagged "showPickerDialog" while it replays setParamValue; the tag is what the
			// history stores.
			super("showPickerDialog", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
			this.pickerValue = pickerValue;
			this.pickerUnit = pickerUnit;
			this.pickerParam = pickerParam;
		}

		@Override
		public void apply(SpecifiedView v) {
			v.setParamValue(pickerValue, pickerUnit, pickerParam);
		}
	}

	@Override
	protected void restoreState(SpecifiedView view, Set<ViewCommand<SpecifiedView>> currentState) {
		// Returns early when no command was ever recorded; otherwise currentState is passed to
		// reapply unchanged.
		if (history.isEmpty()) {
			return;
		}
		// Если история не пуста, повторяем сохранённые действия для View
		history.reapply(view, currentState);
	}

}
