/*
 * Dagger binding that creates and fills a ReactPluginActivity. The constructor registers the
 * provider key, the members key and the non-singleton flag. attach asks the Linker for the
 * ReactSDK binding, and getDependencies reports it as a members-injection dependency. get and
 * injectMembers read that binding, so attach must run before either of them.
 */
package me.welretor.reactsdk;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ReactPluginActivity$$InjectAdapter
		extends Binding<ReactPluginActivity>
		implements Provider<ReactPluginActivity>, MembersInjector<ReactPluginActivity> {
	private Binding<ReactSDK> reactSDK;

	public ReactPluginActivity$$InjectAdapter() {
		super(
				"me.welretor.reactsdk.ReactPluginActivity",
				"members/me.welretor.reactsdk.ReactPluginActivity",
				false,
				ReactPluginActivity.class
		);
	}

	@Override
	public void attach(Linker linker) {
		reactSDK = (Binding<ReactSDK>) linker.requestBinding(
				"me.welretor.reactsdk.ReactSDK",
				ReactPluginActivity.class,
				getClass().getClassLoader()
		);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(reactSDK);
	}

	@Override
	public ReactPluginActivity get() {
		ReactPluginActivity result = new ReactPluginActivity();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(ReactPluginActivity object) {
		// Resolves the ReactSDK instance on each call and assigns it to the package-visible field
		// that ReactPluginActivity marks with @Inject.
		object.reactSDK = reactSDK.get();
	}
}
