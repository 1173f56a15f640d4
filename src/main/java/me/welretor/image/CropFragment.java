/*
 * Lets the user crop an image to a square and hands the result back to the hosting activity. The
 * image URI arrives as a fragment argument. Preparing the options menu disables Done and starts a
 * Picasso load scaled to the screen; the Target callback then puts the oriented bitmap into the
 * 1:1 crop view and enables Done. Pressing Done saves the cropped bitmap to the media store and
 * returns its URI as a RESULT_OK extra, while a failed load ends the activity with
 * RESULT_CANCELED.
 */
package me.welretor.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.edmodo.cropper.CropImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;

import me.welretor.R;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class CropFragment extends BaseFragment {

	public static final String CROPPED_URI_KEY = "croppedimageuri";
	public static final String IMAGE_URI_KEY = "imageuri";

	@InjectView(R.id.crop_image_view)
	CropImageView mCropImageView;

	private MenuItem mDoneMenuItem;
	private Uri mImageUri;
	private Context mContext;

	public static Fragment createFragment(final Uri imageUri) {
		Bundle args = new Bundle();
		args.putParcelable(IMAGE_URI_KEY, imageUri);
		CropFragment cropFragment = new CropFragment();
		cropFragment.setArguments(args);
		return cropFragment;

	}

	public void onAttach (Activity activity){
		super.onAttach(activity);
		// Kept for Picasso and the content resolver, which both need a context after attach.
		mContext = activity;
	}

	public void onCreate(Bundle state) {
		super.onCreate(state);
		mImageUri = getArguments().getParcelable(IMAGE_URI_KEY);
		setHasOptionsMenu(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.cropper, container, false);
		ButterKnife.inject(this, view);
		return view;
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.crop_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		mDoneMenuItem = menu.findItem(R.id.crop_done_menu_item);
		// Done stays disabled until the Target has filled the crop view, so no crop is taken from
		// an empty view; each time the menu is prepared, a new load starts.
		mDoneMenuItem.setEnabled(false);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		// centerInside fits the whole image within the screen size and keeps its aspect ratio.
		Picasso.with(mContext).load(mImageUri).resize(screenWidth, screenHeight).centerInside().into(target);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.crop_done_menu_item) {
			Intent intent = new Intent();
			// The extra is null when the crop view is gone or saving to the media store failed.
			intent.putExtra(CROPPED_URI_KEY, getUriFromCrop());
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public String getViewTrackerConstant() {
		return "crop";
	}

	@Override
	protected void trackFragmentView() {
	}

	private Uri getUriFromCrop() {
		Uri destinationUri = null;
		if (mCropImageView != null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			Bitmap toCompress = mCropImageView.getCroppedImage();
			toCompress.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			try {
				// Inserts the cropped bitmap into the media store under the title "crop"; the
				// returned string is then passed through Utils.getRealPathFromURI.
				String destinationString = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), toCompress, "crop", null);
				if (StringUtils.isNotEmpty(destinationString)) {
					destinationUri = Utils.getRealPathFromURI(mContext, Uri.parse(destinationString));
				}
			} catch (Exception e) {
				DDLog.e(LogUtils.getTag(getClass()), "Error creating image file", e);
			}
		}

		return destinationUri;
	}

	/**
	 * Kept in a field because Picasso holds its targets only weakly, so a target held nowhere else
	 * could be collected before the load finishes.
	 */
	private Target target = new Target() {

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			// Falls back to the loaded bitmap when orientation correction returns null.
			Bitmap orientedBitmap = UIUtils.correctImageOrientation(mImageUri.toString(), bitmap, false);
			if (orientedBitmap != null) {
				mCropImageView.setImageBitmap(orientedBitmap);
			} else {
				mCropImageView.setImageBitmap(bitmap);
			}
			mCropImageView.setAspectRatio(1, 1);
			mCropImageView.setFixedAspectRatio(true);
			mCropImageView.setVisibility(View.VISIBLE);
			if (mDoneMenuItem != null) {
				mDoneMenuItem.setEnabled(true);
			}

		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			// The fragment may be detached by the time the load fails, and getActivity would then
			// return null.
			if (isAdded()) {
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
			}
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
	};
}
