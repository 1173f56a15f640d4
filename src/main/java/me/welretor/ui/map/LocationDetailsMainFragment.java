/*
 * Shows the sessions and exhibitors at one location in a child container, with two buttons that
 * switch between the lists. The view model arrives through fragment arguments set by
 * createInstance; onCreateView reads it, decides whether the switch bar shows, wires the button
 * clicks and puts the first list on screen. Each switch replaces the child fragment and restyles
 * the buttons through toggleViewProperties.
 */
package me.welretor.ui.map;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.agenda.AgendaViewFragment;
import me.welretor.ui.exhibitor.ExhibitorListFragment;
import me.welretor.ui.util.UIUtils;

public class LocationDetailsMainFragment extends BaseFragment {
    /**
     * Key used both for the fragment arguments and for LocationDetailsActivity's intent extra.
     */
    static final String LOCATION_VIEWMODEL = "location_view_model";

    @InjectView(R.id.agenda_button)
    TextView mAgendaButton;

    @InjectView(R.id.agenda_secondary_button)
    TextView mExhibitorButton;

    @InjectView(R.id.button_container)
    LinearLayout mButtonContainer;

    public static LocationDetailsMainFragment createInstance(LocationViewModel locationViewModel){
        LocationDetailsMainFragment locationDetailsMainFragment = new LocationDetailsMainFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(LOCATION_VIEWMODEL, locationViewModel);
        locationDetailsMainFragment.setArguments(bundle);
        return locationDetailsMainFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.main_agenda_layout, container, false);
        // Injection must follow inflation directly, since every view field used below is bound
        // here.
        ButterKnife.inject(this, view);
        if(getActivity() instanceof TabFragmentActivity) {
            ((TabFragmentActivity) getActivity()).setAppBarElevation(0);
        }

        //Setting the label for the buttons
        mExhibitorButton.setText(getString(R.string.exhibitors));

        // Without a view model only the exhibitor label is set and no list is shown.
        if (getArguments() != null && getArguments().getSerializable(LOCATION_VIEWMODEL) != null) {
            final LocationViewModel locationViewModel = (LocationViewModel) getArguments().getSerializable(LOCATION_VIEWMODEL);
            setActionBarTitle(locationViewModel.boothName);

            //Making and setting the buttons visibility
            if(locationViewModel.getNumberOfSessions() > 0 && locationViewModel.getNumberOfExhibitors() > 0) {
                // The switch bar appears only when both lists have entries; when hidden,
                // toggleViewProperties does nothing.
                mButtonContainer.setBackgroundColor(UIUtils.getPrimaryColor(getActivity()));
            } else {
                mButtonContainer.setVisibility(View.GONE);
            }

            //Setting button properties
            mAgendaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleViewProperties(mAgendaButton, mExhibitorButton);
                    showAgendaFragment(locationViewModel);
                }
            });
            mExhibitorButton.setVisibility(locationViewModel.getNumberOfExhibitors() > 0 ? View.VISIBLE : View.GONE);
            mExhibitorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleViewProperties(mExhibitorButton, mAgendaButton);
                    showExhibitorFragment(locationViewModel);
                }
            });

            // Set the initial view to the agenda list or the exhibitor list depending on availability
            if (locationViewModel.getNumberOfSessions() > 0) {
                showAgendaFragment(locationViewModel);
                toggleViewProperties(mAgendaButton, mExhibitorButton);
            } else {
                // With no sessions the exhibitor list is shown even if the location has no
                // exhibitors either.
                showExhibitorFragment(locationViewModel);
                toggleViewProperties(mExhibitorButton, mAgendaButton);
            }
        }
        return view;
    }

    /**
     * Displays a fragment displaying the list of sessions available at a given location
     * @param locationViewModel The location the sessions are being displayed for
     */
    private void showAgendaFragment(LocationViewModel locationViewModel){
        AgendaViewFragment agendaViewFragment = AgendaViewFragment.createInstance(locationViewModel.getItemIdsForSession(), locationViewModel.boothName);
        addFragment(agendaViewFragment);
    }

    /**
     * Displays a fragment displaying the list of exhibitors at a given location
     * @param locationViewModel The location the exhibitors are being displayed for
     */
    private void showExhibitorFragment(LocationViewModel locationViewModel){
        ExhibitorListFragment exhibitorListFragment = ExhibitorListFragment.createInstanceForLocation(locationViewModel.boothName);
        addFragment(exhibitorListFragment);
    }

    /**
     * Toggles the selection of views
     * @param enabledView Button to enable
     * @param disabledView Button to disable
     */
    private void toggleViewProperties(TextView enabledView, TextView disabledView){
        // Styling runs only while the switch bar is visible. Both button backgrounds must be
        // GradientDrawable instances or the casts throw ClassCastException. The chosen button gets
        // a white fill and primary-colored text, the other a primary fill and white text, both
        // with a 2-pixel white stroke.
        if(mButtonContainer.getVisibility() == View.VISIBLE) {
            GradientDrawable enableBackground = (GradientDrawable)enabledView.getBackground();
            enableBackground.setStroke(2, Color.WHITE);
            enableBackground.setColor(Color.WHITE);

            GradientDrawable disableBackground = (GradientDrawable)disabledView.getBackground();
            disableBackground.setColor(UIUtils.getPrimaryColor(getActivity()));
            disableBackground.setStroke(2, Color.WHITE);

            disabledView.setTextColor(Color.WHITE);
            enabledView.setTextColor(UIUtils.getPrimaryColor(getActivity()));
        }
    }

    private void addFragment(Fragment fragment){
        // replace swaps out whatever list is in agenda_main_container, so switching never stacks
        // lists; the transaction is not added to the back stack.
        getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.agenda_main_container, fragment ,null).commit();
    }
}
