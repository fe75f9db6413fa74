/*
 * Keeps TableView calls so they can be replayed. Each TableView method wraps its arguments in a
 * command, records it with eventHub.beforeApply, calls the same method on every attached view and
 * then calls eventHub.afterApply. restoreState hands a newly attached view to eventHub.reapply so
 * it receives the commands still queued. AddToEnd commands stay queued for later views, while
 * OneExecution commands leave the queue once an attached view has run them.
 */
package com.ixtabex.app.flow.ballistic.calculator;

import com.ixtabex.app.flow.ballistic.model.BCResult;
import com.ixtabex.app.flow.ballistic.model.Param;
import com.ixtabex.app.flow.ballistic.model.Unit;

import java.util.List;
import java.util.Set;

/**
 * Same pattern as CalculatorPresenter, for TableView. Each setter wraps its arguments in a
 * command, hands it to eventHub, and forwards it to every view in mViews.
 */
public class BallisticTablePresenter extends com.arellomobile.mvp.viewstate.MvpViewState<TableView> implements TableView {
    /**
     * Alias of the inherited mViewCommands queue, so the commands recorded here are the same ones
     * restoreState replays.
     */
    private com.arellomobile.mvp.viewstate.ViewCommands<TableView> eventHub = mViewCommands;

    public class ShowDataInTableCommand extends com.arellomobile.mvp.viewstate.ViewCommand<TableView> {

        public final List<BCResult> results;

        ShowDataInTableCommand(List<BCResult> results) {
            // Commands here pass one of two classes. Table data and both pickers pass
            // com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy; progress and unit changes pass com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy.
            super("showDataInTable", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            // The list reference itself is stored, so a replay shows whatever the list holds at
            // replay time.
            this.results = results;
        }

        @Override
        public void apply(TableView view) {
            // Under AddToEndStrategy every showResults call stays queued, so a view attaching
            // later is given each stored list in call order, ending with the latest.
            view.showResults(results);
        }
    }

    public class SetProgressVisibleCommand extends com.arellomobile.mvp.viewstate.ViewCommand<TableView> {
        public final boolean visible;

        SetProgressVisibleCommand(boolean visible) {
            // A loading change runs on a view once; if no view is attached, it waits in the queue
            // for the next attach and is then removed.
            super("setProgressVisible", com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(TableView view) {
            view.setLoading(visible);
        }
    }

    /**
     * Carries setDistanceIndex calls; apply passes unitId straight back to setDistanceIndex.
     */
    public class ShowElevationsInUnitCommand extends com.arellomobile.mvp.viewstate.ViewCommand<TableView> {
        public final int unitId;

        ShowElevationsInUnitCommand(int unitId) {
            super("showElevationsInUnit", com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy.class);
            this.unitId = unitId;
        }

        @Override
        public void apply(TableView view) {
            view.setDistanceIndex(unitId);
        }
    }

    /**
     * Carries setStepIndex calls, with its own command name so it is kept apart from the distance
     * command.
     */
    public class ShowWindagesInUnitCommand extends com.arellomobile.mvp.viewstate.ViewCommand<TableView> {
        public final int unitId;

        ShowWindagesInUnitCommand(int unitId) {
            super("showWindagesInUnit", com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy.class);
            this.unitId = unitId;
        }

        @Override
        public void apply(TableView view) {
            view.setStepIndex(unitId);
        }
    }

    /**
     * Carries setDropUnit; the unit name string is passed through unchanged.
     */
    public class UpdateUnitInRangeColumnCommand extends com.arellomobile.mvp.viewstate.ViewCommand<TableView> {
        public final String unitName;

        UpdateUnitInRangeColumnCommand(String unitName) {
            super("updateUnitInRangeColumn", com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy.class);
            this.unitName = unitName;
        }

        @Override
        public void apply(TableView view) {
            view.setDropUnit(unitName);
        }

    }

    /**
     * Carries setCell: the first two ints go to rangeStart and rangeEnd, and apply passes them
     * back in that order. For example, setCell(3, 7, u, p) stores rangeStart 3 and rangeEnd 7 and
     * replays as setCell(3, 7, u, p).
     */
    public class ShowRangePickerDialogCommand extends com.arellomobile.mvp.viewstate.ViewCommand<TableView> {
        public final int rangeStart;
        public final int rangeEnd;
        public final Unit unit;
        public final Param param;

        ShowRangePickerDialogCommand(int rangeStart, int rangeEnd, Unit unit, Param param) {
            super("showRangePickerDialog", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
            this.unit = unit;
            this.param = param;
        }

        @Override
        public void apply(TableView view) {
            view.setCell(rangeStart, rangeEnd, unit, param);
        }
    }


    public class ShowParamPickerDialogCommand extends com.arellomobile.mvp.viewstate.ViewCommand<TableView> {
        public final String paramName;
        public final Unit unit;
        public final Param param;

        ShowParamPickerDialogCommand(String paramName, Unit unit, Param param) {
            // Queued under the name "showPickerDialog"; apply replays setParamValue with the
            // stored name, unit and param in the same order.
            super("showPickerDialog", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.paramName = paramName;
            this.unit = unit;
            this.param = param;
        }

        @Override
        public void apply(TableView view) {
            view.setParamValue(paramName, unit, param);
        }

    }


    @Override
    public void setStepIndex(int unitId) {
        ShowWindagesInUnitCommand command = new ShowWindagesInUnitCommand(unitId);
        // eventHub.beforeApply(command) runs even with no view attached. eventHub.afterApply(command) follows only
        // after every view in mViews has the command.
        eventHub.beforeApply(command);
        if (mViews != null && !mViews.isEmpty()) {
            for (TableView view : mViews) {
                view.setStepIndex(unitId);
            }

            eventHub.afterApply(command);
        }
    }

    @Override
    public void showResults(List<BCResult> results) {
        ShowDataInTableCommand command = new ShowDataInTableCommand(results);
        eventHub.beforeApply(command);
        // With no view attached, the AddToEnd command recorded above is the only way these results
        // reach a view, through restoreState when one attaches.
        if (mViews != null && !mViews.isEmpty()) {
            for (TableView view : mViews) {
                view.showResults(results);
            }

            eventHub.afterApply(command);
        }
    }

    @Override
    public void setLoading(boolean visible) {
        SetProgressVisibleCommand command = new SetProgressVisibleCommand(visible);
        eventHub.beforeApply(command);
        // This loop delivers the flag right away; afterApply then removes the one-shot command, so
        // a view attaching afterwards does not receive it again.
        if (mViews != null && !mViews.isEmpty()) {
            for (TableView view : mViews) {
                view.setLoading(visible);
            }

            eventHub.afterApply(command);
        }
    }

    @Override
    public void setDropUnit(String unitName) {
        UpdateUnitInRangeColumnCommand command = new UpdateUnitInRangeColumnCommand(unitName);
        eventHub.beforeApply(command);
        if (mViews != null && !mViews.isEmpty()) {
            for (TableView view : mViews) {
                view.setDropUnit(unitName);
            }

            eventHub.afterApply(command);
        }
    }

    @Override
    public void setDistanceIndex(int unitId) {
        ShowElevationsInUnitCommand command = new ShowElevationsInUnitCommand(unitId);
        eventHub.beforeApply(command);
        if (mViews != null && !mViews.isEmpty()) {
            for (TableView view : mViews) {
                view.setDistanceIndex(unitId);
            }

            eventHub.afterApply(command);
        }
    }

    @Override
    public void setCell(int range, int rowId, Unit unit, Param param) {
        ShowRangePickerDialogCommand command = new ShowRangePickerDialogCommand(range, rowId, unit, param);
        eventHub.beforeApply(command);
        if (mViews != null && !mViews.isEmpty()) {
            for (TableView view : mViews) {
                view.setCell(range, rowId, unit, param);
            }

            eventHub.afterApply(command);
        }

    }

    @Override
    protected void restoreState(TableView view, Set<com.arellomobile.mvp.viewstate.ViewCommand<TableView>> currentState) {
        // When eventHub.isEmpty() is true, nothing is passed to eventHub for this view. Otherwise the
        // view and its currentState go to eventHub.
        if (eventHub.isEmpty()) {
            return;
        }

        eventHub.reapply(view, currentState);
    }

    @Override
    public void setParamValue(String paramName, Unit unit, Param param) {
        ShowParamPickerDialogCommand command = new ShowParamPickerDialogCommand(paramName, unit, param);
        eventHub.beforeApply(command);
        if (mViews != null && !mViews.isEmpty()) {
            for (TableView view : mViews) {
                view.setParamValue(paramName, unit, param);
            }

            eventHub.afterApply(command);
        }
    }
}
