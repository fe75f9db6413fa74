/*
 * Stands between the presenter and its attached preset list views: each PresetListView call
 * becomes a command object, which is recorded in the command queue, sent to every attached view
 * and then marked applied. A view that attaches later is brought up to date when restoreState
 * replays the queue. The strategy given to each command decides what the queue keeps: commands
 * with the single-entry strategy keep only their latest value, while the others pile up in call
 * order.
 */
package com.ixtabex.app.flow.ballistic.list;

import com.ixtabex.app.flow.ballistic.model.PresetWrapper;

import java.util.List;
import java.util.Set;

/**
 * Forwards view calls to the attached views and keeps them as commands to replay on reattach.
 */
public class PresetListViewState extends com.arellomobile.mvp.viewstate.MvpViewState<PresetListView> implements PresetListView {

    /**
     * Alias of the inherited mViewCommands taken at construction, so every method below records
     * into the same queue that the base class replays.
     */
    private com.arellomobile.mvp.viewstate.ViewCommands<PresetListView> commandQueue = mViewCommands;

    @Override
    public void setSelectedIndex(int actionButton) {
        ChangeActionButtonCommand viewCommand = new ChangeActionButtonCommand(actionButton);
        // The command is recorded before the attached views are checked, so it is kept even when
        // no view is attached and reaches the next view on restore.
        commandQueue.beforeApply(viewCommand);
        Set<PresetListView> views = mViews;
        // With no attached views the method returns early and afterApply is skipped, while the
        // command stays queued as recorded.
        if (views == null || views.isEmpty()) {
            return;
        }
        // commandQueue.afterApply follows only after every view has been called.
        for (PresetListView view : mViews) {
            view.setSelectedIndex(actionButton);
        }
        commandQueue.afterApply(viewCommand);
    }

    @Override
    public void setSelectedPreset(PresetWrapper preset) {
        // A new preset replaces the earlier overview command in the queue, because its strategy
        // keeps a single entry of this kind.
        SetPresetOverviewCommand viewCommand = new SetPresetOverviewCommand(preset);
        commandQueue.beforeApply(viewCommand);
        Set<PresetListView> views = mViews;
        if (views == null || views.isEmpty()) {
            return;
        }
        for (PresetListView view : mViews) {
            view.setSelectedPreset(preset);
        }
        commandQueue.afterApply(viewCommand);
    }

    @Override
    public void showDeleteConfirmation(String name) {
        // Deletion prompts are appended on every call, so calls with "A" and then "B" leave two
        // commands, and both replay on restore.
        ShowDeletionConfirmationCommand viewCommand = new ShowDeletionConfirmationCommand(name);
        commandQueue.beforeApply(viewCommand);
        Set<PresetListView> views = mViews;
        if (views == null || views.isEmpty()) {
            return;
        }
        for (PresetListView view : mViews) {
            view.showDeleteConfirmation(name);
        }
        commandQueue.afterApply(viewCommand);
    }

    @Override
    public void highlightItem(int position) {
        // Only the latest highlighted position is kept for replay: highlighting 2 and then 5
        // leaves one command, with position 5.
        SetSelectedCommand viewCommand = new SetSelectedCommand(position);
        commandQueue.beforeApply(viewCommand);
        Set<PresetListView> views = mViews;
        if (views == null || views.isEmpty()) {
            return;
        }
        for (PresetListView view : mViews) {
            view.highlightItem(position);
        }
        commandQueue.afterApply(viewCommand);
    }

    @Override
    public void showNameExistsError() {
        // There is no argument to store, but each call still queues its own command.
        NameAlreadyUsedCommand viewCommand = new NameAlreadyUsedCommand();
        commandQueue.beforeApply(viewCommand);
        Set<PresetListView> views = mViews;
        if (views == null || views.isEmpty()) {
            return;
        }
        for (PresetListView view : mViews) {
            view.showNameExistsError();
        }
        commandQueue.afterApply(viewCommand);
    }

    @Override
    protected void restoreState(PresetListView view, Set<com.arellomobile.mvp.viewstate.ViewCommand<PresetListView>> currentState) {
        // When commandQueue.isEmpty() is true, this view gets nothing from the queue.
        if (commandQueue.isEmpty()) {
            return;
        }
        // Only the given view receives the replay, and views that are already attached are not
        // called again.
        commandQueue.reapply(view, currentState);
    }

    @Override
    public void showRenameDialog(String name) {
        // Appended like the other dialog calls, so a rename request made while no view was
        // attached opens once a view attaches.
        ShowRenamingCommand viewCommand = new ShowRenamingCommand(name);
        commandQueue.beforeApply(viewCommand);
        Set<PresetListView> views = mViews;
        if (views == null || views.isEmpty()) {
            return;
        }
        for (PresetListView view : mViews) {
            view.showRenameDialog(name);
        }
        commandQueue.afterApply(viewCommand);
    }

    @Override
    public void showPresetSelected(PresetWrapper preset) {
        // Appended rather than replaced, so every selection made while a view was away is replayed
        // in order.
        StartCalculatorCommand viewCommand = new StartCalculatorCommand(preset);
        commandQueue.beforeApply(viewCommand);
        Set<PresetListView> views = mViews;
        if (views == null || views.isEmpty()) {
            return;
        }
        for (PresetListView view : mViews) {
            view.showPresetSelected(preset);
        }
        commandQueue.afterApply(viewCommand);
    }

    @Override
    public void showPresets(List<PresetWrapper> presets) {
        // The command holds the list reference itself, so changes made to that list later show up
        // on replay.
        SetPresetsCommand viewCommand = new SetPresetsCommand(presets);
        commandQueue.beforeApply(viewCommand);
        Set<PresetListView> views = mViews;
        if (views == null || views.isEmpty()) {
            return;
        }
        for (PresetListView view : mViews) {
            view.showPresets(presets);
        }
        commandQueue.afterApply(viewCommand);
    }

    @Override
    public void showEmptyNameError() {
        // Same flow as showNameExistsError, under its own command class and tag.
        NameCannotBeEmptyCommand viewCommand = new NameCannotBeEmptyCommand();
        commandQueue.beforeApply(viewCommand);
        Set<PresetListView> views = mViews;
        if (views == null || views.isEmpty()) {
            return;
        }
        for (PresetListView view : mViews) {
            view.showEmptyNameError();
        }
        commandQueue.afterApply(viewCommand);
    }

    /**
     * Each command, when applied, repeats its call on the view.
     */
    public class NameAlreadyUsedCommand extends com.arellomobile.mvp.viewstate.ViewCommand<PresetListView> {
        /**
         * The tag string and the strategy class go to the base command, and the tag does not have
         * to match the view method's name.
         */
        NameAlreadyUsedCommand() {
            super("nameIsAlreadyUsed", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
        }

        @Override
        public void apply(PresetListView view) {
            view.showNameExistsError();
        }
    }

    public class NameCannotBeEmptyCommand extends com.arellomobile.mvp.viewstate.ViewCommand<PresetListView> {
        NameCannotBeEmptyCommand() {
            super("nameCannotBeEmpty", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
        }

        @Override
        public void apply(PresetListView view) {
            view.showEmptyNameError();
        }
    }

    public class ShowRenamingCommand extends com.arellomobile.mvp.viewstate.ViewCommand<PresetListView> {
        public final String name;

        ShowRenamingCommand(String name) {
            super("showRenaming", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.name = name;
        }

        @Override
        public void apply(PresetListView view) {
            view.showRenameDialog(name);
        }
    }

    public class ShowDeletionConfirmationCommand extends com.arellomobile.mvp.viewstate.ViewCommand<PresetListView> {
        public final String name;

        ShowDeletionConfirmationCommand(String name) {
            super("showDeletionConfirmation", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.name = name;
        }

        @Override
        public void apply(PresetListView view) {
            view.showDeleteConfirmation(name);
        }
    }

    /**
     * Its replay calls showPresetSelected, not a method named after its tag.
     */
    public class StartCalculatorCommand extends com.arellomobile.mvp.viewstate.ViewCommand<PresetListView> {
        public final PresetWrapper preset;

        StartCalculatorCommand(PresetWrapper preset) {
            super("startCalculatorFor", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.preset = preset;
        }

        @Override
        public void apply(PresetListView view) {
            view.showPresetSelected(preset);
        }
    }

    public class ChangeActionButtonCommand extends com.arellomobile.mvp.viewstate.ViewCommand<PresetListView> {
        /**
         * The int the presenter passed to setSelectedIndex, replayed unchanged.
         */
        public final int actionButton;

        ChangeActionButtonCommand(int actionButton) {
            super("changeActionButton", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
            this.actionButton = actionButton;
        }

        @Override
        public void apply(PresetListView view) {
            view.setSelectedIndex(actionButton);
        }
    }

    public class SetPresetsCommand extends com.arellomobile.mvp.viewstate.ViewCommand<PresetListView> {
        public final List<PresetWrapper> presets;

        SetPresetsCommand(List<PresetWrapper> presets) {
            // The single-entry strategy makes a newer list push the older command out of the
            // queue.
            super("setPresets", com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy.class);
            this.presets = presets;
        }

        @Override
        public void apply(PresetListView view) {
            view.showPresets(presets);
        }
    }

    public class SetPresetOverviewCommand extends com.arellomobile.mvp.viewstate.ViewCommand<PresetListView> {
        public final PresetWrapper preset;

        SetPresetOverviewCommand(PresetWrapper preset) {
            super("setPresetOverview", com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy.class);
            this.preset = preset;
        }

        @Override
        public void apply(PresetListView view) {
            view.setSelectedPreset(preset);
        }
    }

    public class SetSelectedCommand extends com.arellomobile.mvp.viewstate.ViewCommand<PresetListView> {
        public final int position;

        SetSelectedCommand(int position) {
            super("setSelected", com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy.class);
            this.position = position;
        }

        @Override
        public void apply(PresetListView view) {
            view.highlightItem(position);
        }
    }
}
