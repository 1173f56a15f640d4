/*
 * Registers ReactModule with a Dagger 1 graph. It declares ReactPluginActivity as its single
 * members-injection entry point and contributes one binding for ReactSDK, which delegates to
 * provideReactSDK.
 */
package me.welretor.module;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import me.welretor.reactsdk.ReactSDK;

public final class ReactModule$$ModuleAdapter extends ModuleAdapter<ReactModule> {
  private static final String[] INJECTS = { "members/me.welretor.reactsdk.ReactPluginActivity" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public ReactModule$$ModuleAdapter() {
    // The flags match the annotation: no overrides, incomplete, and library.
    super(ReactModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public void getBindings(BindingsGroup map, ReactModule module) {
    map.contributeProvidesBinding("me.welretor.reactsdk.ReactSDK", new ProvideReactSDKProvidesAdapter(module));
  }

  /**
   * Adapter for {@link me.welretor.module.ReactModule#provideReactSDK()}.
   */
  public static final class ProvideReactSDKProvidesAdapter extends ProvidesBinding<ReactSDK> implements Provider<ReactSDK> {
    private final ReactModule module;

    public ProvideReactSDKProvidesAdapter(ReactModule module) {
      // true marks this binding as a singleton, so the graph reuses the first ReactSDKImpl it
      // gets. No attach step is needed, because provideReactSDK takes no arguments.
      super("me.welretor.reactsdk.ReactSDK", true, "me.welretor.module.ReactModule", "provideReactSDK");
      this.module = module;
      setLibrary(true);
    }

    @Override public ReactSDK get() {
      return module.provideReactSDK();
    }
  }
}
