/*
 * Acts as the view state for WizardView. Each WizardView call builds a command object, records it
 * in the shared command history, forwards the call to each attached view, and later replays stored
 * commands to a view being restored. Each command's apply calls the same WizardView method with
 * the value captured when the command was built, so a replay matches the live call. The enable and
 * list commands use AddToEndStrategy, so each call is appended. The header command uses
 * AddToEndSingleStrategy, so only its latest instance is kept.
 */
package com.ixtabex.app.flow.ballistic.wizard;

import java.util.Set;

// Records view commands and forwards them to every attached WizardView.
public class BCWizardPresenter extends com.arellomobile.mvp.viewstate.MvpViewState<WizardView> implements WizardView {
  /**
   * Alias of the inherited mViewCommands, so the history that restoreState reads is the same one
   * each setter writes to.
   */
  private com.arellomobile.mvp.viewstate.ViewCommands<WizardView> commandHistory = mViewCommands;

  @Override
  public void setRifleEnabled(boolean enabled) {
    // The flag is captured in the command, so a later replay passes the same value.
    EnableRifleCommand command = new EnableRifleCommand(enabled);
    // beforeApply hands the command to its strategy before any view sees the call, so the history
    // is updated whether or not a view is attached.
    commandHistory.beforeApply(command);
    // When mViews is null or empty, no view is called and commandHistory.afterApply is skipped. Only
    // the beforeApply call above has run.
    if (mViews != null && !mViews.isEmpty()) {
      for (WizardView view : mViews) {
        view.setRifleEnabled(enabled);
      }
      // Runs once, after every attached view has received the command.
      commandHistory.afterApply(command);
    }
  }

  @Override
  public void setBulletEnabled(boolean enabled) {
    // Same record-forward-afterApply sequence as setRifleEnabled, carrying the bullet flag.
    EnableBulletCommand command = new EnableBulletCommand(enabled);
    commandHistory.beforeApply(command);
    if (mViews != null && !mViews.isEmpty()) {
      for (WizardView view : mViews) {
        view.setBulletEnabled(enabled);
      }
      commandHistory.afterApply(command);
    }
  }

  @Override
  public void showPresetList() {
    // Carries no value, so each replay calls showPresetList with no argument.
    ShowPresetsListCommand command = new ShowPresetsListCommand();
    commandHistory.beforeApply(command);
    if (mViews != null && !mViews.isEmpty()) {
      for (WizardView view : mViews) {
        view.showPresetList();
      }
      commandHistory.afterApply(command);
    }
  }

  @Override
  public void setWeatherEnabled(boolean enabled) {
    // The command's tag says outdoor, yet its apply calls setWeatherEnabled with the captured
    // flag.
    EnableOutdoorCommand command = new EnableOutdoorCommand(enabled);
    commandHistory.beforeApply(command);
    if (mViews != null && !mViews.isEmpty()) {
      for (WizardView view : mViews) {
        view.setWeatherEnabled(enabled);
      }
      commandHistory.afterApply(command);
    }
  }

  /**
   * Returns early when commandHistory.isEmpty() is true. Otherwise the view and its command set go to
   * commandHistory.
   */
  @Override
  protected void restoreState(WizardView view, Set<com.arellomobile.mvp.viewstate.ViewCommand<WizardView>> viewStateCommands) {
    if (commandHistory.isEmpty())
      return;
    commandHistory.reapply(view, viewStateCommands);
  }

  /**
   * Replaying a command calls the view method, as a setter does for live views.
   */
  public class EnableRifleCommand extends com.arellomobile.mvp.viewstate.ViewCommand<WizardView> {
    public final boolean enabled;

    EnableRifleCommand(boolean enabled) {
      // The first argument is the command's tag. Under AddToEndStrategy each call is appended, so
      // setRifleEnabled(true) followed by setRifleEnabled(false) leaves both commands in the
      // history, replayed in that order.
      super("enableRifleRadioButton", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
      this.enabled = enabled;
    }

    @Override
    public void apply(WizardView view) {
      view.setRifleEnabled(enabled);
    }
  }

  public class EnableBulletCommand extends com.arellomobile.mvp.viewstate.ViewCommand<WizardView> {
    public final boolean enabled;

    EnableBulletCommand(boolean enabled) {
      super("enableBulletRadioButton", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
      this.enabled = enabled;
    }

    @Override
    public void apply(WizardView view) {
      view.setBulletEnabled(enabled);
    }
  }

  /**
   * Has no fields; the command carries only its tag and strategy.
   */
  public class ShowPresetsListCommand extends com.arellomobile.mvp.viewstate.ViewCommand<WizardView> {
    ShowPresetsListCommand() {
      super("showPresetsList", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
    }

    @Override
    public void apply(WizardView view) {
      view.showPresetList();
    }
  }

  public class EnableOutdoorCommand extends com.arellomobile.mvp.viewstate.ViewCommand<WizardView> {
    public final boolean enabled;

    EnableOutdoorCommand(boolean enabled) {
      super("enableOutdoorRadioButton", com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy.class);
      this.enabled = enabled;
    }

    @Override
    public void apply(WizardView view) {
      view.setWeatherEnabled(enabled);
    }
  }

  @Override
  public void showPlace(Place p) {
    // Same sequence as the setters: record, forward to each attached view, then call afterApply
    // once.
    SetSelectedHeaderCommand command = new SetSelectedHeaderCommand(p);
    commandHistory.beforeApply(command);
    if (mViews != null && !mViews.isEmpty()) {
      for (WizardView view: mViews) {
        view.showPlace(p);
      }
      commandHistory.afterApply(command);
    }
  }

  public class SetSelectedHeaderCommand extends com.arellomobile.mvp.viewstate.ViewCommand<WizardView> {
    /**
     * Holds the Place reference passed to showPlace, which is replayed as is.
     */
    public final Place header;
    SetSelectedHeaderCommand(Place p) {
      // AddToEndSingleStrategy removes any earlier command with the tag setSelectedHeader before
      // adding this one. For example, showPlace(a) followed by showPlace(b) leaves only b to
      // replay.
      super("setSelectedHeader", com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy.class);
      header = p;
    }

    @Override
    public void apply(WizardView view) {
      view.showPlace(header);
    }
  }
}
