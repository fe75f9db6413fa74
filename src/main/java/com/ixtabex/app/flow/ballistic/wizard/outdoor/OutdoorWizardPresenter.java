/*
 * Records the outdoor-conditions screen's view calls so they can be replayed: temperature,
 * humidity and pressure values with their units, default resets for each, the picker dialog and
 * the validation error. The state all methods share is the inherited command history, aliased as
 * history. Each method builds a command holding its arguments, records it, forwards the call to
 * the attached views and then reports completion. restoreState later replays that history to a
 * view that attaches after the calls were made. Every command uses AddToEndStrategy, which appends
 * it to the queue, so replay repeats the calls in their original order.
 */
package com.ixtabex.app.flow.ballistic.wizard.outdoor;

import com.ixtabex.app.flow.ballistic.model.Param;
import com.ixtabex.app.flow.ballistic.model.Unit;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;

import java.util.Set;

/**
 * Presenter that also implements OutdoorView. Each view call becomes an action object whose
 * apply(view) repeats that call, and the action is passed through history for every attached
 * view.
 */
public class OutdoorWizardPresenter extends MvpViewState<OutdoorView> implements OutdoorView {

    /**
     * The same object as the inherited mViewCommands, so commands recorded through history are the
     * ones the base class and restoreState work with; it is set at construction and never
     * reassigned.
     */
    private ViewCommands<OutdoorView> history = mViewCommands;

    @Override
    public void showDefaultTemperature() {
        // The order is the same in every method here. history.beforeApply(action) runs first, even with no
        // view attached. history.afterApply(action) runs only after every view in mViews has received the
        // call. When mViews is null or empty, no view is called and only history.beforeApply has seen
        // the action.
        ResetTemperatureAction action = new ResetTemperatureAction();
        history.beforeApply(action);
        if (mViews != null && !mViews.isEmpty()) {
            for (OutdoorView view : mViews) {
                view.showDefaultTemperature();
            }
            history.afterApply(action);
        }
    }

    /**
     * The command carries no arguments, so replaying it can only repeat the reset to default
     * humidity.
     */
    @Override
    public void showDefaultHumidity() {
        ResetHumidityAction action = new ResetHumidityAction();
        history.beforeApply(action);
        if (mViews != null && !mViews.isEmpty()) {
            for (OutdoorView view : mViews) {
                view.showDefaultHumidity();
            }
            history.afterApply(action);
        }
    }

    /**
     * Same record-then-dispatch sequence as the other resets; the command stores nothing but its
     * tag.
     */
    @Override
    public void showDefaultPressure() {
        ResetPressureAction action = new ResetPressureAction();
        history.beforeApply(action);
        if (mViews != null && !mViews.isEmpty()) {
            for (OutdoorView view : mViews) {
                 view.showDefaultPressure();
            }
            history.afterApply(action);
        }
    }

    /**
     * param is kept in the command, so a view that attaches after this call receives the same
     * validation error for the same Param on replay.
     */
    @Override
    public void showValidationError(Param param) {
        ShowNotAllFieldsAreSetAction action = new ShowNotAllFieldsAreSetAction(param);
        history.beforeApply(action);
        if (mViews != null && !mViews.isEmpty()) {
            for (OutdoorView view : mViews) {
                view.showValidationError(param);
            }
            history.afterApply(action);
        }
    }

    /**
     * Each call appends a new SetHumidityAction rather than replacing an earlier one. For example,
     * calls with "40" and then "55" leave two commands, and a later view gets showHumidity with
     * "40" first and then with "55", ending on the last value.
     */
    @Override
    public void showHumidity(String humidity, Unit unit) {
        SetHumidityAction action = new SetHumidityAction(humidity, unit);
        history.beforeApply(action);
        if (mViews != null && !mViews.isEmpty()) {
            for (OutdoorView view : mViews) {
                view.showHumidity(humidity, unit);
            }
            history.afterApply(action);
        }
    }

    /**
     * The temperature string and its Unit travel together in one command, so replay never pairs a
     * value with a different unit.
     */
    @Override
    public void showTemperature(String temperature, Unit unit) {
        SetTemperatureAction action = new SetTemperatureAction(temperature, unit);
        history.beforeApply(action);
        if (mViews != null && !mViews.isEmpty()) {
            for (OutdoorView view : mViews) {
                view.showTemperature(temperature, unit);
            }
            history.afterApply(action);
        }
    }

    /**
     * The base MvpViewState calls this when a view is attached, passing currentState on to the
     * history.
     */
    @Override
    protected void restoreState(OutdoorView view, Set<ViewCommand<OutdoorView>> currentState) {
        // When history.isEmpty() returns true the method ends here, and history.reapply(view, currentState) is
        // not reached.
        if (history.isEmpty())
            return;
        // reapply hands the stored commands to this one view, passing currentState through
        // unchanged.
        history.reapply(view, currentState);
    }

    /**
     * All three arguments are stored, so a view attached later is asked to show the picker again
     * for the same value, unit and Param.
     */
    @Override
    public void showPicker(String value, Unit unit, Param param) {
        ShowPickerDialogAction action = new ShowPickerDialogAction(value, unit, param);
        history.beforeApply(action);
        if (mViews != null && !mViews.isEmpty()) {
            for (OutdoorView view : mViews) {
                 view.showPicker(value, unit, param);
            }
            history.afterApply(action);
        }
    }

    /**
     * Same sequence as showHumidity, with a SetPressureAction capturing the pressure string and
     * its Unit.
     */
    @Override
    public void showPressure(String pressure, Unit unit) {
        SetPressureAction action = new SetPressureAction(pressure, unit);
        history.beforeApply(action);
        if (mViews != null &&  !mViews.isEmpty()) {
            for (OutdoorView view : mViews) {
                view.showPressure(pressure, unit);
            }
            history.afterApply(action);
        }
    }

    /**
     * An inner (non-static) class, like every action below.
     */
    public class ResetTemperatureAction extends ViewCommand<OutdoorView> {
        ResetTemperatureAction() {
            // The first argument is the command's tag and the second is the strategy class that
            // decides where the command goes in the history.
            super("resetTemperaturToDefaultState", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
        }

        /**
         * On replay it repeats the view call, just as the first dispatch did.
         */
        @Override
        public void apply(OutdoorView view) {
            view.showDefaultTemperature();
        }
    }

    /**
     * Replays showDefaultHumidity with no stored arguments.
     */
    public class ResetHumidityAction extends ViewCommand<OutdoorView> {
        ResetHumidityAction() {
            super("resetHumidityToDefaultState", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
        }

        @Override
        public void apply(OutdoorView view) {
            view.showDefaultHumidity();
        }
    }

    public class ResetPressureAction extends ViewCommand<OutdoorView> {
        ResetPressureAction() {
            super("resetPressureToDefaultState", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
        }

        @Override
        public void apply(OutdoorView view) {
            view.showDefaultPressure();
        }
    }

    /**
     * value and unit are final and set only in the constructor, so a replayed command repeats
     * exactly the arguments of the original call.
     */
    public class SetTemperatureAction extends ViewCommand<OutdoorView> {
        public final String value;
        public final Unit unit;

        SetTemperatureAction(String value, Unit unit) {
            super("setTemperature", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(OutdoorView view) {
            view.showTemperature(value, unit);
        }
    }

    /**
     * Holds the humidity string and Unit for replay through showHumidity.
     */
    public class SetHumidityAction extends ViewCommand<OutdoorView> {
        public final String value;
        public final Unit unit;

        SetHumidityAction(String value, Unit unit) {
            super("setHumidity", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(OutdoorView view) {
            view.showHumidity(value, unit);
        }
    }

    /**
     * Holds the pressure string and Unit for replay through showPressure.
     */
    public class SetPressureAction extends ViewCommand<OutdoorView> {
        public final String value;
        public final Unit unit;

        SetPressureAction(String value, Unit unit) {
            super("setPressure", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(OutdoorView view) {
            view.showPressure(value, unit);
        }
    }

    /**
     * Stores value, unit and param so that apply reopens the picker with the same three arguments.
     */
    public class ShowPickerDialogAction extends ViewCommand<OutdoorView> {
        public final String value;
        public final Unit unit;
        public final Param param;

        ShowPickerDialogAction(String value, Unit unit, Param param) {
            super("showPickerDialog", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
            this.param = param;
        }

        @Override
        public void apply(OutdoorView view) {
            view.showPicker(value, unit, param);
        }
    }

    /**
     * Holds the Param given to showValidationError and passes it back on replay.
     */
    public class ShowNotAllFieldsAreSetAction extends ViewCommand<OutdoorView> {
        public final Param param;

        ShowNotAllFieldsAreSetAction(Param param) {
            super("showNotAllFieldsAreSet", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.param = param;
        }

        @Override
        public void apply(OutdoorView view) {
            view.showValidationError(param);
        }
    }
}
