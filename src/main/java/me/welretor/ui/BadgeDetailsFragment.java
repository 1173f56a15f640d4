/*
 * Shows one badge. onCreate reads the badge from the arguments, onCreateView fills in the name,
 * description and image, and onActivityCreated puts the name in the action bar. When no badge was
 * given, the view stays unfilled and the title unchanged.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import me.welretor.R;
import me.welretor.model.Badge;
import me.welretor.util.DDLog;

/**
 * One badge: its image (greyed while not earned), name and description. The badge comes in the argument
 * named by R.string.badges (put there by AchievementsCard and BadgesFragment).
 */
public class BadgeDetailsFragment extends BaseFragment {
    private Badge mBadge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBadge = (Badge) getArguments().getSerializable(getString(R.string.badges));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.badge_details_fragment, container, false);
        if (mBadge == null) {
            DDLog.e("BadgeDetailsFragment: no badge given");
            return view;
        }

        ((TextView) view.findViewById(R.id.badge_details_name)).setText(mBadge.getName());
        ((TextView) view.findViewById(R.id.badge_details_description)).setText(mBadge.getDescription());
        ImageView image = (ImageView) view.findViewById(R.id.badge_details_image);
        String imageUrl = mBadge.isAcquired ? mBadge.getImageUrl() : mBadge.getDisabledImageUrl();
        // If building or starting the Picasso request throws IllegalArgumentException, the error
        // is logged and the image is cleared, so a missing picture does not crash the screen.
        try {
            Picasso.with(getActivity()).load(imageUrl).fit().centerInside().into(image);
        } catch (IllegalArgumentException e) {
            DDLog.e("Image URL is null", e);
            image.setImageDrawable(null);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set only when a badge was read; otherwise the action bar keeps the title it
        // already had.
        if (mBadge != null) {
            setFlockActionBarTitle(mBadge.getName());
        }
    }

    @Override
    public String getViewTrackerConstant() {
        return "badge";
    }
}
