/*
 * Provides the Dagger members binding for ContextualButtonManager. attach asks the linker for the
 * ApiJobManager binding, getDependencies reports it as a members dependency, and injectMembers
 * copies its current value into the object's mApiJobManager field. attach must run before
 * injectMembers, since the field stays null until then.
 */
package me.welretor.ui.agenda.details;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import me.welretor.job.ApiJobManager;

public final class ContextualButtonManager$$InjectAdapter
extends Binding<ContextualButtonManager>
implements MembersInjector<ContextualButtonManager> {
    private Binding<ApiJobManager> mApiJobManager;

    public ContextualButtonManager$$InjectAdapter() {
        // The null provide key means this binding only injects members and never constructs
        // instances.
        super(null, "members/me.welretor.ui.agenda.details.ContextualButtonManager", false, ContextualButtonManager.class);
    }

    @Override
    public void attach(Linker linker) {
        this.mApiJobManager = (Binding<ApiJobManager>)linker.requestBinding("me.welretor.job.ApiJobManager", ContextualButtonManager.class, this.getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(this.mApiJobManager);
    }

    @Override
    public void injectMembers(ContextualButtonManager object) {
        object.mApiJobManager = this.mApiJobManager.get();
    }
}
