package me.welretor.util.offline;

import java.util.List;

import me.welretor.api.services.ResponseException;
import me.welretor.model.Lead;

/**
 * The outcome of a LeadTask: the leads the server answered, or the error, with the queued lead it was run for.
 */
public interface TaskCallback {

    /**
     * result may be null or empty. The first lead, if present, is the server's copy.
     */
    void onSuccess(List<Lead> result, Lead lead);

    void onTaskFailed(ResponseException e, Lead lead);
}
