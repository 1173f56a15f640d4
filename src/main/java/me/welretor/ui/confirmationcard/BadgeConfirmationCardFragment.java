/*
 * Renders one badge as a confirmation card. The factory stores the badge in the fragment
 * arguments, onCreate reads it back, and onCreateView fills in the name, description and image
 * from it. The button's label, click listener and background color are not decided here. They are
 * read from the base class, so whoever builds the card must set them before the view is created.
 */
package me.welretor.ui.confirmationcard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import me.welretor.R;
import me.welretor.model.Badge;
import me.welretor.util.DDLog;

public class BadgeConfirmationCardFragment extends BaseConfirmationCardFragment {
    private Badge mBadge;

    /**
     * Puts the badge under the "ARGS" key, the same key onCreate reads, so the badge is kept with
     * the arguments when the fragment is recreated.
     */
    public static BadgeConfirmationCardFragment createInstance(Badge badge) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARGS", badge);
        BadgeConfirmationCardFragment badgeConfirmationCardFragment = new BadgeConfirmationCardFragment();
        badgeConfirmationCardFragment.setArguments(bundle);
        return badgeConfirmationCardFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBadge = (Badge)getArguments().getSerializable("ARGS");
        // With no badge, the whole host activity is closed instead of showing an empty card.
        if (mBadge == null) {
            getActivity().finish();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.confirmation_card_badge, null);

        TextView badgeName = (TextView) view.findViewById(R.id.confirmation_card_badge_name);
        TextView badgeDescription = (TextView) view.findViewById(R.id.confirmation_card_badge_description);
        ImageView badgeImageView = (ImageView) view.findViewById(R.id.confirmation_card_badge_image);
        badgeName.setText(mBadge.getName());
        badgeDescription.setText(mBadge.getDescription());
        // An IllegalArgumentException from the image request is logged and leaves the image view
        // unset, so the text and button of the card are still built.
        try {
            Picasso.with(getActivity()).load(mBadge.getImageUrl()).fit().centerInside().into(badgeImageView);
        } catch (IllegalArgumentException iae){
            DDLog.e("Image URL is null", iae);
        }
        Button cardButton = (Button)view.findViewById(R.id.confirmation_card_badge_button);
        cardButton.setText(getCardButtonText());
        cardButton.setOnClickListener(getCardButtonListener());
        cardButton.setBackgroundColor(getPrimaryColor());

        return view;
    }
}
