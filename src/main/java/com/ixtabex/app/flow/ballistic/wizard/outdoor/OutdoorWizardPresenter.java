package com.ixtabex.app.flow.ballistic.wizard.outdoor;

import com.ixtabex.app.flow.ballistic.model.Param;
import com.ixtabex.app.flow.ballistic.model.Unit;

import d.a.a.l.a_2;
import d.a.a.l.b_2;
import d.a.a.l.c_2;

import java.util.Set;

/**
 * Presenter that also implements OutdoorView. Each view call becomes an action object whose
 * a(view) repeats that call, and the action is passed through history and d(view) for every
 * attached view.
 */
public class OutdoorWizardPresenter extends a_2<OutdoorView> implements OutdoorView {

    private c_2<OutdoorView> history = new c_2<>();

    @Override
    public void showDefaultTemperature() {
        // The order is the same in every method here. history.b(action) runs first, even with no
        // view attached. history.a(action) runs only after every view in c has had the action
        // added to d(view) and received the call. When c is null or empty, no view is called and
        // only history.b has seen the action.
        ResetTemperatureAction action = new ResetTemperatureAction();
        history.b(action);
        if (c != null && !c.isEmpty()) {
            for (OutdoorView view : c) {
                d(view).add(action);
                view.showDefaultTemperature();
            }
            history.a(action);
        }
    }

    @Override
    public void showDefaultHumidity() {
        // This follows the same order as showDefaultTemperature: history.b first, then record and
        // call per view, then history.a only if c held a view.
        ResetHumidityAction action = new ResetHumidityAction();
        history.b(action);
        if (c != null && !c.isEmpty()) {
            for (OutdoorView view : c) {
                d(view).add(action);
                view.showDefaultHumidity();
            }
            history.a(action);
        }
    }

    @Override
    public void showDefaultPressure() {
        ResetPressureAction action = new ResetPressureAction();
        history.b(action);
        if (c != null && !c.isEmpty()) {
            for (OutdoorView view : c) {
                 d(view).add(action);
                 view.showDefaultPressure();
            }
            history.a(action);
        }
    }

    @Override
    public void showValidationError(Param param) {
        // The same param goes into the action and to every view, so a replay shows the error for
        // that field again.
        ShowNotAllFieldsAreSetAction action = new ShowNotAllFieldsAreSetAction(param);
        history.b(action);
        if (c != null && !c.isEmpty()) {
            for (OutdoorView view : c) {
                d(view).add(action);
                view.showValidationError(param);
            }
            history.a(action);
        }
    }

    @Override
    public void showHumidity(String humidity, Unit unit) {
        // humidity is passed on as the raw string with its unit. Nothing here parses or
        // range-checks it.
        SetHumidityAction action = new SetHumidityAction(humidity, unit);
        history.b(action);
        if (c != null && !c.isEmpty()) {
            for (OutdoorView view : c) {
                d(view).add(action);
                view.showHumidity(humidity, unit);
            }
            history.a(action);
        }
    }

    @Override
    public void showTemperature(String temperature, Unit unit) {
        SetTemperatureAction action = new SetTemperatureAction(temperature, unit);
        history.b(action);
        if (c != null && !c.isEmpty()) {
            for (OutdoorView view : c) {
                d(view).add(action);
                view.showTemperature(temperature, unit);
            }
            history.a(action);
        }
    }

    @Override
    public void a(OutdoorView view, Set<b_2<OutdoorView>> currentState) {
        // When history.a() returns true the method ends here, and history.a(view, currentState) is
        // not reached.
        if (history.a())
            return;
        history.a(view, currentState);
    }

    @Override
    public void showPicker(String value, Unit unit, Param param) {
        // value, unit and param are fixed in the action, so a replay reopens the picker with this
        // call's arguments, not later ones.
        ShowPickerDialogAction action = new ShowPickerDialogAction(value, unit, param);
        history.b(action);
        if (c != null && !c.isEmpty()) {
            for (OutdoorView view : c) {
                 d(view).add(action);
                 view.showPicker(value, unit, param);
            }
            history.a(action);
        }
    }

    @Override
    public void showPressure(String pressure, Unit unit) {
        SetPressureAction action = new SetPressureAction(pressure, unit);
        history.b(action);
        if (c != null &&  !c.isEmpty()) {
            for (OutdoorView view : c) {
                d(view).add(action);
                view.showPressure(pressure, unit);
            }
            history.a(action);
        }
    }

    /**
     * This is an inner (non-static) class because a(view) needs OutdoorWizardPresenter.this to
     * reach d(view). The same holds for every action below.
     */
    public class ResetTemperatureAction extends b_2<OutdoorView> {
        ResetTemperatureAction() {
            super("resetTemperaturToDefaultState", d.a.a.l.d.c_2.class);
        }

        /**
         * On replay it repeats the view call and adds this same instance to d(view) again, just as
         * the first dispatch did.
         */
        @Override
        public void a(OutdoorView view) {
            view.showDefaultTemperature();
            OutdoorWizardPresenter.this.d(view).add(this);
        }
    }

    public class ResetHumidityAction extends b_2<OutdoorView> {
        ResetHumidityAction() {
            super("resetHumidityToDefaultState", d.a.a.l.d.c_2.class);
        }

        @Override
        public void a(OutdoorView view) {
            view.showDefaultHumidity();
            OutdoorWizardPresenter.this.d(view).add(this);
        }
    }

    public class ResetPressureAction extends b_2<OutdoorView> {
        ResetPressureAction() {
            super("resetPressureToDefaultState", d.a.a.l.d.c_2.class);
        }

        @Override
        public void a(OutdoorView view) {
            view.showDefaultPressure();
            OutdoorWizardPresenter.this.d(view).add(this);
        }
    }

    /**
     * value and unit are public final and set once at construction, so later input never changes
     * what a replay shows.
     */
    public class SetTemperatureAction extends b_2<OutdoorView> {
        public final String value;
        public final Unit unit;

        SetTemperatureAction(String value, Unit unit) {
            super("setTemperature", d.a.a.l.d.c_2.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void a(OutdoorView view) {
            view.showTemperature(value, unit);
            OutdoorWizardPresenter.this.d(view).add(this);
        }
    }

    public class SetHumidityAction extends b_2<OutdoorView> {
        public final String value;
        public final Unit unit;

        SetHumidityAction(String value, Unit unit) {
            super("setHumidity", d.a.a.l.d.c_2.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void a(OutdoorView view) {
            view.showHumidity(value, unit);
            OutdoorWizardPresenter.this.d(view).add(this);
        }
    }

    public class SetPressureAction extends b_2<OutdoorView> {
        public final String value;
        public final Unit unit;

        SetPressureAction(String value, Unit unit) {
            super("setPressure", d.a.a.l.d.c_2.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void a(OutdoorView view) {
            view.showPressure(value, unit);
            OutdoorWizardPresenter.this.d(view).add(this);
        }
    }

    public class ShowPickerDialogAction extends b_2<OutdoorView> {
        public final String value;
        public final Unit unit;
        public final Param param;

        ShowPickerDialogAction(String value, Unit unit, Param param) {
            super("showPickerDialog", d.a.a.l.d.c_2.class);
            this.value = value;
            this.unit = unit;
            this.param = param;
        }

        @Override
        public void a(OutdoorView view) {
            view.showPicker(value, unit, param);
            OutdoorWizardPresenter.this.d(view).add(this);
        }
    }

    public class ShowNotAllFieldsAreSetAction extends b_2<OutdoorView> {
        public final Param param;

        ShowNotAllFieldsAreSetAction(Param param) {
            super("showNotAllFieldsAreSet", d.a.a.l.d.c_2.class);
            this.param = param;
        }

        @Override
        public void a(OutdoorView view) {
            view.showValidationError(param);
            OutdoorWizardPresenter.this.d(view).add(this);
        }
    }
}
