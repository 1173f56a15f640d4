package me.welretor.db.dao;

import android.content.Context;

import java.util.List;

import me.welretor.model.BaseModel;

/**
 * Base of the DAOs that cache models. A DAO overrides {@link #cache} for one model, or {@link #cacheAll} when
 * it writes a list at once; by default a list is cached one model at a time.
 */
public abstract class BaseDao implements EventCache {

    @Override
    public void cache(Context context, BaseModel data, Object... extras) throws Exception {
        // This is the default for DAOs that write only lists. type() names the DAO in the error.
        throw new UnsupportedOperationException(type() + " does not cache single models");
    }

    @Override
    public void cacheAll(Context context, List<? extends BaseModel> data, Object... extras) throws Exception {
        // Calls cache once per model with the same extras. An empty list writes nothing, and an
        // exception stops the loop at that model.
        for (BaseModel model : data) {
            cache(context, model, extras);
        }
    }

    @Override
    public abstract String type();
}
