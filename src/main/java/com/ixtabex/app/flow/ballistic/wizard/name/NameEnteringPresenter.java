package com.ixtabex.app.flow.ballistic.wizard.name;

import com.ixtabex.app.flow.ballistic.model.Preset;

import java.util.Set;

/**
 * Passes each NameView call to every attached view and queues it, so a view attached later can be
 * replayed the same commands.
 */
public class NameEnteringPresenter extends d.a.a.l.a_2<NameView> implements NameView {
    /**
     * Сontainer for all action-events
     */
    private d.a.a.l.c_2<NameView> eventQueue = new d.a.a.l.c_2<>();

    @Override
    public void showNameInUseError() {
        NameAlreadyUsedError error = new NameAlreadyUsedError();
        // The event goes to eventQueue before dispatch and again after it. With no attached views,
        // only this first call happens.
        eventQueue.b(error);
        if (c != null && !c.isEmpty()) {
            for (NameView view : c) {
                // The view's set records the event before the call. The replay in the nested
                // classes records it after the call.
                d(view).add(error);
                view.showNameInUseError();
            }
            eventQueue.a(error);
        }
    }

    @Override
    public void showEmptyNameError() {
        EmptyNameError error = new EmptyNameError();
        eventQueue.b(error);
        if (c != null && !c.isEmpty()) {
            for (NameView view : c) {
                d(view).add(error);
                view.showEmptyNameError();
            }
            eventQueue.a(error);
        }
    }

    // Replays the queued commands to a re-attached view
    @Override
    public void a(NameView view, Set<d.a.a.l.b_2<NameView>> set) {
        // Nothing is replayed when eventQueue.a() returns true.
        if (eventQueue.a()) {
            return;
        }
        eventQueue.a(view, set);
    }

    @Override
    public void showPreset(Preset preset) {
        PresetOverviewEvent event = new PresetOverviewEvent(preset);
        eventQueue.b(event);
        if (c != null && !c.isEmpty()) {
            for (NameView view : c) {
                d(view).add(event);
                view.showPreset(preset);
            }
            eventQueue.a(event);
        }
    }

    public class NameAlreadyUsedError extends d.a.a.l.b_2<NameView> {

        NameAlreadyUsedError() {
            super("nameIsAlreadyUsed", d.a.a.l.d.c_2.class);
        }

        @Override
        public void a(NameView view) {
            view.showNameInUseError();
            // Records the replayed command for this view, as live dispatch does.
            NameEnteringPresenter.this.d(view).add(this);
        }
    }

    public class EmptyNameError extends d.a.a.l.b_2<NameView> {

        EmptyNameError() {
            super("nameCannotBeEmpty", d.a.a.l.d.c_2.class);
        }

        @Override
        public void a(NameView view) {
            view.showEmptyNameError();
            NameEnteringPresenter.this.d(view).add(this);
        }
    }

    public class PresetOverviewEvent extends d.a.a.l.b_2<NameView> {
        public final Preset preset;

        PresetOverviewEvent(Preset preset) {
            super("showPresetOverview", d.a.a.l.d.c_2.class);
            // Keeps the preset so a replay shows the same one that was sent live.
            this.preset = preset;
        }

        @Override
        public void a(NameView view) {
            view.showPreset(preset);
            NameEnteringPresenter.this.d(view).add(this);
        }
    }
}
