/*
 * Keeps WeatherView calls so they can be replayed. Each method wraps its arguments in a command,
 * records it with eventHub.beforeApply, calls the same method on every attached view and then
 * calls eventHub.afterApply. Every command here uses AddToEndStrategy, so all calls stay queued in
 * order, and restoreState replays them through eventHub.reapply to a view that attaches later.
 * Temperature, pressure and humidity each have two commands: one carries a parameter name and a
 * Unit, the other a ParamSetByUser.
 */
package com.ixtabex.app.flow.ballistic.calculator;

import com.ixtabex.app.flow.ballistic.model.Param;
import com.ixtabex.app.flow.ballistic.model.ParamSetByUser;
import com.ixtabex.app.flow.ballistic.model.Unit;

import java.util.Set;

/**
 * Implements WeatherView itself. Every view call becomes a command object that is handed to
 * eventHub and applied to each attached view in mViews.
 */
public class CalculatorPresenter extends com.arellomobile.mvp.viewstate.MvpViewState<WeatherView> implements WeatherView{

    /**
     * Alias of the inherited mViewCommands queue; commands recorded here are the same ones
     * restoreState later replays.
     */
    private com.arellomobile.mvp.viewstate.ViewCommands<WeatherView> eventHub = mViewCommands;

    /**
     * A command stores its arguments so the same call can be applied to a view later through
     * apply(view).
     */
    public class ShowCurrentHumidityCommand extends com.arellomobile.mvp.viewstate.ViewCommand<WeatherView> {
        /**
         * Carries setHumidityValue; the stored name and unit are passed back unchanged when the
         * command is applied.
         */
        public final String paramName;
        public final com.ixtabex.app.flow.ballistic.model.Unit unit;

        ShowCurrentHumidityCommand(String paramName, com.ixtabex.app.flow.ballistic.model.Unit unit) {
            super("showCurrentHumidity", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.paramName = paramName;
            this.unit = unit;
        }

        @Override
        public void apply(WeatherView view) {
            view.setHumidityValue(paramName, unit);

        }
    }

    /**
     * Carries setHumidity; the ParamSetByUser reference is stored as given, so a replay uses that
     * object's state at replay time.
     */
    public class ShowDefaultHumidityCommand extends com.arellomobile.mvp.viewstate.ViewCommand<WeatherView> {
        public final ParamSetByUser user;

        ShowDefaultHumidityCommand(ParamSetByUser user) {
            super("showDefaultHumidity", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.user = user;
        }

        @Override
        public void apply(WeatherView view) {
            view.setHumidity(user);
        }
    }

    /**
     * Carries setTemperatureValue, the name-and-Unit form for temperature, replayed with the
     * stored values.
     */
    public class ShowCurrentTemperatureCommand extends com.arellomobile.mvp.viewstate.ViewCommand<WeatherView> {
        public final String paramName;
        public final com.ixtabex.app.flow.ballistic.model.Unit unit;

        ShowCurrentTemperatureCommand(String paramName, com.ixtabex.app.flow.ballistic.model.Unit unit) {
            super("showCurrentTemperature", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.paramName = paramName;
            this.unit = unit;
        }

        @Override
        public void apply(WeatherView view) {
            view.setTemperatureValue(paramName, unit);

        }
    }

    /**
     * Carries setTemperature, the ParamSetByUser form; it queues separately from the name-and-Unit
     * form, so one replay can deliver both.
     */
    public class ShowDefaultTemperatureCommand extends com.arellomobile.mvp.viewstate.ViewCommand<WeatherView> {
        public final ParamSetByUser user;

        ShowDefaultTemperatureCommand(ParamSetByUser user) {
            super("showDefaultTemperature", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.user = user;
        }

        @Override
        public void apply(WeatherView view) {
            view.setTemperature(user);
        }
    }

    /**
     * Carries setPressureValue with the stored name and unit.
     */
    public class ShowCurrentPressureCommand extends com.arellomobile.mvp.viewstate.ViewCommand<WeatherView> {
        public final String paramName;
        public final com.ixtabex.app.flow.ballistic.model.Unit unit;

        ShowCurrentPressureCommand(String paramName, com.ixtabex.app.flow.ballistic.model.Unit unit) {
            super("showCurrentPressure", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.paramName = paramName;
            this.unit = unit;
        }

        @Override
        public void apply(WeatherView view) {
            view.setPressureValue(paramName, unit);
        }
    }

    /**
     * Carries setPressure with the stored ParamSetByUser reference.
     */
    public class ShowDefaultPressureCommand extends com.arellomobile.mvp.viewstate.ViewCommand<WeatherView> {
        public final ParamSetByUser user;

        ShowDefaultPressureCommand(ParamSetByUser user) {
            super("showDefaultPressure", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.user = user;
        }

        @Override
        public void apply(WeatherView view) {
            view.setPressure(user);
        }
    }

    /**
     * Carries setParamValue under the name "showPickerDialog"; paramName, unit and param are
     * replayed in the same order.
     */
    public class ShowPickerDialogCommand extends com.arellomobile.mvp.viewstate.ViewCommand<WeatherView> {
        public final String paramName;
        public final Unit unit;
        public final Param param;

        ShowPickerDialogCommand(String paramName, Unit unit, Param param) {
            super("showPickerDialog", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.paramName = paramName;
            this.unit = unit;
            this.param = param;
        }

        @Override
        public void apply(WeatherView view) {
            view.setParamValue(paramName, unit, param);
        }
    }

    /**
     * Despite its name, apply calls view.setLoading(visible). Each call is kept: setLoading(true)
     * then setLoading(false) leaves both queued, so a view attaching later runs setLoading(true)
     * and then setLoading(false), ending with false.
     */
    public class ShowUseFromPresetButtonCommand extends com.arellomobile.mvp.viewstate.ViewCommand<WeatherView> {
        public final boolean visible;

        ShowUseFromPresetButtonCommand(boolean visible) {
            super("showUseFromPresetButton", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(WeatherView view) {
            view.setLoading(visible);
        }
    }



    @Override
    public void setLoading(boolean visible) {
        // eventHub.beforeApply(command) runs before the view check, so it happens even when mViews is null or
        // empty. eventHub.afterApply(command) runs only when at least one view was updated.
        ShowUseFromPresetButtonCommand command = new ShowUseFromPresetButtonCommand(visible);
        eventHub.beforeApply(command);
        if (mViews != null && !mViews.isEmpty()) {
            for (WeatherView view : mViews) {
                view.setLoading(visible);
            }

            eventHub.afterApply(command);
        }
    }

    /**
     * The command is queued before the views are updated; because its strategy leaves it queued
     * after afterApply, repeated calls build up and a later view replays all of them in order.
     */
    @Override
    public void setTemperatureValue(String paramName, Unit unit) {
        ShowCurrentTemperatureCommand command = new ShowCurrentTemperatureCommand(paramName, unit);
        eventHub.beforeApply(command);
        if (mViews != null && !mViews.isEmpty()) {
            for (WeatherView view : mViews) {
                view.setTemperatureValue(paramName, unit);
            }

            eventHub.afterApply(command);
        }
    }

    /**
     * The ParamSetByUser form for humidity; setHumidityValue queues independently, so a replay
     * delivers both forms in the order they were called.
     */
    @Override
    public void setHumidity(ParamSetByUser paramSetByUser) {
        ShowDefaultHumidityCommand command = new ShowDefaultHumidityCommand(paramSetByUser);
        eventHub.beforeApply(command);
        if (mViews != null && !mViews.isEmpty()) {
            for (WeatherView view : mViews) {
                view.setHumidity(paramSetByUser);
            }

            eventHub.afterApply(command);
        }
    }

    @Override
    public void setTemperature(ParamSetByUser paramSetByUser) {
        ShowDefaultTemperatureCommand command = new ShowDefaultTemperatureCommand(paramSetByUser);
        eventHub.beforeApply(command);
        if (mViews != null && !mViews.isEmpty()) {
            for (WeatherView view : mViews) {
                view.setTemperature(paramSetByUser);
            }

            eventHub.afterApply(command);
        }
    }

    @Override
    public void setHumidityValue(String paramName, Unit unit) {
        ShowCurrentHumidityCommand command = new ShowCurrentHumidityCommand(paramName, unit);
        eventHub.beforeApply(command);
        if (mViews != null && !mViews.isEmpty()) {
            for (WeatherView view : mViews) {
                view.setHumidityValue(paramName, unit);
            }

            eventHub.afterApply(command);
        }
    }

    /**
     * The name-and-Unit form for pressure; like the other setters, it updates attached views right
     * away and also stays queued for any view attaching later.
     */
    @Override
    public void setPressureValue(String paramName, Unit unit) {
        ShowCurrentPressureCommand command = new ShowCurrentPressureCommand(paramName, unit);
        eventHub.beforeApply(command);
        if (mViews != null && !mViews.isEmpty()) {
            for (WeatherView view : mViews) {
                view.setPressureValue(paramName, unit);
            }

            eventHub.afterApply(command);
        }
    }

    @Override
    public void setPressure(ParamSetByUser paramSetByUser) {
        ShowDefaultPressureCommand command = new ShowDefaultPressureCommand(paramSetByUser);
        eventHub.beforeApply(command);
        if (mViews != null && !mViews.isEmpty()) {
            for (WeatherView view : mViews) {
                view.setPressure(paramSetByUser);
            }

            eventHub.afterApply(command);
        }
    }

    /**
     * The picker call is queued as well, so a view attaching later has setParamValue applied again
     * with the same three arguments.
     */
    @Override
    public void setParamValue(String paramName, Unit unit, Param param) {
        ShowPickerDialogCommand command = new ShowPickerDialogCommand(paramName, unit, param);
        eventHub.beforeApply(command);
        if (mViews != null && !mViews.isEmpty()) {
            for (WeatherView view : mViews) {
                view.setParamValue(paramName, unit, param);
            }

            eventHub.afterApply(command);
        }
    }

    @Override
    protected void restoreState(WeatherView view, Set<com.arellomobile.mvp.viewstate.ViewCommand<WeatherView>> currentState) {
        // When eventHub.isEmpty() is true, the view and its currentState are not passed on. Otherwise
        // eventHub gets both.
        if (eventHub.isEmpty()) {
            return;
        }

        eventHub.reapply(view, currentState);
    }
}
