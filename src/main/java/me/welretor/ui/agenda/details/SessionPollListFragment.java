/*
 * Shows the poll list for a single item. createInstance stores the item id in the arguments, and
 * onCreate reads it back to set ITEM query options. A refresh asks the server for that item's
 * polls. Instances need those arguments, since onCreate dereferences getArguments().
 */
package me.welretor.ui.agenda.details;

import android.os.Bundle;

import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.ServerApi;
import me.welretor.ui.poll.PollListFragment;
import me.welretor.ui.poll.PollViewModelLoader;

public class SessionPollListFragment extends PollListFragment {
  private String mItemId;

  public static SessionPollListFragment createInstance(String itemId) {
    SessionPollListFragment fragment = new SessionPollListFragment();
    Bundle args = new Bundle();
    args.putString("ARGS", itemId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void triggerDataSync() {
    // This relies on mItemId from onCreate and on the host activity being a BaseFragmentActivity,
    // which the cast requires.
    ServerApi.getPollsByItemId(mItemId, mSyncStatusUpdaterFragment.getReceiver());
    ((BaseFragmentActivity) getActivity()).updateRefreshStatus(true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mItemId = getArguments().getString("ARGS");
    setPollQueryOptions(new PollViewModelLoader.PollQueryOptions(PollViewModelLoader.PollQueryType.ITEM, null, mItemId));
  }
}
