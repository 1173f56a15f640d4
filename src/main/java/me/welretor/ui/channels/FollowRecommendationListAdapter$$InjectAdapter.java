/*
 * Lets the dagger runtime inject FollowRecommendationListAdapter. attach looks up the
 * ApiJobManager binding through the linker, getDependencies reports it as a member-injection
 * dependency, and injectMembers sets the adapter's field from it. attach must run before
 * injectMembers.
 */
package me.welretor.ui.channels;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import me.welretor.job.ApiJobManager;

public final class FollowRecommendationListAdapter$$InjectAdapter extends Binding<FollowRecommendationListAdapter>
        implements MembersInjector<FollowRecommendationListAdapter> {
    private Binding<ApiJobManager> mApiJobManager;

    public FollowRecommendationListAdapter$$InjectAdapter() {
        super(null, "members/me.welretor.ui.channels.FollowRecommendationListAdapter", false, FollowRecommendationListAdapter.class);
    }

    @Override
    public void attach(Linker linker) {
        mApiJobManager = (Binding<ApiJobManager>)linker.requestBinding("me.welretor.job.ApiJobManager", FollowRecommendationListAdapter.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mApiJobManager);
    }

    @Override
    public void injectMembers(FollowRecommendationListAdapter object) {
        object.mApiJobManager = mApiJobManager.get();
    }
}
