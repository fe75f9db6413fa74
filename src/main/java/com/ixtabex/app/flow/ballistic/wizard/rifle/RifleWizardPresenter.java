package com.ixtabex.app.flow.ballistic.wizard.rifle;

import com.ixtabex.app.flow.ballistic.model.Param;
import com.ixtabex.app.flow.ballistic.model.Unit;

import d.a.a.l.a_2;
import d.a.a.l.b_2;
import d.a.a.l.c_2;

import java.util.Set;

/**
 * Presenter that also implements SetRifleView for sight height, zero range and click value. Each
 * call becomes an action whose a(view) repeats it, and the action passes through mHistory and
 * d(view) for every attached view.
 */
public class RifleWizardPresenter extends a_2<SetRifleView> implements SetRifleView {

    private c_2<SetRifleView> mHistory = new c_2<>();

    @Override
    public void setDefaultZeroRange() {
        // This order holds in every method here. mHistory.b(action) runs first, even with no view
        // attached. mHistory.a(action) runs only after each view in c has had the action added to
        // d(view) and received the call. If c is null or empty, no view is called and only
        // mHistory.b sees the action.
        ResetZeroRangeAction action = new ResetZeroRangeAction();
        mHistory.b(action);
        if (c != null && !c.isEmpty()) {
            for (SetRifleView view : c) {
                d(view).add(action);
                view.setDefaultZeroRange();
            }
            mHistory.a(action);
        }
    }

    @Override
    public void setDefaultClickValue() {
        ResetClickValueAction action = new ResetClickValueAction();
        mHistory.b(action);
        if (c != null && !c.isEmpty()) {
            for (SetRifleView view : c) {
                d(view).add(action);
                view.setDefaultClickValue();
            }
            mHistory.a(action);
        }
    }

    @Override
    public void setSightHeightText(String sightHeight, Unit unit) {
        // sightHeight is the raw text with its unit. Nothing here parses or validates it, and the
        // text is replayed exactly as given.
        SetSightHeightAction action = new SetSightHeightAction(sightHeight, unit);
        mHistory.b(action);
        if (c != null && !c.isEmpty()) {
            for (SetRifleView view : c) {
                d(view).add(action);
                view.setSightHeightText(sightHeight, unit);
            }
            mHistory.a(action);
        }
    }

    @Override
    public void setZeroRangeText(String zeroRange, Unit unit) {
        SetZeroRangeAction action = new SetZeroRangeAction(zeroRange, unit);
        mHistory.b(action);
        if (c != null && !c.isEmpty()) {
            for (SetRifleView view : c) {
                d(view).add(action);
                view.setZeroRangeText(zeroRange, unit);
            }
            mHistory.a(action);
        }
    }

    @Override
    public void setDefaultSightHeight() {
        ResetSightHeightAction action = new ResetSightHeightAction();
        mHistory.b(action);
        if (c != null && !c.isEmpty()) {
            for (SetRifleView view : c) {
                d(view).add(action);
                view.setDefaultSightHeight();
            }
            mHistory.a(action);
        }
    }

    @Override
    public void showValidationError() {
        // There is no argument, so every replay shows the same general error. Marking a single
        // field goes through highlightError.
        ShowNotAllFieldsAreSetAction action = new ShowNotAllFieldsAreSetAction();
        mHistory.b(action);
        if (c != null && !c.isEmpty()) {
            for (SetRifleView view : c) {
                d(view).add(action);
                view.showValidationError();
            }
            mHistory.a(action);
        }
    }

    @Override
    public void setClickValueText(String clickValue, Unit unit) {
        SetClickValueAction action = new SetClickValueAction(clickValue, unit);
        mHistory.b(action);
        if (c != null && !c.isEmpty()) {
            for (SetRifleView view : c) {
                d(view).add(action);
                view.setClickValueText(clickValue, unit);
            }
            mHistory.a(action);
        }
    }

    /**
     * When mHistory.a() returns true the method returns early, and mHistory.a(view, currentState)
     * is skipped.
     */
    @Override
    public void a(SetRifleView view, Set<b_2<SetRifleView>> currentState) {
        if (mHistory.a())
            return;
        mHistory.a(view, currentState);
    }

    @Override
    public void showPicker(String value, Unit unit, Param inputType) {
        // inputType is stored as the action's param, so a replay reopens the picker for the same
        // field with this value and unit.
        ShowPickerDialogAction action = new ShowPickerDialogAction(value, unit, inputType);
        mHistory.b(action);
        if (c != null && !c.isEmpty()) {
            for (SetRifleView view : c) {
                d(view).add(action);
                view.showPicker(value, unit, inputType);
            }
            mHistory.a(action);
        }
    }

    @Override
    public void highlightError(Param input) {
        // The field to highlight is stored in the action, so a replay marks the same field again.
        ShowNotSetFieldsByRedColorAction action = new ShowNotSetFieldsByRedColorAction(input);
        mHistory.b(action);
        if (c != null && !c.isEmpty()) {
            for (SetRifleView view : c) {
                d(view).add(action);
                view.highlightError(input);
            }
            mHistory.a(action);
        }
    }

    /**
     * This is an inner (non-static) class so that a(view) can reach
     * RifleWizardPresenter.this.d(view). All actions below rely on this.
     */
    public class ResetZeroRangeAction extends b_2<SetRifleView> {
        ResetZeroRangeAction() {
            super("resetZeroRangeToDefaultState", d.a.a.l.d.c_2.class);
        }

        /**
         * On replay it calls the view again and adds this same instance to d(view), just as the
         * first dispatch did.
         */
        @Override
        public void a(SetRifleView view) {
            view.setDefaultZeroRange();
            RifleWizardPresenter.this.d(view).add(this);
        }
    }

    public class ResetClickValueAction extends b_2<SetRifleView> {
        ResetClickValueAction() {
            super("resetClickValueToDefaultState", d.a.a.l.d.c_2.class);
        }

        @Override
        public void a(SetRifleView view) {
            view.setDefaultClickValue();
            RifleWizardPresenter.this.d(view).add(this);
        }
    }

    public class ResetSightHeightAction extends b_2<SetRifleView> {
        ResetSightHeightAction() {
            super("resetSigthHeightToDefaultState", d.a.a.l.d.c_2.class);
        }

        @Override
        public void a(SetRifleView view) {
            view.setDefaultSightHeight();
            RifleWizardPresenter.this.d(view).add(this);
        }
    }

    /**
     * value and unit are public final and fixed at construction, so a replay always shows the text
     * from this call.
     */
    public class SetSightHeightAction extends b_2<SetRifleView> {
        public final String value;
        public final Unit unit;

        SetSightHeightAction(String value, Unit unit) {
            super("setSightsHeight", d.a.a.l.d.c_2.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void a(SetRifleView view) {
            view.setSightHeightText(value, unit);
            RifleWizardPresenter.this.d(view).add(this);
        }
    }

    public class SetZeroRangeAction extends b_2<SetRifleView> {
        public final String value;
        public final Unit unit;

        SetZeroRangeAction(String value, Unit unit) {
            super("setZeroRange", d.a.a.l.d.c_2.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void a(SetRifleView view) {
            view.setZeroRangeText(value, unit);
            RifleWizardPresenter.this.d(view).add(this);
        }
    }

    public class SetClickValueAction extends b_2<SetRifleView> {
        public final String value;
        public final Unit unit;

        SetClickValueAction(String value, Unit unit) {
            super("setClickValue", d.a.a.l.d.c_2.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void a(SetRifleView view) {
            view.setClickValueText(value, unit);
            RifleWizardPresenter.this.d(view).add(this);
        }
    }

    public class ShowPickerDialogAction extends b_2<SetRifleView> {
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
        public void a(SetRifleView view) {
            view.showPicker(value, unit, param);
            RifleWizardPresenter.this.d(view).add(this);
        }
    }

    public class ShowNotSetFieldsByRedColorAction extends b_2<SetRifleView> {
        public final Param param;

        ShowNotSetFieldsByRedColorAction(Param param) {
            super("showNotSetFieldsByRedColor", d.a.a.l.d.c_2.class);
            this.param = param;
        }

        @Override
        public void a(SetRifleView view) {
            view.highlightError(param);
            RifleWizardPresenter.this.d(view).add(this);
        }
    }

    /**
     * This action has no fields, so all its instances replay identically.
     */
    public class ShowNotAllFieldsAreSetAction extends b_2<SetRifleView> {
        ShowNotAllFieldsAreSetAction() {
            super("showNotAllFieldsAreSet", d.a.a.l.d.c_2.class);
        }

        @Override
        public void a(SetRifleView view) {
            view.showValidationError();
            RifleWizardPresenter.this.d(view).add(this);
        }
    }
}
