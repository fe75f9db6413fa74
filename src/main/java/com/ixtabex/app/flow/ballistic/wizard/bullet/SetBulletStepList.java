package com.ixtabex.app.flow.ballistic.wizard.bullet;

import java.util.ArrayList;
import java.util.List;

// Binds the bullet presenter into SetBulletFragment.
public class SetBulletStepList extends d.a.a.g_2<SetBulletFragment> {
  @Override
  public List<d.a.a.k.a_2<?, ? super SetBulletFragment>> a() {
    List<d.a.a.k.a_2<?, ? super SetBulletFragment>> bindings = new ArrayList<>();

    bindings.add(new BulletFieldBinding());

    return bindings;
  }

  /**
   * Same pattern as the wizard binding. createPresenter builds the BulletPresenter, and a casts it
   * into the fragment's presenter field.
   */
  public class BulletFieldBinding extends d.a.a.k.a_2 {
    public BulletFieldBinding() {
      super(null, d.a.a.k.b_2.LOCAL, null, BulletPresenter.class);
    }

    @Override
    public void a(Object o, d.a.a.d_2 presenter) {
      ((SetBulletFragment) o).presenter = (BulletPresenter) presenter;
    }

    @Override
    public d.a.a.d_2<?> b(Object o) {
      return ((SetBulletFragment) o).createPresenter();
    }
  }
}
