/*
 * Records every BulletView call made on the bullet wizard as a command object, forwards the call
 * to the views attached now, and can replay the recorded calls onto a view later. Each forwarding
 * method builds one inner command holding its arguments and hands it to the shared queue through
 * beforeApply. It then calls the same method on every view in mViews, and calls afterApply only
 * when a view got the call. Each command's apply calls back the same BulletView method that
 * created it, with the stored arguments, and restoreState runs these commands through reapply. The
 * queue is the only state the methods share, and calls are recorded in the order they reach this
 * class.
 */
package com.ixtabex.app.flow.ballistic.wizard.bullet;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.ixtabex.app.flow.ballistic.model.Param;
import com.ixtabex.app.flow.ballistic.model.Unit;

import java.util.Set;

import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;

/**
 * View state for BulletView. Every BulletView call is recorded as a command in queue and forwarded
 * to each view in mViews, so a view that attaches later can be brought to the same state through
 * restoreState.
 */
public class BulletWizardPresenter extends MvpViewState<BulletView> implements BulletView {
    /**
     * Alias of the inherited mViewCommands, read once when the object is built; every method
     * records into and replays from this object, so if the inherited field were reassigned later
     * this alias would still point at the earlier queue.
     */
    private ViewCommands<BulletView> queue = mViewCommands;

    /**
     * Recorded as a ResetTwistNumberCommand, whose apply calls updateTwistView, so a view restored
     * later gets updateTwistView again.
     */
    @Override
    public void updateTwistView() {
        ResetTwistNumberCommand command = new ResetTwistNumberCommand();
        // This runs even when mViews is null or empty, so the command is kept for later views although
        // no view is shown it now.
        queue.beforeApply(command);
        // afterApply below runs only when at least one view in mViews got the call. With no views, the
        // command stays as beforeApply left it.
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                // An exception from one view's updateTwistView leaves this loop early, so views
                // after it miss the call and afterApply is not reached, while the command stays
                // queued from beforeApply.
                for (BulletView viewState : mViews) {
                    viewState.updateTwistView();
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Same record-then-forward steps as updateTwistView; the ResetLengthCommand built here calls
     * showCatalogLabels when replayed, so the command's class name does not tell what replay does,
     * its apply does.
     */
    @Override
    public void showCatalogLabels() {
        ResetLengthCommand command = new ResetLengthCommand();
        // Recording comes before the loop, so the command is queued even if a view's
        // showCatalogLabels throws part way through.
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.showCatalogLabels();
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Takes no arguments, but every call still builds a new ResetProfileCommand, so repeated
     * clearSelection calls become separate entries in the queue and each is replayed.
     */
    @Override
    public void clearSelection() {
        ResetProfileCommand command = new ResetProfileCommand();
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.clearSelection();
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Recorded through ResetBallCoefficientCommand; replay calls resetFields on the restored view
     * at the point where this call fell among the others.
     */
    @Override
    public void resetFields() {
        ResetBallCoefficientCommand command = new ResetBallCoefficientCommand();
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.resetFields();
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Recorded as ResetTwistTypeCommand, whose apply calls hideProfileSection; replay keeps queue
     * order, so a later view sees this call in the same position relative to the calls around it.
     */
    @Override
    public void hideProfileSection() {
        ResetTwistTypeCommand command = new ResetTwistTypeCommand();
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.hideProfileSection();
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * value and unit are captured in the command at call time, so replay shows what was passed
     * then, not anything computed afterwards. Neither is null-checked here, so a null is forwarded
     * and replayed as it came. Example: showBallisticCoefficient("0.5", u) with no view attached
     * is only queued; a view restored afterwards receives showBallisticCoefficient("0.5", u).
     */
    @Override
    public void showBallisticCoefficient(String value, Unit unit) {
        SetBallisticCoefficientCommand command = new SetBallisticCoefficientCommand(value, unit);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.showBallisticCoefficient(value, unit);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Stores value and unit in SetBcProfileCommand before forwarding; the same two references
     * reach every attached view now and any view restored later.
     */
    @Override
    public void showBcProfile(String value, Unit unit) {
        SetBcProfileCommand command = new SetBcProfileCommand(value, unit);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.showBcProfile(value, unit);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Each call is queued as its own entry: setGyroVisible(true) then setGyroVisible(false) with
     * no view attached leaves two ShowGyroParametersCommand entries, and a view restored later
     * receives true and then false, so it ends with false.
     */
    @Override
    public void setGyroVisible(boolean visible) {
        ShowGyroParametersCommand command = new ShowGyroParametersCommand(visible);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.setGyroVisible(visible);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Has no arguments yet is queued like the value calls, so a view restored after this call
     * receives showError again during restore, not only the views attached now.
     */
    @Override
    public void showError() {
        ShowNotAllFieldsAreSetCommand command = new ShowNotAllFieldsAreSetCommand();
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.showError();
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * The parameter is named visible but goes unchanged to setTwistEnabled, both now and when
     * ShowHideBallisticFieldsCommand is replayed.
     */
    @Override
    public void setTwistEnabled(boolean visible) {
        ShowHideBallisticFieldsCommand command = new ShowHideBallisticFieldsCommand(visible);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.setTwistEnabled(visible);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Recorded as SetBulletLengthCommand, whose apply calls showTwistNumber, so restore repeats
     * showTwistNumber with the captured value and unit.
     */
    @Override
    public void showTwistNumber(String value, Unit unit) {
        SetBulletLengthCommand command = new SetBulletLengthCommand(value, unit);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.showTwistNumber(value, unit);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * The flag is stored in UpdateBulletsAmmunitionsRootViewVisibilityCommand.visible and handed
     * back to setProfileVisible on replay.
     */
    @Override
    public void setProfileVisible(boolean visible) {
        UpdateBulletsAmmunitionsRootViewVisibilityCommand command = new UpdateBulletsAmmunitionsRootViewVisibilityCommand(visible);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.setProfileVisible(visible);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * manualMode is kept in the command's field named visible and passed back to setManualMode on
     * replay, so the value is unchanged whatever the field is called.
     */
    @Override
    public void setManualMode(boolean manualMode) {
        UpdateBulletNameViewVisibilityCommand command = new UpdateBulletNameViewVisibilityCommand(manualMode);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.setManualMode(manualMode);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * UpdateTwistTypeViewCommand captures value and unit; replay calls showTwistType with them.
     */
    @Override
    public void showTwistType(String value, Unit unit) {
        UpdateTwistTypeViewCommand command = new UpdateTwistTypeViewCommand(value, unit);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.showTwistType(value, unit);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Recorded through SetTwistTypeCommand, whose apply calls showVelocity; showVelocity and
     * showMuzzleVelocity are separate view methods with separate commands, and replay keeps them
     * apart.
     */
    @Override
    public void showVelocity(String value, Unit unit) {
        SetTwistTypeCommand command = new SetTwistTypeCommand(value, unit);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.showVelocity(value, unit);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * The flag goes to setVelocityEnabled now and again on replay through
     * UpdateGyroViewGroupVisibilityCommand.
     */
    @Override
    public void setVelocityEnabled(boolean visible) {
        UpdateGyroViewGroupVisibilityCommand command = new UpdateGyroViewGroupVisibilityCommand(visible);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.setVelocityEnabled(visible);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * showCaliber and showBulletCaliber are distinct view calls with distinct commands; this one
     * is replayed through SetCalibreCommand.
     */
    @Override
    public void showCaliber(String value, Unit unit) {
        SetCalibreCommand command = new SetCalibreCommand(value, unit);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.showCaliber(value, unit);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Replayed through UpdateWeightViewCommand, which calls showBulletWeight, not
     * showBulletWeightValue, so the two weight calls never stand in for each other during restore.
     */
    @Override
    public void showBulletWeight(String value, Unit unit) {
        UpdateWeightViewCommand command = new UpdateWeightViewCommand(value, unit);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.showBulletWeight(value, unit);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Replayed through UpdateCaliberViewCommand, which calls showBulletCaliber with the captured
     * value and unit.
     */
    @Override
    public void showBulletCaliber(String value, Unit unit) {
        UpdateCaliberViewCommand command = new UpdateCaliberViewCommand(value, unit);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.showBulletCaliber(value, unit);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Replayed through SetVelocityCommand, whose apply calls showMuzzleVelocity.
     */
    @Override
    public void showMuzzleVelocity(String value, Unit unit) {
        SetVelocityCommand command = new SetVelocityCommand(value, unit);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.showMuzzleVelocity(value, unit);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Recorded as SetBulletWeightCommand, whose apply calls showBulletWeightValue with the same
     * value and unit.
     */
    @Override
    public void showBulletWeightValue(String value, Unit unit) {
        SetBulletWeightCommand command = new SetBulletWeightCommand(value, unit);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.showBulletWeightValue(value, unit);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Recorded as UpdateLengthViewCommand; replay calls showBulletLengthValue, which is separate
     * from showBulletLength.
     */
    @Override
    public void showBulletLengthValue(String value, Unit unit) {
        UpdateLengthViewCommand command = new UpdateLengthViewCommand(value, unit);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.showBulletLengthValue(value, unit);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Recorded as SetTwistNumberCommand; replay calls showTwistNumberValue, not showTwistNumber.
     */
    @Override
    public void showTwistNumberValue(String value, Unit unit) {
        SetTwistNumberCommand command = new SetTwistNumberCommand(value, unit);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.showTwistNumberValue(value, unit);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Recorded as UpdateVelocityViewCommand; replay calls showMuzzleVelocityValue with the
     * captured arguments.
     */
    @Override
    public void showMuzzleVelocityValue(String value, Unit unit) {
        UpdateVelocityViewCommand command = new UpdateVelocityViewCommand(value, unit);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.showMuzzleVelocityValue(value, unit);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Recorded as UpdateBcProfileViewCommand; replay calls showProfileValue.
     */
    @Override
    public void showProfileValue(String value, Unit unit) {
        UpdateBcProfileViewCommand command = new UpdateBcProfileViewCommand(value, unit);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.showProfileValue(value, unit);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Takes no arguments; recorded as ResetWeightCommand, whose apply calls refreshGyroState.
     */
    @Override
    public void refreshGyroState() {
        ResetWeightCommand command = new ResetWeightCommand();
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.refreshGyroState();
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Recorded as UpdateBallCoefficientViewCommand; replay calls showCoefficientValue with the
     * captured value and unit.
     */
    @Override
    public void showCoefficientValue(String value, Unit unit) {
        UpdateBallCoefficientViewCommand command = new UpdateBallCoefficientViewCommand(value, unit);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.showCoefficientValue(value, unit);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Brings one given view up to date from the shared queue; it does not read or change mViews,
     * so the caller decides which view is restored. With an empty queue nothing has been recorded
     * and it returns at once without calling reapply.
     */
    @Override
    public void restoreState(BulletView bulletsWizardView, Set<ViewCommand<BulletView>> arrayList) {
        if (queue.isEmpty()) return;

        // The set is handed to reapply unchanged, and reapply uses it together with the queued
        // commands to decide what to run on bulletsWizardView; each command run calls the view
        // method that recorded it.
        queue.reapply(bulletsWizardView, arrayList);
    }

    /**
     * All three arguments, including the Param, are captured in ShowPickerDialogCommand, so a
     * restored view gets showParamValue with the same name, unit and Param.
     */
    @Override
    public void showParamValue(String name, Unit unit, Param param) {
        ShowPickerDialogCommand command = new ShowPickerDialogCommand(name, unit, param);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.showParamValue(name, unit, param);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * The name is captured in ShowBulletNameCommand and replayed to showDescription.
     */
    @Override
    public void showDescription(String bulletName) {
        ShowBulletNameCommand command = new ShowBulletNameCommand(bulletName);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.showDescription(bulletName);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * The flag is stored in UpdateSwitchCommand's field named enabled and passed back to
     * setCatalogMode on replay.
     */
    @Override
    public void setCatalogMode(boolean inCatalogMode) {
        UpdateSwitchCommand command = new UpdateSwitchCommand(inCatalogMode);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.setCatalogMode(inCatalogMode);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Recorded as UpdateTwistNumberViewCommand, whose apply calls showBulletLength, not any
     * twist-number method.
     */
    @Override
    public void showBulletLength(String value, Unit unit) {
        UpdateTwistNumberViewCommand command = new UpdateTwistNumberViewCommand(value, unit);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.showBulletLength(value, unit);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Recorded as ResetCalibreCommand; replay calls hideManualFields.
     */
    @Override
    public void hideManualFields() {
        ResetCalibreCommand command = new ResetCalibreCommand();
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.hideManualFields();
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Recorded as ResetVelocityCommand; replay calls clearFields.
     */
    @Override
    public void clearFields() {
        ResetVelocityCommand command = new ResetVelocityCommand();
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.clearFields();
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * The flag is stored in UpdateBallisticParamsViewVisibilityCommand and replayed to
     * setSaveEnabled.
     */
    @Override
    public void setSaveEnabled(boolean visible) {
        UpdateBallisticParamsViewVisibilityCommand command = new UpdateBallisticParamsViewVisibilityCommand(visible);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.setSaveEnabled(visible);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * The Param is captured in ShowNotSetFieldsByRedColorCommand and replayed to highlightParam,
     * so a restored view receives this call once per time it was made.
     */
    @Override
    public void highlightParam(Param param) {
        ShowNotSetFieldsByRedColorCommand command = new ShowNotSetFieldsByRedColorCommand(param);
        queue.beforeApply(command);
        if (mViews != null) {
            if (!mViews.isEmpty()) {
                for (BulletView viewState : mViews) {
                    viewState.highlightParam(param);
                }
                queue.afterApply(command);
            }
        }
    }

    /**
     * Inner, non-static command; its package-private constructor limits creation to this package.
     */
    public class ShowNotSetFieldsByRedColorCommand extends ViewCommand<BulletView> {
        /**
         * Final, so the argument cannot change between recording and replay; the Param object
         * itself is shared, not copied.
         */
        public final Param param;

        ShowNotSetFieldsByRedColorCommand(Param param) {
            // Every command in this class passes AddToEndStrategy.class as its second argument, so queue
            // handles all of them alike. The tag strings differ from the view method names.
            super("showNotSetFieldsByRedColor", AddToEndStrategy.class);
            this.param = param;
        }

        /**
         * Called by the queue during replay; the forwarding method above calls the views directly
         * and does not go through apply.
         */
        @Override
        public void apply(BulletView view) {
            view.highlightParam(param);
        }
    }

    /**
     * Created only by showBulletLength; apply replays showBulletLength with the stored value and
     * unit.
     */
    public class UpdateTwistNumberViewCommand extends ViewCommand<BulletView> {
        public final String value;
        public final Unit unit;

        UpdateTwistNumberViewCommand(String value, Unit unit) {
            super("updateTwistNumberViewFromCatalog", AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(BulletView view) {
            view.showBulletLength(value, unit);
        }
    }

    /**
     * Created only by showTwistType; apply replays it with the stored value and unit.
     */
    public class UpdateTwistTypeViewCommand extends ViewCommand<BulletView> {
        public final String value;
        public final Unit unit;

        UpdateTwistTypeViewCommand(String value, Unit unit) {
            super("updateTwistTypeViewFromCatalog", AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(BulletView view) {
            view.showTwistType(value, unit);
        }
    }

    /**
     * Created only by showBulletWeight; apply replays showBulletWeight.
     */
    public class UpdateWeightViewCommand extends ViewCommand<BulletView> {
        public final String value;
        public final Unit unit;

        UpdateWeightViewCommand(String value, Unit unit) {
            super("updateWeightViewFromCatalog", AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(BulletView view) {
            view.showBulletWeight(value, unit);
        }
    }

    /**
     * Created only by showBulletLengthValue; apply replays showBulletLengthValue.
     */
    public class UpdateLengthViewCommand extends ViewCommand<BulletView> {
        public final String value;
        public final Unit unit;

        UpdateLengthViewCommand(String value, Unit unit) {
            super("updateLengthViewFromCatalog", AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(BulletView view) {
            view.showBulletLengthValue(value, unit);
        }
    }

    /**
     * Created only by showBulletCaliber; apply replays showBulletCaliber.
     */
    public class UpdateCaliberViewCommand extends ViewCommand<BulletView> {
        public final String value;
        public final Unit unit;

        UpdateCaliberViewCommand(String value, Unit unit) {
            super("updateCaliberViewFromCatalog", AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(BulletView view) {
            view.showBulletCaliber(value, unit);
        }
    }

    /**
     * Created only by setVelocityEnabled; apply passes the stored flag back to setVelocityEnabled.
     */
    public class UpdateGyroViewGroupVisibilityCommand extends ViewCommand<BulletView> {
        public final boolean visible;

        UpdateGyroViewGroupVisibilityCommand(boolean visible) {
            super("updateGyroViewGroupVisibility", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BulletView view) {
            view.setVelocityEnabled(visible);
        }
    }

    /**
     * Created only by showMuzzleVelocityValue; apply replays it with the stored value and unit.
     */
    public class UpdateVelocityViewCommand extends ViewCommand<BulletView> {
        public final String value;
        public final Unit unit;

        UpdateVelocityViewCommand(String value, Unit unit) {
            super("updateVelocityViewFromCatalog", AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(BulletView view) {
            view.showMuzzleVelocityValue(value, unit);
        }
    }

    /**
     * Created only by showProfileValue; apply replays showProfileValue.
     */
    public class UpdateBcProfileViewCommand extends ViewCommand<BulletView> {
        public final String value;
        public final Unit unit;

        UpdateBcProfileViewCommand(String value, Unit unit) {
            super("updateBcProfileViewFromCatalog", AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(BulletView view) {
            view.showProfileValue(value, unit);
        }
    }

    /**
     * Created only by showCoefficientValue; apply replays showCoefficientValue.
     */
    public class UpdateBallCoefficientViewCommand extends ViewCommand<BulletView> {
        public final String value;
        public final Unit unit;

        UpdateBallCoefficientViewCommand(String value, Unit unit) {
            super("updateBallCoefficientViewFromCatalog", AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(BulletView view) {
            view.showCoefficientValue(value, unit);
        }
    }

    /**
     * Created only by showDescription; apply passes the stored name back to showDescription.
     */
    public class ShowBulletNameCommand extends ViewCommand<BulletView> {
        public final String bulletName;

        ShowBulletNameCommand(String bulletName) {
            super("showBulletNameFromCatalog", AddToEndStrategy.class);
            this.bulletName = bulletName;
        }

        @Override
        public void apply(BulletView view) {
            view.showDescription(bulletName);
        }
    }

    /**
     * Created only by setManualMode; the stored flag is the manualMode argument, whatever the
     * field is named.
     */
    public class UpdateBulletNameViewVisibilityCommand extends ViewCommand<BulletView> {
        public final boolean visible;

        UpdateBulletNameViewVisibilityCommand(boolean visible) {
            super("updateBulletNameViewVisibility", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BulletView view) {
            view.setManualMode(visible);
        }
    }

    /**
     * Created only by setSaveEnabled; apply passes the stored flag back to setSaveEnabled.
     */
    public class UpdateBallisticParamsViewVisibilityCommand extends ViewCommand<BulletView> {
        public final boolean visible;

        UpdateBallisticParamsViewVisibilityCommand(boolean visible) {
            super("updateBallisticParamsViewVisibility", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BulletView view) {
            view.setSaveEnabled(visible);
        }
    }

    /**
     * Created only by setProfileVisible; apply passes the stored flag back to setProfileVisible.
     */
    public class UpdateBulletsAmmunitionsRootViewVisibilityCommand extends ViewCommand<BulletView> {
        public final boolean visible;

        UpdateBulletsAmmunitionsRootViewVisibilityCommand(boolean visible) {
            super("updateBulletsAmmunitionsRootViewVisibility", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BulletView view) {
            view.setProfileVisible(visible);
        }
    }

    /**
     * Created only by setCatalogMode; enabled holds the inCatalogMode argument.
     */
    public class UpdateSwitchCommand extends ViewCommand<BulletView> {
        public final boolean enabled;

        UpdateSwitchCommand(boolean enabled) {
            super("updateSwitchFromCatalog", AddToEndStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(BulletView view) {
            view.setCatalogMode(enabled);
        }
    }

    /**
     * Argument-free command created only by updateTwistView; apply repeats updateTwistView.
     */
    public class ResetTwistNumberCommand extends ViewCommand<BulletView> {
        ResetTwistNumberCommand() {
            super("resetTwistNumberToDefaultState", AddToEndStrategy.class);
        }

        @Override
        public void apply(BulletView view) {
            view.updateTwistView();
        }
    }

    /**
     * Argument-free command created only by hideProfileSection; apply repeats hideProfileSection.
     */
    public class ResetTwistTypeCommand extends ViewCommand<BulletView> {
        ResetTwistTypeCommand() {
            super("resetTwistTypeToDefaultState", AddToEndStrategy.class);
        }

        @Override
        public void apply(BulletView view) {
            view.hideProfileSection();
        }
    }

    /**
     * Argument-free command created only by refreshGyroState; apply repeats refreshGyroState.
     */
    public class ResetWeightCommand extends ViewCommand<BulletView> {
        ResetWeightCommand() {
            super("resetWeightToDefaultState", AddToEndStrategy.class);
        }

        @Override
        public void apply(BulletView view) {
            view.refreshGyroState();
        }
    }

    /**
     * Argument-free command created only by showCatalogLabels; apply repeats showCatalogLabels.
     */
    public class ResetLengthCommand extends ViewCommand<BulletView> {
        ResetLengthCommand() {
            super("resetLengthToDefaultState", AddToEndStrategy.class);
        }

        @Override
        public void apply(BulletView view) {
            view.showCatalogLabels();
        }
    }

    /**
     * Argument-free command created only by hideManualFields; apply repeats hideManualFields.
     */
    public class ResetCalibreCommand extends ViewCommand<BulletView> {
        ResetCalibreCommand() {
            super("resetCalibreToDefaultState", AddToEndStrategy.class);
        }

        @Override
        public void apply(BulletView view) {
            view.hideManualFields();
        }
    }

    /**
     * Argument-free command created only by clearFields; apply repeats clearFields.
     */
    public class ResetVelocityCommand extends ViewCommand<BulletView> {
        ResetVelocityCommand() {
            super("resetVelocityToDefaultState", AddToEndStrategy.class);
        }

        @Override
        public void apply(BulletView view) {
            view.clearFields();
        }
    }

    /**
     * Argument-free command created only by clearSelection; apply repeats clearSelection.
     */
    public class ResetProfileCommand extends ViewCommand<BulletView> {
        ResetProfileCommand() {
            super("resetProfileToDefaultState", AddToEndStrategy.class);
        }

        @Override
        public void apply(BulletView view) {
            view.clearSelection();
        }
    }

    /**
     * Argument-free command created only by resetFields; apply repeats resetFields.
     */
    public class ResetBallCoefficientCommand extends ViewCommand<BulletView> {
        ResetBallCoefficientCommand() {
            super("resetBallCoefficeintToDefaultState", AddToEndStrategy.class);
        }

        @Override
        public void apply(BulletView view) {
            view.resetFields();
        }
    }

    /**
     * Created only by setTwistEnabled; apply passes the stored flag back to setTwistEnabled.
     */
    public class ShowHideBallisticFieldsCommand extends ViewCommand<BulletView> {
        public final boolean visible;

        ShowHideBallisticFieldsCommand(boolean visible) {
            super("showHideBallisticFields", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BulletView view) {
            view.setTwistEnabled(visible);
        }
    }

    /**
     * Created only by showTwistNumberValue; apply replays it with the stored value and unit.
     */
    public class SetTwistNumberCommand extends ViewCommand<BulletView> {
        public final String value;
        public final Unit unit;

        SetTwistNumberCommand(String value, Unit unit) {
            super("setTwistNumber", AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(BulletView view) {
            view.showTwistNumberValue(value, unit);
        }
    }

    /**
     * Created only by showVelocity; apply replays showVelocity with the stored value and unit.
     */
    public class SetTwistTypeCommand extends ViewCommand<BulletView> {
        public final String value;
        public final Unit unit;

        SetTwistTypeCommand(String value, Unit unit) {
            super("setTwistType", AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(BulletView view) {
            view.showVelocity(value, unit);
        }
    }

    /**
     * Created only by showBulletWeightValue; apply replays showBulletWeightValue.
     */
    public class SetBulletWeightCommand extends ViewCommand<BulletView> {
        public final String value;
        public final Unit unit;

        SetBulletWeightCommand(String value, Unit unit) {
            super("setBulletWeight", AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(BulletView view) {
            view.showBulletWeightValue(value, unit);
        }
    }

    /**
     * Created only by showTwistNumber; apply replays showTwistNumber with the stored value and
     * unit.
     */
    public class SetBulletLengthCommand extends ViewCommand<BulletView> {
        public final String value;
        public final Unit unit;

        SetBulletLengthCommand(String value, Unit unit) {
            super("setBulletLength", AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(BulletView view) {
            view.showTwistNumber(value, unit);
        }
    }

    /**
     * Created only by showCaliber; apply replays showCaliber.
     */
    public class SetCalibreCommand extends ViewCommand<BulletView> {
        public final String value;
        public final Unit unit;

        SetCalibreCommand(String value, Unit unit) {
            super("setCalibre", AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(BulletView view) {
            view.showCaliber(value, unit);
        }
    }

    /**
     * Created only by showMuzzleVelocity; apply replays showMuzzleVelocity.
     */
    public class SetVelocityCommand extends ViewCommand<BulletView> {
        public final String value;
        public final Unit unit;

        SetVelocityCommand(String value, Unit unit) {
            super("setVelocity", AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(BulletView view) {
            view.showMuzzleVelocity(value, unit);
        }
    }

    /**
     * Created only by showBcProfile; apply replays showBcProfile.
     */
    public class SetBcProfileCommand extends ViewCommand<BulletView> {
        public final String value;
        public final Unit unit;

        SetBcProfileCommand(String value, Unit unit) {
            super("setBcProfile", AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(BulletView view) {
            view.showBcProfile(value, unit);
        }
    }

    /**
     * Created only by showBallisticCoefficient; apply replays showBallisticCoefficient.
     */
    public class SetBallisticCoefficientCommand extends ViewCommand<BulletView> {
        public final String value;
        public final Unit unit;

        SetBallisticCoefficientCommand(String value, Unit unit) {
            super("setBallisticCoefficient", AddToEndStrategy.class);
            this.value = value;
            this.unit = unit;
        }

        @Override
        public void apply(BulletView view) {
            view.showBallisticCoefficient(value, unit);
        }
    }

    /**
     * Argument-free command created only by showError; apply repeats showError on the restored
     * view.
     */
    public class ShowNotAllFieldsAreSetCommand extends ViewCommand<BulletView> {
        ShowNotAllFieldsAreSetCommand() {
            super("showNotAllFieldsAreSet", AddToEndStrategy.class);
        }

        @Override
        public void apply(BulletView view) {
            view.showError();
        }
    }

    /**
     * Created only by showParamValue; holds all three of its arguments so replay passes them back
     * unchanged and in the same order.
     */
    public class ShowPickerDialogCommand extends ViewCommand<BulletView> {
        public final String name;
        public final Unit unit;
        public final Param param;

        ShowPickerDialogCommand(String name, Unit unit, Param param) {
            super("showPickerDialog", AddToEndStrategy.class);
            this.name = name;
            this.unit = unit;
            this.param = param;
        }

        @Override
        public void apply(BulletView view) {
            view.showParamValue(name, unit, param);
        }
    }

    /**
     * Created only by setGyroVisible; apply passes the stored flag back to setGyroVisible.
     */
    public class ShowGyroParametersCommand extends ViewCommand<BulletView> {
        public final boolean visible;

        ShowGyroParametersCommand(boolean visible) {
            super("showGyroParameters", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(BulletView view) {
            view.setGyroVisible(visible);
        }
    }
}
