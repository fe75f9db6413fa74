/*
 * Records and replays the rifle wizard screen's view calls: text updates with units and default
 * resets for sight height, zero range and click value, the picker dialog, the validation error and
 * per-field error highlighting. The state all methods share is the inherited command history,
 * aliased as mHistory. Each method records its command and then forwards the call to the attached
 * views. restoreState replays the stored commands to a view that attaches later. Every command
 * uses AddToEndStrategy, which appends it to the queue, so replay repeats calls in the order they
 * were made.
 */
package com.ixtabex.app.flow.ballistic.wizard.rifle;

import com.ixtabex.app.flow.ballistic.model.Param;
import com.ixtabex.app.flow.ballistic.model.Unit;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;

import java.util.Set;

/**
 * Presenter that also implements SetRifleView for sight height, zero range and click value. Each
 * call becomes an action whose apply(view) repeats it, and the action passes through mHistory for
 * every attached view.
 */
public class RifleWizardPresenter extends MvpViewState<SetRifleView> implements SetRifleView {

    /**
     * The same object as the inherited mViewCommands, assigned once at construction, so
     * restoreState replays exactly what these methods recorded.
     */
    private ViewCommands<SetRifleView> mHistory = mViewCommands;

    @Override
    public void setDefaultZeroRange() {
        // This order holds in every method here. mHistory.beforeApply(action) runs first, even with no view
        // attached. mHistory.afterApply(action) runs only after each view in mViews has received the
        // call. If mViews is null or empty, no view is called and only mHistory.beforeApply sees the
        // action.
        ResetZeroRangeAction action = new ResetZeroRangeAction();
        mHistory.beforeApply(action);
        if (mViews != null && !mViews.isEmpty()) {
            for (SetRifleView view : mViews) {
                view.setDefaultZeroRange();
            }
            mHistory.afterApply(action);
        }
    }

    /**
     * Same record-then-dispatch sequence as setDefaultZeroRange; the reset command stores no
     * arguments.
     */
    @Override
    public void setDefaultClickValue() {
        ResetClickValueAction action = new ResetClickValueAction();
        mHistory.beforeApply(action);
        if (mViews != null && !mViews.isEmpty()) {
            for (SetRifleView view : mViews) {
                view.setDefaultClickValue();
            }
            mHistory.afterApply(action);
        }
    }

    /**
     * sightHeight and unit are captured together in one command, so replay restores the text with
     * the unit it was shown in.
     */
    @Override
    public void setSightHeightText(String sightHeight, Unit unit) {
        SetSightHeightAction action = new SetSightHeightAction(sightHeight, unit);
        mHistory.beforeApply(action);
        if (mViews != null && !mViews.isEmpty()) {
            for (SetRifleView view : mViews) {
                view.setSightHeightText(sightHeight, unit);
            }
            mHistory.afterApply(action);
        }
    }

    /**
     * Each call appends a new SetZeroRangeAction. Calls with "100" and then "200" leave two
     * commands, and a later view receives both in that order, ending on "200".
     */
    @Override
    public void setZeroRangeText(String zeroRange, Unit unit) {
        SetZeroRangeAction action = new SetZeroRangeAction(zeroRange, unit);
        mHistory.beforeApply(action);
        if (mViews != null && !mViews.isEmpty()) {
            for (SetRifleView view : mViews) {
                view.setZeroRangeText(zeroRange, unit);
            }
            mHistory.afterApply(action);
        }
    }

    /**
     * Mirrors the other resets: nothing is stored beyond the command's tag and strategy.
     */
    @Override
    public void setDefaultSightHeight() {
        ResetSightHeightAction action = new ResetSightHeightAction();
        mHistory.beforeApply(action);
        if (mViews != null && !mViews.isEmpty()) {
            for (SetRifleView view : mViews) {
                view.setDefaultSightHeight();
            }
            mHistory.afterApply(action);
        }
    }

    /**
     * The command has no arguments, yet each call still appends one, so two calls lead to two
     * showValidationError calls on replay.
     */
    @Override
    public void showValidationError() {
        ShowNotAllFieldsAreSetAction action = new ShowNotAllFieldsAreSetAction();
        mHistory.beforeApply(action);
        if (mViews != null && !mViews.isEmpty()) {
            for (SetRifleView view : mViews) {
                view.showValidationError();
            }
            mHistory.afterApply(action);
        }
    }

    /**
     * Same pattern as setZeroRangeText, with the click value string and its Unit.
     */
    @Override
    public void setClickValueText(String clickValue, Unit unit) {
        SetClickValueAction action = new SetClickValueAction(clickValue, unit);
        mHistory.beforeApply(action);
        if (mViews != null && !mViews.isEmpty()) {
            for (SetRifleView view : mViews) {
                view.setClickValueText(clickValue, unit);
            }
            mHistory.afterApply(action);
        }
    }

    /**
     * When mHistory.isEmpty() returns true the method returns early, and mHistory.reapply(view, currentState)
     * is skipped.
     */
    @Override
    protected void restoreState(SetRifleView view, Set<ViewCommand<SetRifleView>> currentState) {
        // The base MvpViewState calls this when a view attaches, with currentState passed on to
        // reapply.
        if (mHistory.isEmpty())
            return;
        mHistory.reapply(view, currentState);
    }

    /**
     * The picker's Param argument is named inputType here but is stored as param in the command,
     * and replay passes it back in the same position.
     */
    @Override
    public void showPicker(String value, Unit unit, Param inputType) {
        ShowPickerDialogAction action = new ShowPickerDialogAction(value, unit, inputType);
        mHistory.beforeApply(action);
        if (mViews != null && !mViews.isEmpty()) {
            for (SetRifleView view : mViews) {
                view.showPicker(value, unit, inputType);
            }
            mHistory.afterApply(action);
        }
    }

    /**
     * Each highlighted Param becomes its own command. Highlighting SIGHT_HEIGHT and then
     * ZERO_RANGE stores two commands, and a view attached later receives highlightError for both,
     * in that order.
     */
    @Override
    public void highlightError(Param input) {
        ShowNotSetFieldsByRedColorAction action = new ShowNotSetFieldsByRedColorAction(input);
        mHistory.beforeApply(action);
        if (mViews != null && !mViews.isEmpty()) {
            for (SetRifleView view : mViews) {
                view.highlightError(input);
            }
            mHistory.afterApply(action);
        }
    }

    /**
     * An inner (non-static) class, like every action below.
     */
    public class ResetZeroRangeAction extends ViewCommand<SetRifleView> {
        ResetZeroRangeAction() {
            // The first argument is the tag recorded with the command and the second is the
            // strategy class that places it in the history.
            super("resetZeroRangeToDefaultState", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
        }

        /**
         * On replay it calls the view again, just as the first dispatch did.
         */
        @Override
        public void apply(SetRifleView view) {
            view.setDefaultZeroRange();
        }
    }

    /**
     * Replays setDefaultClickValue; it holds no data.
     */
    public class ResetClickValueAction extends ViewCommand<SetRifleView> {
        ResetClickValueAction() {
            super("resetClickValueToDefaultState", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
        }

        @Override
        public void apply(SetRifleView view) {
            view.setDefaultClickValue();
        }
    }

    public class ResetSightHeightAction extends ViewCommand<SetRifleView> {
        ResetSightHeightAction() {
            // The tag string is used as written; apply itself calls setDefaultSightHeight.
            super("resetSigthHeightToDefaultState", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
        }

        @Override
        public void apply(SetRifleView view) {
            view.setDefaultSightHeight();
        }
    }

    /**
     * Final fields set once in the constructor, so a replay repeats the original sight height and
     * unit unchanged.
     */
    public class SetSightHeightAction extends ViewCommand<SetRifleView> {
        public final String value;
        public final Unit unit;

        SetSightHeightAction(String value, Unit unit) {
            super("setSightsHeight", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(SetRifleView view) {
            view.setSightHeightText(value, unit);
        }
    }

    /**
     * Holds the zero range string and Unit for replay through setZeroRangeText.
     */
    public class SetZeroRangeAction extends ViewCommand<SetRifleView> {
        public final String value;
        public final Unit unit;

        SetZeroRangeAction(String value, Unit unit) {
            super("setZeroRange", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(SetRifleView view) {
            view.setZeroRangeText(value, unit);
        }
    }

    /**
     * Holds the click value string and Unit for replay through setClickValueText.
     */
    public class SetClickValueAction extends ViewCommand<SetRifleView> {
        public final String value;
        public final Unit unit;

        SetClickValueAction(String value, Unit unit) {
            super("setClickValue", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(SetRifleView view) {
            view.setClickValueText(value, unit);
        }
    }

    /**
     * Stores value, unit and param so that apply reopens the picker with the same three arguments.
     */
    public class ShowPickerDialogAction extends ViewCommand<SetRifleView> {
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
        public void apply(SetRifleView view) {
            view.showPicker(value, unit, param);
        }
    }

    /**
     * Carries the single Param whose error highlight is replayed through highlightError.
     */
    public class ShowNotSetFieldsByRedColorAction extends ViewCommand<SetRifleView> {
        public final Param param;

        ShowNotSetFieldsByRedColorAction(Param param) {
            super("showNotSetFieldsByRedColor", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.param = param;
        }

        @Override
        public void apply(SetRifleView view) {
            view.highlightError(param);
        }
    }

    /**
     * Takes no arguments; apply repeats showValidationError as it is.
     */
    public class ShowNotAllFieldsAreSetAction extends ViewCommand<SetRifleView> {
        ShowNotAllFieldsAreSetAction() {
            super("showNotAllFieldsAreSet", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
        }

        @Override
        public void apply(SetRifleView view) {
            view.showValidationError();
        }
    }
}
