package me.welretor.ui.util;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import java.io.IOException;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers for views, colours, drawables, the keyboard and images.
 */
public final class UIUtils {

    private static final String TAG = LogUtils.getTag(UIUtils.class);

    private static final long ROTATION_DURATION = 300;

    /** The alpha of getMediumOpacityPrimaryColor. */
    private static final int MEDIUM_OPACITY = 0x80;

    private UIUtils() {
    }

    // ---- colours

    /**
     * The colour written as a hex string ("#RRGGBB", "RRGGBB", "#AARRGGBB"), or the colour resource when the
     * string is blank or not a colour.
     */
    public static int getCustomColor(String hexColor, int defaultColorRes, Context context) {
        if (StringUtils.isNotBlank(hexColor)) {
            String color = hexColor.trim();
            // Color.parseColor needs the leading '#'. Colour names such as "red" become "#red",
            // fail, and fall back to the resource.
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            try {
                // Takes "#RRGGBB" and "#AARRGGBB". Anything else throws IllegalArgumentException,
                // which is logged and falls back.
                return Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                DDLog.e(TAG, "Not a colour: " + hexColor, e);
            }
        }
        return context.getResources().getColor(defaultColorRes);
    }

    public static int getAccentColor(Context context) {
        return context.getResources().getColor(R.color.material_color_accent);
    }

    /** The colour of the app's own (DD_ICON) menu icons. */
    public static int getIconColor(Context context) {
        return context.getResources().getColor(R.color.gray_icon_color);
    }

    /** The event's primary colour (StateManager), else the action bar colour. */
    public static int getPrimaryColor(Context context) {
        return getCustomColor(StateManager.getPrimaryColor(context), R.color.action_bar_background, context);
    }

    /** The primary colour with its brightness (HSB value) multiplied by factor (below 1: darker). */
    public static int getDarkerPrimaryColorWithHSB(Context context, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(getPrimaryColor(context), hsv);
        // Clamped to 0..1 so a factor above 1 cannot pass full brightness. Example: value 0.8
        // times 0.75 gives 0.6.
        hsv[2] = Math.max(0f, Math.min(1f, hsv[2] * factor));
        return Color.HSVToColor(hsv);
    }

    /** The primary colour half transparent, for pressed states. */
    public static int getMediumOpacityPrimaryColor(Context context) {
        int color = getPrimaryColor(context);
        // 0x80 is 128 of 255, about half opaque. Any alpha the primary colour had is replaced.
        return Color.argb(MEDIUM_OPACITY, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static ColorStateList getPrimaryColorStateList(Context context) {
        return ColorStateList.valueOf(getPrimaryColor(context));
    }

    // ---- drawables

    /** The drawable resource tinted with the colour (the tint is shared by all users of the resource). */
    public static Drawable colorImageDrawables(int drawableRes, Context context, int color) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        if (drawable != null) {
            // Without mutate the filter is set on state shared by every drawable of this resource.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    /** A copy of the drawable resource tinted with the colour, leaving other users of the resource untouched. */
    public static Drawable colorImageDrawablesAndMutate(int drawableRes, Context context, int color) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        if (drawable != null) {
            // mutate gives this drawable its own state, so the tint stays on it.
            drawable = drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /** A background of the normal colour that shows the pressed colour while pressed. */
    public static Drawable getStateListDrawable(int pressedColor, int normalColor) {
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, and the empty set matches every
        // state, so the pressed entry must come first.
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        states.addState(new int[]{}, new ColorDrawable(normalColor));
        return states;
    }

    /** The drawable (a shape) as it is, and filled with the pressed colour while pressed. */
    public static Drawable getStateListGradientDrawable(int pressedColor, Drawable normalDrawable) {
        Drawable pressed;
        Drawable.ConstantState state = normalDrawable.getConstantState();
        // A copy from the constant state, so tinting it leaves normalDrawable as it is. Without a
        // constant state the same drawable serves both states and both get tinted.
        pressed = state != null ? state.newDrawable().mutate() : normalDrawable;
        // A GradientDrawable keeps its shape and gets a new fill. Other drawables get the colour
        // over their own pixels (SRC_ATOP).
        if (pressed instanceof GradientDrawable) {
            ((GradientDrawable) pressed).setColor(pressedColor);
        } else {
            pressed.setColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);
        }
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, normalDrawable);
        return states;
    }

    public static void setupTabSelectorColor(TabLayout tabLayout, int color) {
        tabLayout.setSelectedTabIndicatorColor(color);
    }

    public static Bitmap getAppIconAsBitmap(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        Drawable icon = context.getPackageManager().getApplicationIcon(info);
        // Returns the drawable's own bitmap, so recycling it would also break the icon drawable.
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // At least 1 pixel: a drawable of unknown size reports -1, and createBitmap rejects sizes
        // below 1.
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return bitmap;
    }

    // ---- sizes and layout

    public static int convertDPtoPX(int dp, Context context) {
        // Example: 16 dp at density 2.0 is 32 px, rounded to the nearest pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getScreenHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The height of the action bar of the context's theme, in pixels. */
    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        // Gives 0 when the theme defines no action bar size.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /** Sets the view's margins, given in dp. */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params have no margins are left unchanged.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            Context context = view.getContext();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(convertDPtoPX(left, context), convertDPtoPX(top, context),
                    convertDPtoPX(right, context), convertDPtoPX(bottom, context));
            view.setLayoutParams(params);
        }
    }

    /** Animates the size changes of the group's children. */
    public static void setAnimateLayoutTransitionChanges(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        LayoutTransition transition = viewGroup.getLayoutTransition();
        if (transition == null) {
            transition = new LayoutTransition();
            viewGroup.setLayoutTransition(transition);
        }
        // CHANGING is off by default in LayoutTransition. Enabling it animates children that
        // resize, not only those that appear or disappear.
        transition.enableTransitionType(LayoutTransition.CHANGING);
    }

    public static Animation getNormalToInvertedRotationAnimation() {
        return createRotation(0f, 180f);
    }

    public static Animation getInvertedToNormalRotationAnimation() {
        // Runs 180 to 360 rather than back to 0, so the view keeps turning the same way it did on
        // the way out.
        return createRotation(180f, 360f);
    }

    private static Animation createRotation(float from, float to) {
        RotateAnimation rotation = new RotateAnimation(from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(ROTATION_DURATION);
        // Keeps the end angle after the animation ends; without it the view snaps back to 0.
        rotation.setFillAfter(true);
        return rotation;
    }

    // ---- keyboard

    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // showSoftInput acts on the focused view, so focus is requested first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's window token still lets the keyboard be
            // closed.
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(view);
    }

    // ---- screens

    public static void showSnackBar(String message, Activity activity) {
        if (!isActivityInValidState(activity)) {
            return;
        }
        View root = activity.findViewById(android.R.id.content);
        if (root != null) {
            Snackbar.make(root, message, Snackbar.LENGTH_LONG).show();
        }
    }

    /** Whether the fragment is attached to a running activity, so it may touch its views and activity. */
    public static boolean isFragmentInValidState(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving()
                && isActivityInValidState(fragment.getActivity());
    }

    public static boolean isActivityInValidState(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1). Below that, only isFinishing is
        // checked.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    /**
     * Twitter sign-in reads the page through a JavaScript interface, which is unsafe before Android 4.2.
     */
    public static boolean isTwitterOffForSecurity(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static Intent newEmailIntent(String to, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Restricts the chooser to apps that take email messages.
        intent.setType("message/rfc822");
        if (StringUtils.isNotBlank(to)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        }
        if (StringUtils.isNotBlank(cc)) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        // Blank recipients are left out, but an empty subject or body is still added; only a null
        // one is left out.
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        return intent;
    }

    // ---- images

    /** The rotation in degrees that the media store records for an image, 0 when unknown. */
    public static int getOrientation(Context context, Uri imageUri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(imageUri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            // Reads only the first row. A null cursor or no row gives 0.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            // Provider errors, such as an unknown column, are logged and give 0.
            DDLog.e(TAG, "Could not read the orientation of " + imageUri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Turns the bitmap upright as the EXIF data of the image file says.
     *
     * @param imagePath the file (a path or a file: uri) the bitmap was decoded from
     * @param recycleOriginal whether the given bitmap may be recycled once a rotated copy is made
     * @return the upright bitmap; the given one when it needs no turn or the file has no EXIF data
     */
    public static Bitmap correctImageOrientation(String imagePath, Bitmap bitmap, boolean recycleOriginal) {
        if (bitmap == null || StringUtils.isBlank(imagePath)) {
            return bitmap;
        }
        String path = imagePath.startsWith("file://") ? Uri.parse(imagePath).getPath() : imagePath;
        int degrees;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                // Flipped and transposed orientations, and a missing tag, are treated as upright.
                default:
                    degrees = 0;
                    break;
            }
        } catch (IOException | RuntimeException e) {
            DDLog.d(TAG, "No EXIF orientation for " + imagePath);
            return bitmap;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 degree turn swaps the sides. Example: 400x300 becomes 300x400.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may hand back the source itself, which must not be recycled. Only a
        // separate copy lets the original go.
        if (recycleOriginal && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
