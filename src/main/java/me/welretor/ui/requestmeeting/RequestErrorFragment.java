package me.welretor.ui.requestmeeting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.model.Meeting;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.meetings.MeetingDetailsFragmentActivity;
import me.welretor.ui.meetings.MeetingListFragment;

/**
 * The full-page error of the meeting screens, with its title (also the screen title), its message and one
 * button. What the button and the back key do depends on the error type:
 * <ul>
 * <li>1: a meeting request could not be sent: back to the request form (RequestMeetingActivity pops two
 * screens when there are two);</li>
 * <li>2: an answer or cancellation could not be sent: back to the screen it came from, to try again;</li>
 * <li>3: the meeting list could not be loaded: the button loads it again;</li>
 * <li>4: the meeting was canceled meanwhile: the meeting screens close;</li>
 * <li>5: the meeting could not be loaded: the screen closes.</li>
 * </ul>
 */
public class RequestErrorFragment extends BaseFragment {

    /**
     * Key of the meeting kept in the arguments. It is null when the three-argument createInstance
     * is used.
     */
    public static final String REQUEST = "REQUEST";
    private static final String MESSAGE = "ERROR_MESSAGE";
    private static final String ERROR_TYPE = "ERROR_TYPE";

    /**
     * Error type 1 to 5 as in the class comment. Any other value, including 0 when the argument is
     * missing, goes one screen back.
     */
    private int mErrorType;

    public static RequestErrorFragment createInstance(String title, String message, Meeting request, int errorType) {
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putString(MESSAGE, message);
        args.putSerializable(REQUEST, request);
        args.putInt(ERROR_TYPE, errorType);

        RequestErrorFragment fragment = new RequestErrorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static RequestErrorFragment createInstance(String title, String message, int errorType) {
        return createInstance(title, message, null, errorType);
    }

    public int getErrorType() {
        return mErrorType;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErrorType = getArguments().getInt(ERROR_TYPE);
        showFlockActionBar();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.request_error, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.request_error_title)).setText(args.getString(TITLE_KEY));
        ((TextView) view.findViewById(R.id.request_error_message)).setText(args.getString(MESSAGE));

        Button button = (Button) view.findViewById(R.id.request_error_button);
        // Only type 3 offers a retry. Every other type shows OK.
        button.setText(mErrorType == 3 ? R.string.request_error_try_again : R.string.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mErrorType == 3) {
                    nextFragment(MeetingListFragment.createInstance(), false);
                } else if (!onBackButtonPressed(4) && getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public boolean onBackButtonPressed(int keyCode) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // The count is read before any pop. The cases below pop at most two entries.
        int screens = fm.getBackStackEntryCount();
        switch (mErrorType) {
            case 1:
                // With one entry or fewer, this falls through to the single pop below.
                if (screens > 1) {
                    fm.popBackStack();
                    fm.popBackStack();
                    return true;
                }
                break;
            case 4:
                // Inside the meeting screens the whole activity closes. Elsewhere it pops two
                // entries when there are more than two, otherwise one.
                if (activity instanceof RequestMeetingActivity || activity instanceof MeetingDetailsFragmentActivity) {
                    activity.finish();
                    return true;
                }
                if (screens > 2) {
                    fm.popBackStack();
                    fm.popBackStack();
                    return true;
                }
                break;
            case 5:
                // Never pops. Returning false leaves the back key to the activity and makes the
                // button finish it.
                return false;
            default:
                break;
        }
        // With an empty back stack this returns false, so the button finishes the activity.
        if (screens > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }
}
