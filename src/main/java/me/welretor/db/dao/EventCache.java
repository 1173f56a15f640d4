package me.welretor.db.dao;

import android.content.Context;

import java.util.List;

import me.welretor.model.BaseModel;

/**
 * Interface for all model-specific persistent data manipulation.  Implementations should handle 
 * persistent storage for an individual model type.
 *
 */
public interface EventCache {
    /**
     * Cache the given payload to disk
     * @param data the model object to cache
     * @throws Exception
     */
    public void cache(Context context, BaseModel data, Object... extras) throws Exception;
    
    /**
     * Cache a list of the given type of model to disk
     */
    public void cacheAll(Context context, List<? extends BaseModel> data, Object... extras) throws Exception;
    
  /**
     * Get the simple String type associated with the implemented DAO.  Types should generally be an expected model object's simple classname
     * @return type of classes that this DAO handles 
     */
    public String type();
}
