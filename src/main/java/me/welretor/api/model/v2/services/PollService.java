/*
 * Declares the poll operations: listing polls for an item or globally, fetching one poll by id,
 * and answering a poll with a chosen answer id. Each method returns nothing and delivers its
 * result through the callback it is given.
 */
package me.welretor.api.model.v2.services;

import java.util.List;

import me.welretor.api.impl.base.IBaseService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.Poll;
import me.welretor.model.SinglePollResponse;

public interface PollService extends IBaseService {

	public void getPollsByItemId(String itemId, NetworkRequestCallBack<List<Poll>> networkRequestCallBack);
	
	public void getGlobalPolls(NetworkRequestCallBack<List<Poll>> networkRequestCallBack);
	
	public void getPollByPollId(String pollId, NetworkRequestCallBack<Poll> networkRequestCallBack);
	
	public void answerPoll(String pollId, String answerId, NetworkRequestCallBack<SinglePollResponse> networkRequestCallBack);
}
