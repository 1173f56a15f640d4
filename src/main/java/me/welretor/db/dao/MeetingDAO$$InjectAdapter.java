package me.welretor.db.dao;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import me.welretor.db.DDSquidDatabase;

/**
 * A binding that provides {@code MeetingDAO} instances and injects its
 * {@literal @}{@code Inject} annotated fields.
 */
public final class MeetingDAO$$InjectAdapter
        extends Binding<MeetingDAO>
        implements Provider<MeetingDAO>, MembersInjector<MeetingDAO> {
    /**
     * Stays null until attach() links it, so injectMembers() and get() work only after linking.
     */
    private Binding<DDSquidDatabase> mDDSquidDatabase;

    public MeetingDAO$$InjectAdapter() {
        // The first key lets this binding provide MeetingDAO and the second covers members
        // injection. The false flag makes it a non-singleton, so every get() builds a new
        // MeetingDAO.
        super("me.welretor.db.dao.MeetingDAO",
              "members/me.welretor.db.dao.MeetingDAO", false,
              MeetingDAO.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        mDDSquidDatabase = (Binding<DDSquidDatabase>) linker.requestBinding(
                "me.welretor.db.DDSquidDatabase", MeetingDAO.class,
                getClass().getClassLoader());
    }

    /**
     * Used internally obtain dependency information, such as for cyclical
     * graph detection.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings,
                                          Set<Binding<?>> injectMembersBindings) {
        // Listed as a members dependency so the graph knows that injecting MeetingDAO needs the
        // database binding.
        injectMembersBindings.add(mDDSquidDatabase);
    }

    /**
     * Injects any {@literal @}{@code Inject} annotated fields in the given instance,
     * satisfying the dependencies of all injected fields. Note that this method
     * <strong>does not</strong> inject constructors or methods annotated with
     * {@literal @}{@code Inject}.
     */
    @Override public void injectMembers(MeetingDAO object) {
        object.mDDSquidDatabase = mDDSquidDatabase.get();
    }

    @Override public MeetingDAO get() {
        // The MeetingDAO constructor also calls the application's inject, so the field is assigned
        // there and again on the next line.
        MeetingDAO result = new MeetingDAO();
        injectMembers(result);
        return result;
    }
}
