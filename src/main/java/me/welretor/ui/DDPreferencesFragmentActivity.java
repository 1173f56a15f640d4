/*
 * Activity that hosts DDPreferencesFragment in its root container, closes on the Up button, and
 * passes activity results on to the hosted fragment.
 */
package me.welretor.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;

public class DDPreferencesFragmentActivity extends TabFragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle(R.string.settings);

    // On recreation the fragment manager restores the existing fragment, so a new one is added
    // only on a fresh start.
    if (savedInstanceState == null) {
      Fragment fragement = new DDPreferencesFragment();
      getFragmentManager().beginTransaction().add(R.id.root_container, fragement).commit();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Fragment currentFragment = getFragmentManager().findFragmentById(R.id.root_container);
    // Hands the same request and result codes to the fragment in root_container, where the event
    // picker result is handled.
    currentFragment.onActivityResult(requestCode, resultCode, data);
  }
}
