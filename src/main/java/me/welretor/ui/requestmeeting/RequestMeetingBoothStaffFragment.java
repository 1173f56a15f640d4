/*
 * Shows the booth staff passed in its arguments through RequestMeetingBoothStaffAdapter, inside
 * RequestMeetingActivity. The list travels as a Serializable argument from createInstance to
 * onCreate. An absent or empty list ends the activity with a toast; otherwise onViewCreated binds
 * the list. Picks are reported by the adapter's event, and the up button returns through the
 * activity's onFragmentReturn.
 */
package me.welretor.ui.requestmeeting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.DividerItemDecoration;

/**
 * This Fragment allows a person to pick a user from a list of user for a targeted offers booth
 */
public class RequestMeetingBoothStaffFragment extends BaseFragment {

    private List<User> mBoothStaffList = new ArrayList<>();

    /**
     * Creates a new booth staff fragment
     *
     * @return a new instance
     */
    public static RequestMeetingBoothStaffFragment createInstance(List<User> boothStaffList) {
        Bundle args = new Bundle();
        // The cast requires a Serializable list, such as an ArrayList; onCreate reads it back
        // under the same key.
        args.putSerializable("boothStaffList", (Serializable) boothStaffList);

        RequestMeetingBoothStaffFragment fragment = new RequestMeetingBoothStaffFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBoothStaffList = (ArrayList<User>) getArguments().getSerializable("boothStaffList");
        // Finishes the whole activity, not just this screen, since there is no one to pick; the
        // options menu is enabled only when the list is usable.
        if (mBoothStaffList == null || mBoothStaffList.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.user_missing_error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            setHasOptionsMenu(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setFlockActionBarTitle(R.string.details);

        RecyclerView boothStaffRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        RequestMeetingBoothStaffAdapter boothStaffAdapter = new RequestMeetingBoothStaffAdapter();

        // Row size does not depend on the adapter's content, so this hint lets the list skip
        // relayout of itself when items change.
        boothStaffRecyclerView.setHasFixedSize(true);
        boothStaffRecyclerView.setLayoutManager(new LinearLayoutManager(boothStaffRecyclerView.getContext()));
        boothStaffRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null, false, true));

        // The adapter adds its own leading choose-staff row, so a list of n staff shows n+1 rows.
        boothStaffAdapter.setBoothStaffList(mBoothStaffList);
        boothStaffRecyclerView.setAdapter(boothStaffAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        switch (item.getItemId()) {
            // The cast assumes the host is RequestMeetingActivity; onFragmentReturn pops the back
            // stack or restores the main fragment.
            case android.R.id.home:
                ((RequestMeetingActivity) getActivity()).onFragmentReturn();
                consumed = true;
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }
}
