/*
 * Thank-you screen reached after the user declares interest. It sets its action bar title on
 * creation, then shows the app version and three buttons to reach the vendor by phone, email or
 * website. Each button only builds an intent or hands off to a helper when tapped, so nothing is
 * sent from this screen itself.
 */
package me.welretor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.image.Utils;
import me.welretor.ui.util.UIUtils;

public class AboutConfirmationFragment extends BaseFragment {

	/**
	 * Bare digits; the call button adds the tel: scheme in front before parsing.
	 */
	private static final String DD_PHONE_NUMBER = "5550100123";
	private static final String DD_EVENTS_EMAIL = "events@vendor.example";
	private static final String DD_WEBSITE_URL = "http://vendor.example/";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setFlockActionBarTitle(R.string.thank_you);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.about_confirmation, container, false);

        TextView versionView = (TextView) root.findViewById(R.id.about_version);
        String version = Utils.getAppVersion(getActivity());
        // The version text goes in as the format argument of the version string resource.
        String versionString = getString(R.string.flock_version, version);
        versionView.setText(versionString);

        Button callUsButton = (Button) root.findViewById(R.id.about_call_us_button);
        callUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "tel:" + DD_PHONE_NUMBER;
                // ACTION_DIAL only fills in the dialer, so the user still has to place the call
                // and no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });

        Button emailUsButton = (Button) root.findViewById(R.id.about_email_us_button);
        emailUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String subject = getString(R.string.tell_me_more_about_welretor);
                // Only the recipient and a localised subject are given; the other two arguments
                // are passed as null.
                Intent intent = UIUtils.newEmailIntent(DD_EVENTS_EMAIL, null, subject, null);
                startActivity(intent);
            }
        });

        Button websiteButton = (Button) root.findViewById(R.id.about_website_button);
        websiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper receives the hosting activity, so this only works while the fragment
                // is attached.
                Utils.browseWebsite(getActivity(), DD_WEBSITE_URL);
            }
        });
        
        return root;
    }
}
