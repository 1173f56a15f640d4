/*
 * Sends one lead to the server: execute chooses an update call when the lead has a non-blank id
 * and a create call otherwise. In both cases the nested callback relays the outcome to a
 * TaskCallback, together with the lead that was sent, so the caller can tell which lead finished.
 */
package me.welretor.util.offline;

import java.util.List;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.Lead;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class LeadTask {

    private final Lead lead;


    public LeadTask(Lead lead) {
        this.lead = lead;
    }

    public void execute(final TaskCallback taskCallback){
        // A null, empty or whitespace-only id counts as not yet on the server, so the lead is
        // created.
        if(StringUtils.isNotBlank(lead.getId())){
            //Update Lead
            ServerApi.updateLead(lead,new LeadNetWorkCallBack(taskCallback,lead));
        }else{
            //Create new Lead
            ServerApi.createLead(lead,new LeadNetWorkCallBack(taskCallback,lead));
        }
    }

    /**
     * Static, so it keeps no reference to the outer LeadTask; it keeps only the callback and the
     * lead it reports back with.
     */
    static class LeadNetWorkCallBack extends NetworkRequestCallBack<List<Lead>> {
        private TaskCallback sTaskCallback;
        private Lead sLead;

        LeadNetWorkCallBack(TaskCallback taskCallback,Lead lead){
            this.sTaskCallback = taskCallback;
            this.sLead = lead;
        }

        @Override
        protected void handleNoNetwork(ResponseException e) {
            // The superclass handling runs first, then the failure is reported.
            super.handleNoNetwork(e);
            sTaskCallback.onTaskFailed(e,sLead);
        }

        @Override
        protected void handleServerError(ResponseException e) {
            super.handleServerError(e);
            DDLog.e("CacheBound", "Execute Lead", e);
            sTaskCallback.onTaskFailed(e,sLead);
        }

        @Override
        protected void handleResponse(ApiResponse<List<Lead>> response) {
            // The response value is a list of leads, passed unchanged along with the lead that was
            // sent.
            sTaskCallback.onSuccess(response.getValue(),sLead);
        }
    }
}
