/*
 * Shows the signed-in attendee's badge: identifier, full name, event name and a scannable code.
 * The code encodes the in-app prefix plus the identifier and is drawn as a square 70% of the
 * screen height. The format, CODE_128 or QR, comes from the string given to createInstance. Window
 * brightness is forced to full while the fragment is resumed and put back on pause. The code is
 * redrawn when the orientation changes.
 */
package me.welretor.ui.attendeebadge;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public class AttendeeBadgeFragment extends BaseFragment {

	public static final String ATTENDEE_BADGE_IN_APP_PREFIX = "dd://";
	/**
	 * Percentage of screen height used for both the width and height requested from the encoder.
	 */
	private static final int HEIGHT_CODE_PERCENT = 70;

	private static final String LOG_TAG = LogUtils.getTag(AttendeeBadgeFragment.class);

	@InjectView(R.id.attendee_badge_code_image)
	ImageView mCodeImage;

	@InjectView(R.id.attendee_badge_event_name)
	TextView mEventNameTextView;

	@InjectView(R.id.attendee_badge_attendee_name)
	TextView mUserNameTextView;

	@InjectView(R.id.attendee_badge_attendee_identifier)
	TextView mUserIdentifierTextView;

	private User mUser;
	private float mInitialBrightness;

	/**
	 * codeType is read back in generateCode and lower-cased there, so it must not be null.
	 */
	public static AttendeeBadgeFragment createInstance(String codeType) {
		AttendeeBadgeFragment attendeeBadgeFragment = new AttendeeBadgeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("ARGS", codeType);
		attendeeBadgeFragment.setArguments(bundle);

		return attendeeBadgeFragment;
	}

    @Override
    public void onResume() {
        super.onResume();
		// The current value must be saved before it is overwritten so onPause can restore it; 1
		// means full brightness.
		storeScreenBrightness();
        adjustScreenBrightness(1);
    }

    @Override
    public void onPause() {
        super.onPause();
		restoreInitialScreenBrightness();
    }

    @Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.attendee_badge_layout, container, false);
		ButterKnife.inject(this, view);

        // Kept in a field so onConfigurationChanged can redraw the code for the same user.
        mUser = StateManager.getUser(getActivity());

		mUserIdentifierTextView.setText(mUser.getUserIdentifierId());
		mUserNameTextView.setText(mUser.createFullUserNameString());
		mEventNameTextView.setText(EventConfigManager.getInstance(getActivity()).getEventConfig().getName());

		generateCode(mUser);

		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			generateCode(mUser);
		}

		super.onConfigurationChanged(newConfig);
	}

	private void generateCode(User user) {
		// Example: a 1920-pixel screen gives 1920 * 70 / 100 = 1344 pixels.
		int height = (int) Utils.getScreenHeightInPixels(getActivity());
		height = height * HEIGHT_CODE_PERCENT / 100;

		BarcodeFormat barcodeFormat = getBarCodeFormat(getArguments().getString("ARGS"));

		try {
			String badgeContent = ATTENDEE_BADGE_IN_APP_PREFIX + user.getUserIdentifierId();
			Bitmap bitmap = createCodeImage(badgeContent, barcodeFormat, height);
			mCodeImage.setImageBitmap(bitmap);
		} catch (WriterException e) {
			DDLog.e(LOG_TAG, e.getMessage(), e);
			Toast.makeText(getActivity(), "Failed to generate user badge. ", Toast.LENGTH_SHORT).show();
		}
	}

	private BarcodeFormat getBarCodeFormat(String codeType) {
		BarcodeFormat barcodeFormat;
		codeType = codeType.toLowerCase();

		// The match is case-insensitive and by substring, so "Type=128" selects CODE_128; any
		// other text selects QR.
		if (codeType.contains("type=128")) {
			barcodeFormat = BarcodeFormat.CODE_128;
		} else {
			barcodeFormat = BarcodeFormat.QR_CODE;
		}
		return barcodeFormat;

	}

	private Bitmap createCodeImage(String data, BarcodeFormat barcodeFormat, int height) throws WriterException {


		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

		// Width and height are both the computed height, but the matrix may come back a different
		// size, so the loops below use its own dimensions.
		BitMatrix bitMatrix = multiFormatWriter.encode(data, barcodeFormat, height, height, hints);

		int qrWidth = bitMatrix.getWidth();
		int qrHeight = bitMatrix.getHeight();

		/**
		 * A width*height array of color data in the default
		 ARGB8888 color model format with coordinate (0,0)
		 in the bitmap representing pixel colors[0].
		 * */
		// Create new pixel colors.
		int[] pixelColors=new int[qrWidth*qrHeight];

		// Generate pixel color for QR code data.

		for (int y = 0,offset=0; y < qrHeight ; y++,offset=y*qrWidth) {
			// offset is y * qrWidth, the start of row y in the flat array. Example: width 100 puts
			// pixel (3, 2) at index 203.
			for (int x = 0 ; x < qrWidth ; x++) {

				// Set cells become opaque black and clear cells opaque white.
				if (bitMatrix.get(x, y)) {
					pixelColors[offset+x]=0xff000000;
				}
				else{
					pixelColors[offset+x]=0xffffffff;
				}
			}
		}
		Bitmap bitmap=Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
		// The stride equals qrWidth, matching the row layout used to fill the array.
		bitmap.setPixels(pixelColors, 0,qrWidth, 0, 0, qrWidth, qrHeight);
		return bitmap;
	}

	/**
	 * The saved value may be the platform's "no override" marker; restoring it gives brightness
	 * control back to the system setting.
	 */
	private void storeScreenBrightness() {
		WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
		mInitialBrightness = layoutParams.screenBrightness;
	}

	private void adjustScreenBrightness(@FloatRange(from = 0.0, to = 1.0) float value) {
		WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
		layoutParams.screenBrightness = value;
		// Changes to the returned attributes take effect only after being set back on the window.
		getActivity().getWindow().setAttributes(layoutParams);
	}

	private void restoreInitialScreenBrightness() {
		adjustScreenBrightness(mInitialBrightness);
	}
}
