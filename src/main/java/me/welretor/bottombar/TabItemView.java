/*
 * Builds the view for one bottom-bar tab from a TabConfig. It inflates the tab layout and loads
 * the icon from a URI with Picasso or from a resource id. It also sets the title and, on Lollipop
 * and later, gives the root a ripple in the primary color. ToolBar calls selectItem and
 * deSelectItem, which switch the title and icon between the primary color and gray. mSelected
 * records that state, so an icon that finishes loading later gets the matching tint. Badges show
 * the number up to 99 and a capped label above it; a zero or negative count shows a plain circle
 * instead.
 */
package me.welretor.bottombar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class TabItemView extends FrameLayout {
    /**
     * Counts above this show the ninety_nine_plus string in place of the number.
     */
    private static final int MAX_BADGE_COUNT = 99;
    private TabConfig mTabConfig;
    private Context mContext;
    private ImageView mIconView;
    private ImageView mBadgeCircle;
    private TextView mBadgeView;
    private TextView mTitleView;
    private LinearLayout mRootLayout;
    private boolean mSelected;
    private int mPrimaryColor;

    public TabItemView( Context context, final TabConfig tabConfig, final int color ) {
        super( context, null );
        mContext = context;
        LayoutInflater layoutInflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Inflating into this view returns this FrameLayout, so the lookups below search its new
        // children.
        View itemLayout = layoutInflater.inflate( R.layout.tab_item, this );
        mRootLayout = ( LinearLayout ) itemLayout.findViewById( R.id.tab_item_container );
        mTitleView = ( TextView ) itemLayout.findViewById( R.id.tab_title );
        mIconView = ( ImageView ) itemLayout.findViewById( R.id.tab_icon );
        mBadgeView = ( TextView ) itemLayout.findViewById( R.id.badge_view );
        mBadgeCircle = ( ImageView ) itemLayout.findViewById( R.id.badge_view_circle );
        mTabConfig = tabConfig;
        mPrimaryColor = color;
        // A remote location wins over a resource id; if neither is set the icon stays empty.
        if ( mTabConfig.getIconLocation() != null ) {
            Picasso.with( context )
                    .load( Uri.parse( mTabConfig.getIconLocation() ) )
                    .into( mIconView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Picasso loads asynchronously, so tinting waits for success and uses
                            // mSelected as it is then, which selectItem may already have changed.
                            updateIconColor();
                        }

                        @Override
                        public void onError() {
                            Log.e( "Bottom bar", "Picasso error on loading icons" );
                        }
                    } );
        } else if ( mTabConfig.getIconImage() != 0 ) {
            mIconView.setImageResource( mTabConfig.getIconImage() );
            updateIconColor();
        }
        if ( mTabConfig.getTitle() != null ) {
            mTitleView.setText( mTabConfig.getTitle() );
            // mSelected is still false during construction, so the title starts gray.
            updateTextColor();
        }
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ) {
            RippleDrawable rippleDrawable =
                    ( RippleDrawable ) mContext.getDrawable( R.drawable.ripple_rectangle_drawable );
            // One state (enabled) mapped to the tab color; before Lollipop the root keeps the
            // layout's own background.
            int[][] states = new int[][]{
                    new int[]{ android.R.attr.state_enabled }
            };
            int[] colors = new int[]{
                    color
            };
            ColorStateList colorStateList = new ColorStateList( states, colors );
            rippleDrawable.setColor( colorStateList );
            mRootLayout.setBackground( rippleDrawable );
        }
    }

    public LinearLayout getRootLayout() {
        return mRootLayout;
    }

    public TabConfig getTabConfig() {
        return mTabConfig;
    }

    public void selectItem() {
        // Re-sets the title text as well as its color.
        mTitleView.setText( mTabConfig.getTitle() );
        mTitleView.setTextColor( mPrimaryColor );
        if ( mIconView.getDrawable() != null ) {
            colorImageDrawables( mIconView.getDrawable(), mPrimaryColor );
            // Invalidate forces a redraw with the new tint.
            mIconView.invalidate();
        }
        mSelected = true;
    }

    public void deSelectItem() {
        mTitleView.setTextColor( getResources().getColor( R.color.gray_icon_text_color ) );
        if ( mIconView.getDrawable() != null ) {
            colorImageDrawables( mIconView.getDrawable(),
                    getResources().getColor( R.color.gray_icon_color ) );
            mIconView.invalidate();
        }
        mSelected = false;
        int margin = mContext.getResources().getDimensionPixelSize( R.dimen.margin_selected );
        // Unlike selectItem, deselecting also sets the root's top and bottom padding to the
        // margin_selected size.
        mRootLayout.setPadding( 0, margin, 0, margin );
    }

    public void showBadge( int badgeCount ) {
        if ( badgeCount > 0 ) {
            mBadgeView.setVisibility( View.VISIBLE );
            // For example 150 shows the capped label in a badge resized and aligned to the icon's
            // top right, while 42 shows "42" with the current layout.
            if ( badgeCount > MAX_BADGE_COUNT ) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        mContext.getResources().getDimensionPixelSize( R.dimen.icon_view_width ),
                        mContext.getResources().getDimensionPixelSize( R.dimen.margin_unselected ) );
                lp.addRule( RelativeLayout.ALIGN_RIGHT, R.id.tab_icon );
                lp.addRule( RelativeLayout.ALIGN_TOP, R.id.tab_icon );
                mBadgeView.setLayoutParams( lp );
                mBadgeView.setText( R.string.ninety_nine_plus );
            } else {
                mBadgeView.setText( badgeCount + "" );
            }
        } else {
            // Zero or negative: ToolBar passes any nonzero count, so a negative one such as
            // CIRCLE_BADGE_COUNT lands here, hiding the number, showing the circle and resizing
            // the icon to an icon_view_width square.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    mContext.getResources().getDimensionPixelSize( R.dimen.icon_view_width ),
                    mContext.getResources().getDimensionPixelSize( R.dimen.icon_view_width ) );
            mIconView.setLayoutParams( lp );
            mBadgeView.setVisibility( GONE );
            mBadgeCircle.setVisibility( VISIBLE );
        }
    }

    public TextView getBadgeTextView() {
        return mBadgeView;
    }

    public void hideBadge() {
        // The null and visibility checks make this a no-op when no badge is shown.
        if ( mBadgeView != null && mBadgeView.getVisibility() == VISIBLE ) {
            mBadgeView.setVisibility( GONE );
        }
        if ( mBadgeCircle != null && mBadgeCircle.getVisibility() == VISIBLE ) {
            mBadgeCircle.setVisibility( GONE );
        }
    }

    /**
     * Shared tint step for both icon sources, picking the color from the current selection state.
     */
    private void updateIconColor() {
        if ( mSelected ) {
            colorImageDrawables( mIconView.getDrawable(), mPrimaryColor );
        } else {
            colorImageDrawables( mIconView.getDrawable(),
                    getResources().getColor( R.color.gray_icon_color ) );
        }
        mIconView.invalidate();
    }

    private void updateTextColor() {
        if ( mSelected ) {
            mTitleView.setTextColor( mPrimaryColor );
        } else {
            mTitleView.setTextColor( getResources().getColor( R.color.gray_icon_text_color ) );
        }
        mTitleView.invalidate();
    }

    /**
     * Colors drawable
     *
     * @param drawable  the top level drawable that we want to color.
     * @param mTabColor the color we want to use for our top level drawable.
     * @return returns the wrapped drawable for the drawable that was passed in.
     */
    private Drawable colorImageDrawables( Drawable drawable, int mTabColor ) {
        Drawable mCompatDrawable = null;
        // Only DD_ICON icons are tinted; for any other type, or a null drawable, nothing changes
        // and null is returned.
        if ( drawable != null && mTabConfig.getIconType() == TabConfig.IconType.DD_ICON ) {
            mCompatDrawable = DrawableCompat.wrap( drawable );
            DrawableCompat.setTint( mCompatDrawable, mTabColor );
        }
        return mCompatDrawable;
    }
}
