/*
 * Acts as the view state for the name step. Each NameView call is wrapped in a ViewCommand,
 * recorded in the inherited command queue and forwarded to every attached view. When no view is
 * attached, the command is still recorded but not applied, so restoreState can replay it once a
 * view returns. All three commands use AddToEndStrategy, which keeps each call as a new entry in
 * order.
 */
package com.ixtabex.app.flow.ballistic.wizard.name;

import com.ixtabex.app.flow.ballistic.model.Preset;

import java.util.Set;

public class NameEnteringPresenter extends com.arellomobile.mvp.viewstate.MvpViewState<NameView> implements NameView {
    /**
     * Сontainer for all action-events
     */
    private com.arellomobile.mvp.viewstate.ViewCommands<NameView> eventQueue = mViewCommands;

    @Override
    public void showNameInUseError() {
        NameAlreadyUsedError error = new NameAlreadyUsedError();
        // beforeApply runs even with no view attached, so the error is queued for later replay;
        // afterApply runs only after at least one view has received it.
        eventQueue.beforeApply(error);
        if (mViews != null && !mViews.isEmpty()) {
            for (NameView view : mViews) {
                view.showNameInUseError();
            }
            eventQueue.afterApply(error);
        }
    }

    @Override
    public void showEmptyNameError() {
        // Example: two empty-name errors raised while detached are both queued, and a re-attached
        // view is shown both, in order.
        EmptyNameError error = new EmptyNameError();
        eventQueue.beforeApply(error);
        if (mViews != null && !mViews.isEmpty()) {
            for (NameView view : mViews) {
                view.showEmptyNameError();
            }
            eventQueue.afterApply(error);
        }
    }

    // Replays the queued commands to a re-attached view
    @Override
    protected void restoreState(NameView view, Set<com.arellomobile.mvp.viewstate.ViewCommand<NameView>> set) {
        // Nothing is replayed when eventQueue.isEmpty() returns true.
        if (eventQueue.isEmpty()) {
            return;
        }
        eventQueue.reapply(view, set);
    }

    @Override
    public void showPreset(Preset preset) {
        PresetOverviewEvent event = new PresetOverviewEvent(preset);
        eventQueue.beforeApply(event);
        if (mViews != null && !mViews.isEmpty()) {
            for (NameView view : mViews) {
                view.showPreset(preset);
            }
            eventQueue.afterApply(event);
        }
    }

    public class NameAlreadyUsedError extends com.arellomobile.mvp.viewstate.ViewCommand<NameView> {

        NameAlreadyUsedError() {
            super("nameIsAlreadyUsed", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
        }

        @Override
        public void apply(NameView view) {
            view.showNameInUseError();
        }
    }

    public class EmptyNameError extends com.arellomobile.mvp.viewstate.ViewCommand<NameView> {

        EmptyNameError() {
            super("nameCannotBeEmpty", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
        }

        @Override
        public void apply(NameView view) {
            view.showEmptyNameError();
        }
    }

    public class PresetOverviewEvent extends com.arellomobile.mvp.viewstate.ViewCommand<NameView> {
        public final Preset preset;

        PresetOverviewEvent(Preset preset) {
            super("showPresetOverview", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            // The command keeps the Preset reference itself, so a replay shows that same object,
            // including any later changes to it.
            this.preset = preset;
        }

        @Override
        public void apply(NameView view) {
            view.showPreset(preset);
        }
    }
}
