/*
 * Shows one profile image at full size. The URL is read from the hosting activity's intent under
 * IMAGE_URL_KEY, which FullProfileImageFragmentActivity.createIntent sets. The URL is rewritten
 * for full-scale size, then Picasso loads it fitted inside the injected image view. A missing or
 * blank URL leaves the view empty.
 */
package me.welretor.ui.user.profilev2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import me.welretor.R;
import me.welretor.image.Utils;
import me.welretor.ui.BaseFragment;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class FullProfileImageFragment extends BaseFragment {

	public static final String IMAGE_URL_KEY = "imageurl";

	@InjectView(R.id.gallery_image_view)
	ImageView mImageView;

	private Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept from onAttach, which runs before onCreateView, so it is set when the URL is
		// formatted and the image is loaded.
		this.mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance){

		View mView = inflater.inflate(R.layout.full_profile_image_fragment, container, false);
		ButterKnife.inject(this, mView);

		// The URL comes from the activity intent, not from fragment arguments.
		String imageUrl = getActivity().getIntent().getStringExtra(IMAGE_URL_KEY);
		if (StringUtils.isNotBlank(imageUrl)) {
			imageUrl = Utils.formatFullScaleImageSizeUrl(imageUrl, mContext);
			loadImage(imageUrl);
		}

		return mView;
	}

	/**
	 * Picasso loads asynchronously into mImageView, which ButterKnife.inject must have bound
	 * first.
	 */
	private void loadImage(String imageUrl) {
		try {
			Picasso.with(mContext)
					.load(imageUrl)
					.fit()
					.centerInside()
					.into(mImageView);
		} catch (IllegalArgumentException e) {
			// A load that throws IllegalArgumentException is logged and the view stays blank.
			DDLog.e("Image URL is null", e);
		}
	}
}
