/*
 * Hosts CropFragment for an image URI passed in the launching intent; the fragment sets this
 * activity's result and finishes it, while the up button just closes it.
 */
package me.welretor.image;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;

public class CropFragmentActivity extends TabFragmentActivity {

  public static Intent createIntent(Context context, Uri imageUri) {
    Intent cropIntent = new Intent(context, CropFragmentActivity.class);
    cropIntent.putExtra(CropFragment.IMAGE_URI_KEY, imageUri);
    return cropIntent;
  }

  public void onCreate(Bundle state) {
    super.onCreate(state);
    // Without extras there is no image to crop, so a toast is shown and the activity closes.
    if (getIntent() != null && getIntent().getExtras() != null) {
      Fragment cropFragment = CropFragment.createFragment((Uri) getIntent().getExtras().getParcelable(CropFragment.IMAGE_URI_KEY));
      showFragment(cropFragment);
      getSupportActionBar().setHomeButtonEnabled(true);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      setTitle(R.string.crop);

    } else {
      Toast.makeText(this, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
      finish();
    }
  }


  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    // Up finishes without setting a result, so the caller receives RESULT_CANCELED.
    if (item.getItemId() == android.R.id.home) {
      finish();
      handled = true;
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returns true without inflating a menu, so the only options shown come from the fragment's
    // own menu.
    return true;
  }
}
