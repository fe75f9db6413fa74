package com.ixtabex.app.flow.ballistic.calculator;

import com.ixtabex.app.flow.ballistic.model.BCResult;
import com.ixtabex.app.flow.ballistic.model.Param;
import com.ixtabex.app.flow.ballistic.model.Unit;

import java.util.List;
import java.util.Set;

/**
 * Same pattern as CalculatorPresenter, for TableView. Each setter wraps its arguments in a
 * command, hands it to eventHub, and forwards it to every view in c.
 */
public class BallisticTablePresenter extends d.a.a.l.a_2<TableView> implements TableView {
    private d.a.a.l.c_2<TableView> eventHub = new d.a.a.l.c_2<>();

    public class ShowDataInTableCommand extends d.a.a.l.b_2<TableView> {

        public final List<BCResult> results;

        ShowDataInTableCommand(List<BCResult> results) {
            // Commands here pass one of two classes. Table data and both pickers pass
            // d.a.a.l.d.c_2; progress and unit changes pass d.a.a.l.d.b_2.
            super("showDataInTable", d.a.a.l.d.c_2.class);
            // The caller's list is kept as is, not copied. Later changes to it show up whenever
            // the command is applied again.
            this.results = results;
        }

        @Override
        public void a(TableView view) {
            view.showResults(results);
            BallisticTablePresenter.this.d(view).add(this);
        }
    }

    public class SetProgressVisibleCommand extends d.a.a.l.b_2<TableView> {
        public final boolean visible;

        SetProgressVisibleCommand(boolean visible) {
            super("setProgressVisible", d.a.a.l.d.b_2.class);
            this.visible = visible;
        }

        @Override
        public void a(TableView view) {
            view.setLoading(visible);
            BallisticTablePresenter.this.d(view).add(this);
        }
    }

    /**
     * The names don't match the calls. ShowElevationsInUnitCommand drives setDistanceIndex,
     * ShowWindagesInUnitCommand drives setStepIndex, and UpdateUnitInRangeColumnCommand drives
     * setDropUnit.
     */
    public class ShowElevationsInUnitCommand extends d.a.a.l.b_2<TableView> {
        public final int unitId;

        ShowElevationsInUnitCommand(int unitId) {
            super("showElevationsInUnit", d.a.a.l.d.b_2.class);
            this.unitId = unitId;
        }

        @Override
        public void a(TableView view) {
            view.setDistanceIndex(unitId);
            BallisticTablePresenter.this.d(view).add(this);
        }
    }

    public class ShowWindagesInUnitCommand extends d.a.a.l.b_2<TableView> {
        public final int unitId;

        ShowWindagesInUnitCommand(int unitId) {
            super("showWindagesInUnit", d.a.a.l.d.b_2.class);
            this.unitId = unitId;
        }

        @Override
        public void a(TableView view) {
            view.setStepIndex(unitId);
            BallisticTablePresenter.this.d(view).add(this);
        }
    }

    public class UpdateUnitInRangeColumnCommand extends d.a.a.l.b_2<TableView> {
        public final String unitName;

        UpdateUnitInRangeColumnCommand(String unitName) {
            super("updateUnitInRangeColumn", d.a.a.l.d.b_2.class);
            this.unitName = unitName;
        }

        @Override
        public void a(TableView view) {
            view.setDropUnit(unitName);
            BallisticTablePresenter.this.d(view).add(this);
        }

    }

    public class ShowRangePickerDialogCommand extends d.a.a.l.b_2<TableView> {
        public final int rangeStart;
        public final int rangeEnd;
        public final Unit unit;
        public final Param param;

        /**
         * Filled from setCell: range goes into rangeStart and rowId into rangeEnd. They are passed
         * back to setCell in that same order.
         */
        ShowRangePickerDialogCommand(int rangeStart, int rangeEnd, Unit unit, Param param) {
            super("showRangePickerDialog", d.a.a.l.d.c_2.class);
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
            this.unit = unit;
            this.param = param;
        }

        @Override
        public void a(TableView view) {
            view.setCell(rangeStart, rangeEnd, unit, param);
            BallisticTablePresenter.this.d(view).add(this);
        }
    }


    public class ShowParamPickerDialogCommand extends d.a.a.l.b_2<TableView> {
        public final String paramName;
        public final Unit unit;
        public final Param param;

        ShowParamPickerDialogCommand(String paramName, Unit unit, Param param) {
            super("showPickerDialog", d.a.a.l.d.c_2.class);
            this.paramName = paramName;
            this.unit = unit;
            this.param = param;
        }

        @Override
        public void a(TableView view) {
            view.setParamValue(paramName, unit, param);
            BallisticTablePresenter.this.d(view).add(this);
        }

    }


    @Override
    public void setStepIndex(int unitId) {
        ShowWindagesInUnitCommand command = new ShowWindagesInUnitCommand(unitId);
        // eventHub.b(command) runs even with no view attached. eventHub.a(command) follows only
        // after every view in c has the command.
        eventHub.b(command);
        if (c != null && !c.isEmpty()) {
            // Each view's d(view) set gets the command before the view method runs.
            for (TableView view : c) {
                d(view).add(command);
                view.setStepIndex(unitId);
            }

            eventHub.a(command);
        }
    }

    @Override
    public void showResults(List<BCResult> results) {
        ShowDataInTableCommand command = new ShowDataInTableCommand(results);
        eventHub.b(command);
        if (c != null && !c.isEmpty()) {
            for (TableView view : c) {
                d(view).add(command);
                view.showResults(results);
            }

            eventHub.a(command);
        }
    }

    @Override
    public void setLoading(boolean visible) {
        SetProgressVisibleCommand command = new SetProgressVisibleCommand(visible);
        eventHub.b(command);
        if (c != null && !c.isEmpty()) {
            for (TableView view : c) {
                d(view).add(command);
                view.setLoading(visible);
            }

            eventHub.a(command);
        }
    }

    @Override
    public void setDropUnit(String unitName) {
        UpdateUnitInRangeColumnCommand command = new UpdateUnitInRangeColumnCommand(unitName);
        eventHub.b(command);
        if (c != null && !c.isEmpty()) {
            for (TableView view : c) {
                d(view).add(command);
                view.setDropUnit(unitName);
            }

            eventHub.a(command);
        }
    }

    @Override
    public void setDistanceIndex(int unitId) {
        ShowElevationsInUnitCommand command = new ShowElevationsInUnitCommand(unitId);
        eventHub.b(command);
        if (c != null && !c.isEmpty()) {
            for (TableView view : c) {
                d(view).add(command);
                view.setDistanceIndex(unitId);
            }

            eventHub.a(command);
        }
    }

    @Override
    public void setCell(int range, int rowId, Unit unit, Param param) {
        // Argument order must stay range, rowId, or the replayed setCell would swap them.
        ShowRangePickerDialogCommand command = new ShowRangePickerDialogCommand(range, rowId, unit, param);
        eventHub.b(command);
        if (c != null && !c.isEmpty()) {
            for (TableView view : c) {
                d(view).add(command);
                view.setCell(range, rowId, unit, param);
            }

            eventHub.a(command);
        }

    }

    @Override
    public void a(TableView view, Set<d.a.a.l.b_2<TableView>> currentState) {
        // When eventHub.a() is true, nothing is passed to eventHub for this view. Otherwise the
        // view and its currentState go to eventHub.
        if (eventHub.a()) {
            return;
        }

        eventHub.a(view, currentState);
    }

    @Override
    public void setParamValue(String paramName, Unit unit, Param param) {
        ShowParamPickerDialogCommand command = new ShowParamPickerDialogCommand(paramName, unit, param);
        eventHub.b(command);
        if (c != null && !c.isEmpty()) {
            for (TableView view : c) {
                d(view).add(command);
                view.setParamValue(paramName, unit, param);
            }

            eventHub.a(command);
        }
    }
}
