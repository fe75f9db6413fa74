/*
 * Declares the single presenter the bullet step holds, through one LOCAL binding. The binding's
 * providePresenter asks SetBulletFragment.createPresenter for a presenter. Its bind step then
 * stores that presenter, cast to BulletPresenter, in the fragment's presenter field.
 */
package com.ixtabex.app.flow.ballistic.wizard.bullet;

import java.util.ArrayList;
import java.util.List;

// Binds the bullet presenter into SetBulletFragment.
public class SetBulletStepList extends com.arellomobile.mvp.PresenterBinder<SetBulletFragment> {
  @Override
  public List<com.arellomobile.mvp.presenter.PresenterField<SetBulletFragment>> getPresenterFields() {
    // A new list is built per call with one entry, so the fragment has exactly one presenter
    // field.
    List<com.arellomobile.mvp.presenter.PresenterField<SetBulletFragment>> bindings = new ArrayList<>();

    bindings.add(new BulletFieldBinding());

    return bindings;
  }

  public class BulletFieldBinding extends com.arellomobile.mvp.presenter.PresenterField {
    public BulletFieldBinding() {
      // The last argument gives BulletPresenter as the presenter class; the tag and id arguments
      // are null.
      super(null, com.arellomobile.mvp.presenter.PresenterType.LOCAL, null, BulletPresenter.class);
    }

    /**
     * The casts are unchecked: a target of another type, or a presenter that is not a
     * BulletPresenter, throws ClassCastException.
     */
    @Override
    public void bind(Object o, com.arellomobile.mvp.MvpPresenter presenter) {
      ((SetBulletFragment) o).presenter = (BulletPresenter) presenter;
    }

    @Override
    public com.arellomobile.mvp.MvpPresenter<?> providePresenter(Object o) {
      return ((SetBulletFragment) o).createPresenter();
    }
  }
}
