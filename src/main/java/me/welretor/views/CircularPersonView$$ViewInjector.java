/*
 * Binds the view's initials text and image into the target's fields by id. findRequiredView fails
 * if either id is missing, and reset clears both fields again.
 */
package me.welretor.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;

public class CircularPersonView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.welretor.views.CircularPersonView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.circular_person_view_initials, "field 'mText'");
    target.mText = (TextView) view;
    view = finder.findRequiredView(source, R.id.circular_person_view_image, "field 'mImage'");
    target.mImage = (ImageView) view;
  }

  public static void reset(me.welretor.views.CircularPersonView target) {
    target.mText = null;
    target.mImage = null;
  }
}
