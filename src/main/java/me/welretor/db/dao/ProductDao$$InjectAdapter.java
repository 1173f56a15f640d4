package me.welretor.db.dao;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import me.welretor.db.DDSquidDatabase;

/**
 * A {@code dagger.MembersInjector} implementation for {@link ProductDao}.
 */
public final class ProductDao$$InjectAdapter extends Binding<ProductDao>
    implements MembersInjector<ProductDao> {
  /**
   * Stays null until attach() links it. injectMembers() needs linking first.
   */
  private Binding<DDSquidDatabase> mDDSquidDatabase;

  public ProductDao$$InjectAdapter() {
    // The null provide key means this binding only injects members and never constructs a
    // ProductDao, which needs an item id.
    super(null, "members/me.welretor.db.dao.ProductDao", false, ProductDao.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mDDSquidDatabase = (Binding<DDSquidDatabase>) linker.requestBinding("me.welretor.db.DDSquidDatabase", ProductDao.class, getClass().getClassLoader());
  }

  /**
   * Collects the bindings needed to inject the members of this type.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Registered so the graph knows that injecting ProductDao needs the database.
    injectMembersBindings.add(mDDSquidDatabase);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override public void injectMembers(ProductDao object) {
    object.mDDSquidDatabase = mDDSquidDatabase.get();
  }

}
