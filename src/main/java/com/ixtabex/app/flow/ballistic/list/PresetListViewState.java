package com.ixtabex.app.flow.ballistic.list;

import com.ixtabex.app.flow.ballistic.model.PresetWrapper;

import java.util.List;
import java.util.Set;

/**
 * Forwards view calls to the attached views and keeps them as commands to replay on reattach.
 */
public class PresetListViewState extends d.a.a.l.a_2<PresetListView> implements PresetListView {

    /**
     * Each view-state instance has one queue, and every forwarded call below passes through it.
     */
    private d.a.a.l.c_2<PresetListView> commandQueue = new d.a.a.l.c_2<PresetListView>();

    @Override
    public void changeActionButton(int actionButton) {
        // The command goes to commandQueue.b before the view check, so it is recorded even when no
        // view is attached. With no views, the early return skips delivery and the closing
        // commandQueue.a call.
        ChangeActionButtonCommand viewCommand = new ChangeActionButtonCommand(actionButton);
        commandQueue.b(viewCommand);
        Set<PresetListView> views = c;
        if (views == null || views.isEmpty()) {
            return;
        }
        // Each attached view gets the command added to d(view) before the view method runs.
        // commandQueue.a follows only after every view has been called.
        for (PresetListView view : c) {
            d(view).add(viewCommand);
            view.changeActionButton(actionButton);
        }
        commandQueue.a(viewCommand);
    }

    @Override
    public void setPresetOverview(PresetWrapper preset) {
        // Same order as changeActionButton: queue first, then deliver to each attached view, then
        // commandQueue.a.
        SetPresetOverviewCommand viewCommand = new SetPresetOverviewCommand(preset);
        commandQueue.b(viewCommand);
        Set<PresetListView> views = c;
        if (views == null || views.isEmpty()) {
            return;
        }
        for (PresetListView view : c) {
            d(view).add(viewCommand);
            view.setPresetOverview(preset);
        }
        commandQueue.a(viewCommand);
    }

    @Override
    public void showDeletionConfirmation(String name) {
        ShowDeletionConfirmationCommand viewCommand = new ShowDeletionConfirmationCommand(name);
        commandQueue.b(viewCommand);
        Set<PresetListView> views = c;
        if (views == null || views.isEmpty()) {
            return;
        }
        for (PresetListView view : c) {
            d(view).add(viewCommand);
            view.showDeletionConfirmation(name);
        }
        commandQueue.a(viewCommand);
    }

    @Override
    public void setSelected(int position) {
        SetSelectedCommand viewCommand = new SetSelectedCommand(position);
        commandQueue.b(viewCommand);
        Set<PresetListView> views = c;
        if (views == null || views.isEmpty()) {
            return;
        }
        for (PresetListView view : c) {
            d(view).add(viewCommand);
            view.setSelected(position);
        }
        commandQueue.a(viewCommand);
    }

    @Override
    public void nameIsAlreadyUsed() {
        NameAlreadyUsedCommand viewCommand = new NameAlreadyUsedCommand();
        commandQueue.b(viewCommand);
        Set<PresetListView> views = c;
        if (views == null || views.isEmpty()) {
            return;
        }
        for (PresetListView view : c) {
            d(view).add(viewCommand);
            view.nameIsAlreadyUsed();
        }
        commandQueue.a(viewCommand);
    }

    @Override
    public void a(PresetListView view, Set<d.a.a.l.b_2<PresetListView>> currentState) {
        // When commandQueue.a() is true, this view gets nothing from the queue.
        if (commandQueue.a()) {
            return;
        }
        commandQueue.a(view, currentState);
    }

    @Override
    public void showRenaming(String name) {
        ShowRenamingCommand viewCommand = new ShowRenamingCommand(name);
        commandQueue.b(viewCommand);
        Set<PresetListView> views = c;
        if (views == null || views.isEmpty()) {
            return;
        }
        for (PresetListView view : c) {
            d(view).add(viewCommand);
            view.showRenaming(name);
        }
        commandQueue.a(viewCommand);
    }

    @Override
    public void startCalculatorFor(PresetWrapper preset) {
        StartCalculatorCommand viewCommand = new StartCalculatorCommand(preset);
        commandQueue.b(viewCommand);
        Set<PresetListView> views = c;
        if (views == null || views.isEmpty()) {
            return;
        }
        for (PresetListView view : c) {
            d(view).add(viewCommand);
            view.startCalculatorFor(preset);
        }
        commandQueue.a(viewCommand);
    }

    @Override
    public void setPresets(List<PresetWrapper> presets) {
        SetPresetsCommand viewCommand = new SetPresetsCommand(presets);
        commandQueue.b(viewCommand);
        Set<PresetListView> views = c;
        if (views == null || views.isEmpty()) {
            return;
        }
        for (PresetListView view : c) {
            d(view).add(viewCommand);
            view.setPresets(presets);
        }
        commandQueue.a(viewCommand);
    }

    @Override
    public void nameCannotBeEmpty() {
        NameCannotBeEmptyCommand viewCommand = new NameCannotBeEmptyCommand();
        commandQueue.b(viewCommand);
        Set<PresetListView> views = c;
        if (views == null || views.isEmpty()) {
            return;
        }
        for (PresetListView view : c) {
            d(view).add(viewCommand);
            view.nameCannotBeEmpty();
        }
        commandQueue.a(viewCommand);
    }

    /**
     * Each command, when applied, repeats its call and adds itself to d(view). This is the same
     * step the live path takes, so replayed and live delivery leave the same record.
     */
    public class NameAlreadyUsedCommand extends d.a.a.l.b_2<PresetListView> {
        NameAlreadyUsedCommand() {
            // Passes c_2 as its strategy argument, like the renaming, deletion, calculator and
            // action-button commands. setPresets, setPresetOverview and setSelected pass a_2
            // instead.
            super("nameIsAlreadyUsed", d.a.a.l.d.c_2.class);
        }

        @Override
        public void a(PresetListView view) {
            view.nameIsAlreadyUsed();
            PresetListViewState.this.d(view).add(this);
        }
    }

    public class NameCannotBeEmptyCommand extends d.a.a.l.b_2<PresetListView> {
        NameCannotBeEmptyCommand() {
            super("nameCannotBeEmpty", d.a.a.l.d.c_2.class);
        }

        @Override
        public void a(PresetListView view) {
            view.nameCannotBeEmpty();
            PresetListViewState.this.d(view).add(this);
        }
    }

    public class ShowRenamingCommand extends d.a.a.l.b_2<PresetListView> {
        /**
         * Replay passes this same name to the view again.
         */
        public final String name;

        ShowRenamingCommand(String name) {
            super("showRenaming", d.a.a.l.d.c_2.class);
            this.name = name;
        }

        @Override
        public void a(PresetListView view) {
            view.showRenaming(name);
            PresetListViewState.this.d(view).add(this);
        }
    }

    public class ShowDeletionConfirmationCommand extends d.a.a.l.b_2<PresetListView> {
        public final String name;

        ShowDeletionConfirmationCommand(String name) {
            super("showDeletionConfirmation", d.a.a.l.d.c_2.class);
            this.name = name;
        }

        @Override
        public void a(PresetListView view) {
            view.showDeletionConfirmation(name);
            PresetListViewState.this.d(view).add(this);
        }
    }

    public class StartCalculatorCommand extends d.a.a.l.b_2<PresetListView> {
        public final PresetWrapper preset;

        StartCalculatorCommand(PresetWrapper preset) {
            super("startCalculatorFor", d.a.a.l.d.c_2.class);
            this.preset = preset;
        }

        @Override
        public void a(PresetListView view) {
            view.startCalculatorFor(preset);
            PresetListViewState.this.d(view).add(this);
        }
    }

    public class ChangeActionButtonCommand extends d.a.a.l.b_2<PresetListView> {
        public final int actionButton;

        ChangeActionButtonCommand(int actionButton) {
            super("changeActionButton", d.a.a.l.d.c_2.class);
            this.actionButton = actionButton;
        }

        @Override
        public void a(PresetListView view) {
            view.changeActionButton(actionButton);
            PresetListViewState.this.d(view).add(this);
        }
    }

    public class SetPresetsCommand extends d.a.a.l.b_2<PresetListView> {
        /**
         * Keeps the caller's list itself, not a copy, so later changes to that list are seen on
         * replay.
         */
        public final List<PresetWrapper> presets;

        SetPresetsCommand(List<PresetWrapper> presets) {
            super("setPresets", d.a.a.l.d.a_2.class);
            this.presets = presets;
        }

        @Override
        public void a(PresetListView view) {
            view.setPresets(presets);
            PresetListViewState.this.d(view).add(this);
        }
    }

    public class SetPresetOverviewCommand extends d.a.a.l.b_2<PresetListView> {
        public final PresetWrapper preset;

        SetPresetOverviewCommand(PresetWrapper preset) {
            super("setPresetOverview", d.a.a.l.d.a_2.class);
            this.preset = preset;
        }

        @Override
        public void a(PresetListView view) {
            view.setPresetOverview(preset);
            PresetListViewState.this.d(view).add(this);
        }
    }

    public class SetSelectedCommand extends d.a.a.l.b_2<PresetListView> {
        /**
         * Replay reapplies the position as recorded, without checking it against the current
         * presets.
         */
        public final int position;

        SetSelectedCommand(int position) {
            super("setSelected", d.a.a.l.d.a_2.class);
            this.position = position;
        }

        @Override
        public void a(PresetListView view) {
            view.setSelected(position);
            PresetListViewState.this.d(view).add(this);
        }
    }
}
