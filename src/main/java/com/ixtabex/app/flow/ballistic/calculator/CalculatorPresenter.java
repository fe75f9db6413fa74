package com.ixtabex.app.flow.ballistic.calculator;

import com.ixtabex.app.flow.ballistic.model.Param;
import com.ixtabex.app.flow.ballistic.model.ParamSetByUser;
import com.ixtabex.app.flow.ballistic.model.Unit;

import java.util.Set;

/**
 * Implements WeatherView itself. Every view call becomes a command object that is handed to
 * eventHub and applied to each attached view in c.
 */
public class CalculatorPresenter extends d.a.a.l.a_2<WeatherView> implements WeatherView{

    private d.a.a.l.c_2<WeatherView> eventHub = new d.a.a.l.c_2<>();

    /**
     * A command stores its arguments so the same call can be applied to a view later through
     * a(view). Applying it also adds the command to that view's d(view) set.
     */
    public class ShowCurrentHumidityCommand extends d.a.a.l.b_2<WeatherView> {
        public final String paramName;
        public final com.ixtabex.app.flow.ballistic.model.Unit unit;

        ShowCurrentHumidityCommand(String paramName, com.ixtabex.app.flow.ballistic.model.Unit unit) {
            super("showCurrentHumidity", d.a.a.l.d.c_2.class);
            this.paramName = paramName;
            this.unit = unit;
        }

        @Override
        public void a(WeatherView view) {
            view.setHumidityValue(paramName, unit);
            // The command is added after the view method returns. If that method throws, the
            // command is not added.
            CalculatorPresenter.this.d(view).add(this);

        }
    }

    public class ShowDefaultHumidityCommand extends d.a.a.l.b_2<WeatherView> {
        public final ParamSetByUser user;

        ShowDefaultHumidityCommand(ParamSetByUser user) {
            super("showDefaultHumidity", d.a.a.l.d.c_2.class);
            this.user = user;
        }

        @Override
        public void a(WeatherView view) {
            view.setHumidity(user);
            CalculatorPresenter.this.d(view).add(this);
        }
    }

    public class ShowCurrentTemperatureCommand extends d.a.a.l.b_2<WeatherView> {
        public final String paramName;
        public final com.ixtabex.app.flow.ballistic.model.Unit unit;

        ShowCurrentTemperatureCommand(String paramName, com.ixtabex.app.flow.ballistic.model.Unit unit) {
            super("showCurrentTemperature", d.a.a.l.d.c_2.class);
            this.paramName = paramName;
            this.unit = unit;
        }

        @Override
        public void a(WeatherView view) {
            view.setTemperatureValue(paramName, unit);
            CalculatorPresenter.this.d(view).add(this);

        }
    }

    public class ShowDefaultTemperatureCommand extends d.a.a.l.b_2<WeatherView> {
        public final ParamSetByUser user;

        ShowDefaultTemperatureCommand(ParamSetByUser user) {
            super("showDefaultTemperature", d.a.a.l.d.c_2.class);
            this.user = user;
        }

        @Override
        public void a(WeatherView view) {
            view.setTemperature(user);
            CalculatorPresenter.this.d(view).add(this);
        }
    }

    public class ShowCurrentPressureCommand extends d.a.a.l.b_2<WeatherView> {
        public final String paramName;
        public final com.ixtabex.app.flow.ballistic.model.Unit unit;

        ShowCurrentPressureCommand(String paramName, com.ixtabex.app.flow.ballistic.model.Unit unit) {
            super("showCurrentPressure", d.a.a.l.d.c_2.class);
            this.paramName = paramName;
            this.unit = unit;
        }

        @Override
        public void a(WeatherView view) {
            view.setPressureValue(paramName, unit);
            CalculatorPresenter.this.d(view).add(this);
        }
    }

    public class ShowDefaultPressureCommand extends d.a.a.l.b_2<WeatherView> {
        public final ParamSetByUser user;

        ShowDefaultPressureCommand(ParamSetByUser user) {
            super("showDefaultPressure", d.a.a.l.d.c_2.class);
            this.user = user;
        }

        @Override
        public void a(WeatherView view) {
            view.setPressure(user);
            CalculatorPresenter.this.d(view).add(this);
        }
    }

    public class ShowPickerDialogCommand extends d.a.a.l.b_2<WeatherView> {
        public final String paramName;
        public final Unit unit;
        public final Param param;

        ShowPickerDialogCommand(String paramName, Unit unit, Param param) {
            super("showPickerDialog", d.a.a.l.d.c_2.class);
            this.paramName = paramName;
            this.unit = unit;
            this.param = param;
        }

        @Override
        public void a(WeatherView view) {
            view.setParamValue(paramName, unit, param);
            CalculatorPresenter.this.d(view).add(this);
        }
    }

    /**
     * Despite the name and the "showUseFromPresetButton" tag, this command calls setLoading on the
     * view, and setLoading is what creates it.
     */
    public class ShowUseFromPresetButtonCommand extends d.a.a.l.b_2<WeatherView> {
        public final boolean visible;

        ShowUseFromPresetButtonCommand(boolean visible) {
            super("showUseFromPresetButton", d.a.a.l.d.c_2.class);
            this.visible = visible;
        }

        @Override
        public void a(WeatherView view) {
            view.setLoading(visible);
            CalculatorPresenter.this.d(view).add(this);
        }
    }



    @Override
    public void setLoading(boolean visible) {
        // eventHub.b(command) runs before the view check, so it happens even when c is null or
        // empty. eventHub.a(command) runs only when at least one view was updated.
        ShowUseFromPresetButtonCommand command = new ShowUseFromPresetButtonCommand(visible);
        eventHub.b(command);
        if (c != null && !c.isEmpty()) {
            // Each view's d(view) set gets the command before the view method runs. This is the
            // reverse of the order used in the command's own a(view).
            for (WeatherView view : c) {
                d(view).add(command);
                view.setLoading(visible);
            }

            eventHub.a(command);
        }
    }

    @Override
    public void setTemperatureValue(String paramName, Unit unit) {
        // setTemperatureValue carries a name and a Unit. setTemperature below carries a
        // ParamSetByUser and uses a different command and tag.
        ShowCurrentTemperatureCommand command = new ShowCurrentTemperatureCommand(paramName, unit);
        eventHub.b(command);
        if (c != null && !c.isEmpty()) {
            for (WeatherView view : c) {
                d(view).add(command);
                view.setTemperatureValue(paramName, unit);
            }

            eventHub.a(command);
        }
    }

    @Override
    public void setHumidity(ParamSetByUser paramSetByUser) {
        ShowDefaultHumidityCommand command = new ShowDefaultHumidityCommand(paramSetByUser);
        eventHub.b(command);
        if (c != null && !c.isEmpty()) {
            for (WeatherView view : c) {
                d(view).add(command);
                view.setHumidity(paramSetByUser);
            }

            eventHub.a(command);
        }
    }

    @Override
    public void setTemperature(ParamSetByUser paramSetByUser) {
        ShowDefaultTemperatureCommand command = new ShowDefaultTemperatureCommand(paramSetByUser);
        eventHub.b(command);
        if (c != null && !c.isEmpty()) {
            for (WeatherView view : c) {
                d(view).add(command);
                view.setTemperature(paramSetByUser);
            }

            eventHub.a(command);
        }
    }

    @Override
    public void setHumidityValue(String paramName, Unit unit) {
        ShowCurrentHumidityCommand command = new ShowCurrentHumidityCommand(paramName, unit);
        eventHub.b(command);
        if (c != null && !c.isEmpty()) {
            for (WeatherView view : c) {
                d(view).add(command);
                view.setHumidityValue(paramName, unit);
            }

            eventHub.a(command);
        }
    }

    @Override
    public void setPressureValue(String paramName, Unit unit) {
        ShowCurrentPressureCommand command = new ShowCurrentPressureCommand(paramName, unit);
        eventHub.b(command);
        if (c != null && !c.isEmpty()) {
            for (WeatherView view : c) {
                d(view).add(command);
                view.setPressureValue(paramName, unit);
            }

            eventHub.a(command);
        }
    }

    @Override
    public void setPressure(ParamSetByUser paramSetByUser) {
        ShowDefaultPressureCommand command = new ShowDefaultPressureCommand(paramSetByUser);
        eventHub.b(command);
        if (c != null && !c.isEmpty()) {
            for (WeatherView view : c) {
                d(view).add(command);
                view.setPressure(paramSetByUser);
            }

            eventHub.a(command);
        }
    }

    @Override
    public void setParamValue(String paramName, Unit unit, Param param) {
        // The tag here is "showPickerDialog", the same string used by BallisticTablePresenter's
        // picker command.
        ShowPickerDialogCommand command = new ShowPickerDialogCommand(paramName, unit, param);
        eventHub.b(command);
        if (c != null && !c.isEmpty()) {
            for (WeatherView view : c) {
                d(view).add(command);
                view.setParamValue(paramName, unit, param);
            }

            eventHub.a(command);
        }
    }

    @Override
    public void a(WeatherView view, Set<d.a.a.l.b_2<WeatherView>> currentState) {
        // When eventHub.a() is true, the view and its currentState are not passed on. Otherwise
        // eventHub gets both.
        if (eventHub.a()) {
            return;
        }

        eventHub.a(view, currentState);
    }
}
