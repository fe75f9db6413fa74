package com.ixtabex.app.flow.ballistic.wizard;

import java.util.Set;

// Records view commands and forwards them to every attached WizardView.
public class BCWizardPresenter extends d.a.a.l.a_2<WizardView> implements WizardView {
  /**
   * Every setter below passes its command to b here before any view is touched.
   */
  private d.a.a.l.c_2<WizardView> commandHistory = new d.a.a.l.c_2<>();

  @Override
  public void setRifleEnabled(boolean enabled) {
    EnableRifleCommand command = new EnableRifleCommand(enabled);
    commandHistory.b(command);
    // When c is null or empty, no view is called and commandHistory.a is skipped. Only the b call
    // above has run.
    if (c != null && !c.isEmpty()) {
      for (WizardView view : c) {
        d(view).add(command);
        view.setRifleEnabled(enabled);
      }
      // Runs once, after every attached view has received the command and had it added to d(view).
      commandHistory.a(command);
    }
  }

  @Override
  public void setBulletEnabled(boolean enabled) {
    EnableBulletCommand command = new EnableBulletCommand(enabled);
    commandHistory.b(command);
    if (c != null && !c.isEmpty()) {
      for (WizardView view : c) {
        d(view).add(command);
        view.setBulletEnabled(enabled);
      }
      commandHistory.a(command);
    }
  }

  @Override
  public void showPresetList() {
    ShowPresetsListCommand command = new ShowPresetsListCommand();
    commandHistory.b(command);
    if (c != null && !c.isEmpty()) {
      for (WizardView view : c) {
        d(view).add(command);
        view.showPresetList();
      }
      commandHistory.a(command);
    }
  }

  @Override
  public void setWeatherEnabled(boolean enabled) {
    // The weather setter maps to EnableOutdoorCommand and the "enableOutdoorRadioButton" tag. Keep
    // all three names in step when renaming.
    EnableOutdoorCommand command = new EnableOutdoorCommand(enabled);
    commandHistory.b(command);
    if (c != null && !c.isEmpty()) {
      for (WizardView view : c) {
        d(view).add(command);
        view.setWeatherEnabled(enabled);
      }
      commandHistory.a(command);
    }
  }

  /**
   * Returns early when commandHistory.a() is true. Otherwise the view and its command set go to
   * commandHistory.
   */
  @Override
  public void a(WizardView view, Set<d.a.a.l.b_2<WizardView>> viewStateCommands) {
    if (commandHistory.a())
      return;
    commandHistory.a(view, viewStateCommands);
  }

  /**
   * Replaying a command calls the view method and then adds the command to d(view), the same two
   * steps a setter takes for live views.
   */
  public class EnableRifleCommand extends d.a.a.l.b_2<WizardView> {
    public final boolean enabled;

    EnableRifleCommand(boolean enabled) {
      // The tag and strategy class are set per command. The enable and preset-list commands pass
      // c_2.
      super("enableRifleRadioButton", d.a.a.l.d.c_2.class);
      this.enabled = enabled;
    }

    @Override
    public void a(WizardView view) {
      view.setRifleEnabled(enabled);
      BCWizardPresenter.this.d(view).add(this);
    }
  }

  public class EnableBulletCommand extends d.a.a.l.b_2<WizardView> {
    public final boolean enabled;

    EnableBulletCommand(boolean enabled) {
      super("enableBulletRadioButton", d.a.a.l.d.c_2.class);
      this.enabled = enabled;
    }

    @Override
    public void a(WizardView view) {
      view.setBulletEnabled(enabled);
      BCWizardPresenter.this.d(view).add(this);
    }
  }

  public class ShowPresetsListCommand extends d.a.a.l.b_2<WizardView> {
    ShowPresetsListCommand() {
      super("showPresetsList", d.a.a.l.d.c_2.class);
    }

    @Override
    public void a(WizardView view) {
      view.showPresetList();
      BCWizardPresenter.this.d(view).add(this);
    }
  }

  public class EnableOutdoorCommand extends d.a.a.l.b_2<WizardView> {
    public final boolean enabled;

    EnableOutdoorCommand(boolean enabled) {
      super("enableOutdoorRadioButton", d.a.a.l.d.c_2.class);
      this.enabled = enabled;
    }

    @Override
    public void a(WizardView view) {
      view.setWeatherEnabled(enabled);
      BCWizardPresenter.this.d(view).add(this);
    }
  }

  @Override
  public void setSelectedHeader(Place p) {
    SetSelectedHeaderCommand command = new SetSelectedHeaderCommand(p);
    commandHistory.b(command);
    if (c != null && !c.isEmpty()) {
      for (WizardView view: c) {
        d(view).add(command);
        view.setSelectedHeader(p);
      }
      commandHistory.a(command);
    }
  }

  public class SetSelectedHeaderCommand extends d.a.a.l.b_2<WizardView> {
    public final Place header;
    SetSelectedHeaderCommand(Place p) {
      // This is the only command that passes a_2 as its strategy class.
      super("setSelectedHeader", d.a.a.l.d.a_2.class);
      header = p;
    }

    @Override
    public void a(WizardView view) {
      view.setSelectedHeader(header);
      BCWizardPresenter.this.d(view).add(this);
    }
  }
}
