/*
 * Static lookup tables, filled once when the class loads, map presenter classes to view-state
 * providers, view classes to their presenter binders, and strategy classes to one shared instance
 * each. The three public lookups only read these maps, and nothing here changes them after the
 * static block. A class that has no entry gives null. getViewState adds one step: it asks the
 * stored provider for the view state instead of returning the stored object.
 */
package com.arellomobile.mvp;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.ixtabex.app.flow.ballistic.calculator.ActualWeatherActivity;
import com.ixtabex.app.flow.ballistic.calculator.ActualWeatherFieldInjector;
import com.ixtabex.app.flow.ballistic.calculator.CalculatorPresenterFactory;
import com.ixtabex.app.flow.ballistic.calculator.WeatherPresenter;
import com.ixtabex.app.flow.ballistic.calculator.specified.SpecifiedFragment;
import com.ixtabex.app.flow.ballistic.calculator.specified.SpecifiedPresenter;
import com.ixtabex.app.flow.ballistic.calculator.specified.SpecifiedPresenterBinder;
import com.ixtabex.app.flow.ballistic.calculator.specified.SpecifiedPresenterProvider;
import com.ixtabex.app.flow.ballistic.calculator.table.TableFragment;
import com.ixtabex.app.flow.ballistic.calculator.table.TablePresenter;
import com.ixtabex.app.flow.ballistic.calculator.table.TablePresenterBinder;
import com.ixtabex.app.flow.ballistic.calculator.table.TablePresenterProvider;
import com.ixtabex.app.flow.ballistic.list.PresetListFragment;
import com.ixtabex.app.flow.ballistic.list.PresetListFragmentViewCommands;
import com.ixtabex.app.flow.ballistic.list.PresetListPresenter;
import com.ixtabex.app.flow.ballistic.list.PresetListViewStateProvider;
import com.ixtabex.app.flow.ballistic.wizard.BCWizardFragment;
import com.ixtabex.app.flow.ballistic.wizard.BCWizardPresenterProvider;
import com.ixtabex.app.flow.ballistic.wizard.BCWizardStepList;
import com.ixtabex.app.flow.ballistic.wizard.WizardPresenter;
import com.ixtabex.app.flow.ballistic.wizard.bullet.BulletFlowFactory;
import com.ixtabex.app.flow.ballistic.wizard.bullet.BulletPresenter;
import com.ixtabex.app.flow.ballistic.wizard.bullet.SetBulletFragment;
import com.ixtabex.app.flow.ballistic.wizard.bullet.SetBulletStepList;
import com.ixtabex.app.flow.ballistic.wizard.name.NameEnteringFragment;
import com.ixtabex.app.flow.ballistic.wizard.name.NameFlowFactory;
import com.ixtabex.app.flow.ballistic.wizard.name.NameFragmentBindings;
import com.ixtabex.app.flow.ballistic.wizard.name.NamePresenter;
import com.ixtabex.app.flow.ballistic.wizard.outdoor.OutdoorFlowFactory;
import com.ixtabex.app.flow.ballistic.wizard.outdoor.OutdoorFragmentBindings;
import com.ixtabex.app.flow.ballistic.wizard.outdoor.OutdoorPresenter;
import com.ixtabex.app.flow.ballistic.wizard.outdoor.SetOutdoorFragment;
import com.ixtabex.app.flow.ballistic.wizard.rifle.RifleFieldProvider;
import com.ixtabex.app.flow.ballistic.wizard.rifle.RifleWizardFactory;
import com.ixtabex.app.flow.ballistic.wizard.rifle.SetRiflePresenter;
import com.ixtabex.app.flow.ballistic.wizard.rifle.SetRifleFragment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What Moxy's compiler would generate for this app: each presenter's view-state provider, each
 * view's presenter binder and the state strategies in use, all of them the committed classes.
 */
public final class MoxyReflector {
    /**
     * Values are held as Object, but getViewState casts them to ViewStateProvider, so every value
     * put here must implement it or the lookup throws ClassCastException.
     */
    private static final Map<Class<?>, Object> sViewStateProviders = new HashMap<>();
    /**
     * Keyed by the activity or fragment class whose presenters get bound. Each value is a
     * one-element Collections.singletonList, which is unmodifiable, so a caller that adds to the
     * returned list gets UnsupportedOperationException.
     */
    private static final Map<Class<?>, List<Object>> sPresenterBinders = new HashMap<>();
    /**
     * Holds one instance per strategy class, so every caller that asks for the same class gets the
     * very same object.
     */
    private static final Map<Class<?>, Object> sStrategies = new HashMap<>();

    static {
        // Each presenter class is a HashMap key, so a second put for a class already registered
        // would quietly replace its provider instead of adding another.
        sViewStateProviders.put(WeatherPresenter.class, new CalculatorPresenterFactory());
        sViewStateProviders.put(SpecifiedPresenter.class, new SpecifiedPresenterProvider());
        sViewStateProviders.put(TablePresenter.class, new TablePresenterProvider());
        sViewStateProviders.put(PresetListPresenter.class, new PresetListViewStateProvider());
        sViewStateProviders.put(WizardPresenter.class, new BCWizardPresenterProvider());
        sViewStateProviders.put(BulletPresenter.class, new BulletFlowFactory());
        sViewStateProviders.put(NamePresenter.class, new NameFlowFactory());
        sViewStateProviders.put(OutdoorPresenter.class, new OutdoorFlowFactory());
        sViewStateProviders.put(SetRiflePresenter.class, new RifleWizardFactory());

        // Each view gets exactly one binder; callers receive the list object itself from
        // getPresenterBinders.
        sPresenterBinders.put(ActualWeatherActivity.class, Collections.<Object>singletonList(new ActualWeatherFieldInjector()));
        sPresenterBinders.put(SpecifiedFragment.class, Collections.<Object>singletonList(new SpecifiedPresenterBinder()));
        sPresenterBinders.put(TableFragment.class, Collections.<Object>singletonList(new TablePresenterBinder()));
        sPresenterBinders.put(PresetListFragment.class, Collections.<Object>singletonList(new PresetListFragmentViewCommands()));
        sPresenterBinders.put(BCWizardFragment.class, Collections.<Object>singletonList(new BCWizardStepList()));
        sPresenterBinders.put(SetBulletFragment.class, Collections.<Object>singletonList(new SetBulletStepList()));
        sPresenterBinders.put(NameEnteringFragment.class, Collections.<Object>singletonList(new NameFragmentBindings()));
        sPresenterBinders.put(SetOutdoorFragment.class, Collections.<Object>singletonList(new OutdoorFragmentBindings()));
        sPresenterBinders.put(SetRifleFragment.class, Collections.<Object>singletonList(new RifleFieldProvider()));

        // Key and value are the same class, so the object that getStrategy returns can be cast
        // back to the class that was passed in.
        sStrategies.put(AddToEndStrategy.class, new AddToEndStrategy());
        sStrategies.put(AddToEndSingleStrategy.class, new AddToEndSingleStrategy());
        sStrategies.put(OneExecutionStateStrategy.class, new OneExecutionStateStrategy());
    }

    /**
     * Gives null when presenterClass has no entry; otherwise it passes on the provider's result.
     * For example, WeatherPresenter.class yields whatever CalculatorPresenterFactory's
     * getViewState returns.
     */
    public static Object getViewState(Class<?> presenterClass) {
        ViewStateProvider provider = (ViewStateProvider) sViewStateProviders.get(presenterClass);
        return provider == null ? null : provider.getViewState();
    }

    /**
     * The lookup matches the exact class, since Class keys compare by identity: a subclass of a
     * registered view gets null, not its parent's binders.
     */
    public static List<Object> getPresenterBinders(Class<?> delegated) {
        return sPresenterBinders.get(delegated);
    }

    /**
     * Gives null for any class other than the three registered above.
     */
    public static Object getStrategy(Class<?> strategyClass) {
        return sStrategies.get(strategyClass);
    }
}
