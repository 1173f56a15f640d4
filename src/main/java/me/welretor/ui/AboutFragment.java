/*
 * About screen with one button that asks the user to confirm and then sends a declare-interest
 * request to the server. On a result, the confirmation activity is started and this activity
 * finishes, so pressing back does not return here.
 */
package me.welretor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;

public class AboutFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setFlockActionBarTitle(R.string.about);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
        View root = inflater.inflate(R.layout.about, container, false);

        Button learnHowButton = (Button) root.findViewById(R.id.about_learn_how_button);
        learnHowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request goes out only after the user taps OK; cancel just closes the dialog.
				new AlertDialog.Builder(getActivity())
				.setMessage(R.string.get_more_info_about_welretor_apps_)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callDeclareInterestApi();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
			}

        });

		return root;
    }

    private void callDeclareInterestApi() {

    	// The callback is built with the hosting activity and the sending message string, and its
    	// result handler uses that activity again.
    	ServerApi.declareInterest(new NetworkRequestProgressDialogCallback<Boolean>(getActivity(), R.string.sending_your_information_) {
			@Override
			public void onResult(ApiResponse<Boolean> response) {
				Intent intent = AboutConfirmationFragmentActivity.createIntent(getActivity());
				startActivity(intent);
				// Finishing right after starting the confirmation screen removes this screen from
				// the back stack.
				getActivity().finish();
			}
			
			@Override
			public void onError(ResponseException error) {
			}
		});
    }

}
