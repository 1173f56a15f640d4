/*
 * Stand-in for the squidb 2.0 library (com.yahoo.squidb), which no registry serves. Written from the app's calls
 * (the pre-generated models in me.welretor.db.spec, their screens and DAOs); it builds plain SQL for Android's
 * SQLite. A Criterion is a WHERE condition with its bound arguments; properties make them (Property.eq(..) etc.)
 * and and/or join them.
 */
package com.yahoo.squidb.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Criterion {

    private final String mSql;
    private final List<Object> mArgs;

    Criterion(String sql, List<Object> args) {
        mSql = sql;
        mArgs = args;
    }

    Criterion(String sql, Object arg) {
        this(sql, Collections.singletonList(arg));
    }

    Criterion(String sql) {
        this(sql, Collections.emptyList());
    }

    /** This condition and the other one. */
    public Criterion and(Criterion other) {
        return join("AND", other);
    }

    /** This condition or the other one. */
    public Criterion or(Criterion other) {
        return join("OR", other);
    }

    private Criterion join(String operator, Criterion other) {
        List<Object> args = new ArrayList<>(mArgs);
        args.addAll(other.mArgs);
        return new Criterion("(" + mSql + ") " + operator + " (" + other.mSql + ")", args);
    }

    /** The condition, with a '?' for each argument. */
    public String getSql() {
        return mSql;
    }

    /** The arguments bound to the '?'s, in order, as SQLite takes them (booleans as 1 and 0). */
    public String[] getArgs() {
        String[] args = new String[mArgs.size()];
        for (int i = 0; i < args.length; i++) {
            Object arg = mArgs.get(i);
            if (arg instanceof Boolean) {
                args[i] = ((Boolean) arg) ? "1" : "0";
            } else {
                args[i] = String.valueOf(arg);
            }
        }
        return args;
    }
}
