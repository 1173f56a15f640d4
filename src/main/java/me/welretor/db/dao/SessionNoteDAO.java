package me.welretor.db.dao;

import android.content.Context;

import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.support.SquidSupportCursorLoader;

import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.db.DDSquidDatabase;
import me.welretor.db.spec.SessionNote;

/**
 * The user's session notes (one per session), from the squidb database.
 */
public class SessionNoteDAO {

    /**
     * Set by the inject call in the constructor, before any method can run.
     */
    @Inject DDSquidDatabase mDDSquidDatabase;

    public SessionNoteDAO() {
        WelreTorApplication.getInstance().inject(this);
    }

    /** The note of one session. */
    public SquidSupportCursorLoader<SessionNote> getLoaderBySessionID(String sessionId, Context context) {
        // If more than one note shares a session id, only one row is returned.
        Query query = Query.select().where(SessionNote.SESSION_I_D.eq(sessionId)).limit(1);
        return new SquidSupportCursorLoader<>(context, mDDSquidDatabase, SessionNote.class, query);
    }

    /** All the notes, latest first. */
    public SquidSupportCursorLoader<SessionNote> getLoaderForAllNotes(Context context) {
        return new SquidSupportCursorLoader<>(context, mDDSquidDatabase, SessionNote.class, allNotes());
    }

    /** All the notes, latest first (read on the calling thread). */
    public List<SessionNote> getAllNotesByUser() {
        // Runs the query synchronously, unlike the loaders.
        return DAOUtils.readAll(mDDSquidDatabase.query(SessionNote.class, allNotes()), SessionNote.class);
    }

    private static Query allNotes() {
        // Shared by the loader and the list so both order the notes by updated_at descending.
        return Query.select().orderBy(Order.desc(SessionNote.UPDATED_AT));
    }
}
