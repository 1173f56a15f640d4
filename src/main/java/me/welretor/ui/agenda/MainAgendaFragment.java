/*
 * Hosts one of two child fragments in agenda_main_container, switched by a pair of header buttons:
 * the event's agenda for the given list, or the user's own agenda. mShowMyAgenda is the single
 * switch. select changes it, updateButtons restyles both buttons from it, and showSelectedFragment
 * swaps the child to match. The flag survives recreation through the saved instance state. When
 * ENABLE_MY_AGENDA is off, the buttons are hidden and the flag is forced to false.
 */
package me.welretor.ui.agenda;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.activity.MainTabActivity;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.StringUtils;

/**
 * The AGENDA micro app: the event's agenda (an {@link AgendaViewFragment} of the list, day by day) and, behind the
 * second button, the user's own agenda ({@link MyAgendaListFragment}). Without the My agenda feature
 * (ENABLE_MY_AGENDA off) only the agenda shows.
 */
public class MainAgendaFragment extends BaseFragment {

    private static final String SHOW_MY_AGENDA = "show_my_agenda";

    private String mListId;
    private String mTitle;
    private boolean mShowMyAgenda;

    private View mButtonContainer;
    private TextView mAgendaButton;
    private TextView mMyAgendaButton;

    public static MainAgendaFragment createInstance(String listId, String title) {
        MainAgendaFragment fragment = new MainAgendaFragment();
        Bundle args = new Bundle();
        args.putString(ARGS, listId);
        args.putString(TITLE_KEY, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mListId = args.getString(ARGS);
            mTitle = args.getString(TITLE_KEY);
        }
        // Only a saved state restores the tab. A new fragment starts on the event's agenda because
        // the field defaults to false.
        if (savedInstanceState != null) {
            mShowMyAgenda = savedInstanceState.getBoolean(SHOW_MY_AGENDA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.main_agenda_layout, container, false);
        mButtonContainer = view.findViewById(R.id.button_container);
        mAgendaButton = (TextView) view.findViewById(R.id.agenda_button);
        mMyAgendaButton = (TextView) view.findViewById(R.id.agenda_secondary_button);

        if (getActivity() instanceof MainTabActivity) {
            ((MainTabActivity) getActivity()).setAppBarElevation(0);
        }

        // A blank or missing title falls back to the all-sessions label.
        mAgendaButton.setText(StringUtils.isNotBlank(mTitle) ? mTitle : getString(R.string.main_agenda_all_sessions));
        mMyAgendaButton.setText(R.string.main_agenda_my_agenda);
        if (CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.ENABLE_MY_AGENDA, true)) {
            mButtonContainer.setBackgroundColor(UIUtils.getPrimaryColor(getActivity()));
        } else {
            mButtonContainer.setVisibility(View.GONE);
            // The flag is forced off so that a tab saved while the feature was on cannot leave the
            // user on My agenda with the buttons hidden.
            mShowMyAgenda = false;
        }

        mAgendaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(false);
            }
        });
        mMyAgendaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(true);
            }
        });

        updateButtons();
        // After recreation the child fragment manager has already restored the previous child, and
        // replacing it again would discard that child's state. A new child is added only when the
        // container is empty.
        if (getChildFragmentManager().findFragmentById(R.id.agenda_main_container) == null) {
            showSelectedFragment();
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SHOW_MY_AGENDA, mShowMyAgenda);
    }

    /** Shows the user's agenda (true) or the event's agenda (false). */
    private void select(boolean showMyAgenda) {
        // Tapping the tab that is already shown does nothing, so the visible child is not
        // recreated.
        if (showMyAgenda != mShowMyAgenda) {
            mShowMyAgenda = showMyAgenda;
            updateButtons();
            showSelectedFragment();
        }
    }

    private void showSelectedFragment() {
        // A new instance is created on every switch, so the child that is replaced and its state
        // are discarded.
        Fragment fragment = mShowMyAgenda ? new MyAgendaListFragment() : AgendaViewFragment.createInstance(mListId, mTitle);
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.agenda_main_container, fragment)
                .commit();
    }

    private void updateButtons() {
        styleButton(mAgendaButton, !mShowMyAgenda);
        styleButton(mMyAgendaButton, mShowMyAgenda);
    }

    private void styleButton(TextView button, boolean selected) {
        int primaryColor = UIUtils.getPrimaryColor(getActivity());
        Drawable background = button.getBackground();
        if (background instanceof GradientDrawable) {
            // each button has its own copy of the shared shape
            GradientDrawable shape = (GradientDrawable) background.mutate();
            // The stroke width is 2 raw pixels, not dp. A selected button gets a white fill with
            // primary-coloured text; an unselected one gets a primary fill with white text.
            shape.setStroke(2, Color.WHITE);
            shape.setColor(selected ? Color.WHITE : primaryColor);
        }
        // A background that is not a GradientDrawable keeps its look, and only the text colour
        // follows the selection.
        button.setTextColor(selected ? primaryColor : Color.WHITE);
    }
}
