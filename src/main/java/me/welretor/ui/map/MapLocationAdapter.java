/*
 * Shows a mixed list of level section titles and booth locations in a RecyclerView, switching each
 * location row between a location subtitle and highlighted search matches. The list is the
 * caller's own object, held by reference, so the caller changes its contents and then calls
 * notifyDataSetChanged. getItemViewType picks a row type, onCreateViewHolder inflates the layout
 * for it, and onBindViewHolder fills it. setFilter stores the search text and sets the mode that
 * later binds read. Clicks on location rows go back to the listener with the clicked item.
 */
package me.welretor.ui.map;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

public class MapLocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CONTENT = 1;
    private static final int SECTION_TITLE = 2;
    /**
     * Holds Strings for section titles and LocationViewModel entries for locations. Each title
     * comes before the locations of its level.
     */
    private List<Object> mListItems;
    private OnMapLocationClickListener mOnMapLocationClickListener;
    /**
     * Search text passed to the view model for highlighting. It is read only while the adapter is
     * in SEARCH_MODE.
     */
    private String mFilter = "";

    static final int SEARCH_MODE = 1;
    static final int VIEW_MODE = 2;
    /**
     * Read in LocationContentViewHolder.setContent at bind time. Changing it only affects rows
     * bound after the next rebind.
     */
    private int mCurrentMode = VIEW_MODE;

    MapLocationAdapter(List<Object> listItems, @NonNull OnMapLocationClickListener onMapLocationClickListener) {
        mListItems = listItems;
        mOnMapLocationClickListener = onMapLocationClickListener;
    }

    /**
     * There is no IntDef on this annotation, so it documents the allowed values but does not check
     * them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MODE{}

    /**
     * Method to change mode
     * @param newMode new mode to be used
     */
    void changeMode(@MODE int newMode){
        // Only stores the value and does not refresh the list. Rows already on screen keep their
        // old layout until the caller rebinds them.
        this.mCurrentMode = newMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {

            // Any type other than SECTION_TITLE, including -1 from getItemViewType, gets the
            // location item layout.
            case SECTION_TITLE:
                view = inflater.inflate(R.layout.v4_list_seperator, parent, false);
                viewHolder = new SectionTitleViewHolder(view);
                break;
            case CONTENT:
            default:
                view = inflater.inflate(R.layout.maps_location_search_item, parent, false);
                viewHolder = new LocationContentViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case SECTION_TITLE:
                SectionTitleViewHolder sectionTitleViewHolder = (SectionTitleViewHolder) holder;
                // The cast depends on getItemViewType having returned SECTION_TITLE only for
                // String items.
                String title = (String) mListItems.get(position);
                sectionTitleViewHolder.setContent(title);
                break;
            case CONTENT:
            // Rows of type -1 also land here, so their item is cast to LocationViewModel.
            default:
                LocationContentViewHolder locationContentViewHolder = (LocationContentViewHolder) holder;
                LocationViewModel locationViewModel = (LocationViewModel) mListItems.get(position);
                locationContentViewHolder.setContent(locationViewModel);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Items that are neither a LocationContentViewHolder nor a String get -1. Both the create
        // and bind steps then treat them as location rows.
        if (mListItems.get(position) instanceof LocationContentViewHolder) {
            viewType = CONTENT;
        } else if (mListItems.get(position) instanceof String) {
            viewType = SECTION_TITLE;
        } else {
            viewType = -1;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }

    /**
     * A blank filter (null, empty or whitespace) returns to VIEW_MODE, and any other text switches
     * to SEARCH_MODE. The caller must call this before it rebuilds and rebinds the list so that
     * rows bind in the new mode.
     */
    void setFilter(String filter) {
        this.mFilter = filter;
        if(StringUtils.isBlank(filter)){
            changeMode(VIEW_MODE);
        } else {
            changeMode(SEARCH_MODE);
        }
    }

    private class SectionTitleViewHolder extends RecyclerView.ViewHolder {

        TextView sectionTitleTextView;

        SectionTitleViewHolder(View itemView) {
            super(itemView);
            sectionTitleTextView = (TextView) itemView.findViewById(R.id.list_section_separator_text);
        }

        void setContent(String title) {
            sectionTitleTextView.setText(title);
        }
    }

    private class LocationContentViewHolder extends RecyclerView.ViewHolder {

        TextView titleTextView;
        TextView subtitleTextView;
        TextView sessionSearchTextView;
        TextView exhbitorSearchTextView;

        LocationContentViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.list_title);
            subtitleTextView = (TextView) itemView.findViewById(R.id.list_subtitle);
            sessionSearchTextView = (TextView) itemView.findViewById(R.id.list_search_sessionItems);
            exhbitorSearchTextView = (TextView) itemView.findViewById(R.id.list_search_exhibitorItems);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current position in the shared list. The
                    // cast assumes that only location rows get this click listener.
                    mOnMapLocationClickListener
                            .onLocationClicked((LocationViewModel) mListItems.get(getAdapterPosition()));
                }
            });

        }

        void setContent(LocationViewModel locationViewModel) {
            titleTextView.setText(locationViewModel.boothName);

            // View mode shows the location subtitle with 8dp of bottom padding and hides both
            // search lines.
            if(mCurrentMode == VIEW_MODE){

                subtitleTextView.setText(locationViewModel.getLocationText(subtitleTextView.getContext()));
                subtitleTextView.setPadding(subtitleTextView.getPaddingLeft(),
                        subtitleTextView.getPaddingTop(),
                        subtitleTextView.getPaddingRight(),
                        UIUtils.convertDPtoPX(8,subtitleTextView.getContext()));

                // expand the subtitle and make sessionSearchTextView and exhbitorSearchTextView gone in the view mode of list
                subtitleTextView.setVisibility(View.VISIBLE);
                sessionSearchTextView.setVisibility(View.GONE);
                exhbitorSearchTextView.setVisibility(View.GONE);

            } else {

                subtitleTextView.setVisibility(View.GONE);

                // Element 0 of the result is the exhibitor text and element 1 is the session text.
                // Each line is shown only when its text is not blank.
                Spannable[] highLightedText = locationViewModel.getExhibitorAndSessionTexts(mFilter);

                Spannable exhibitorText = highLightedText[0];
                Spannable sessionText = highLightedText[1];

                if (!StringUtils.isBlank(exhibitorText)) {
                    exhbitorSearchTextView.setVisibility(View.VISIBLE);
                    exhbitorSearchTextView.setText(exhibitorText);
                } else {
                    exhbitorSearchTextView.setVisibility(View.GONE);
                }

                if (!StringUtils.isBlank(sessionText)) {
                    sessionSearchTextView.setVisibility(View.VISIBLE);
                    sessionSearchTextView.setText(sessionText);
                } else {
                    sessionSearchTextView.setVisibility(View.GONE);
                }

                // Adds 8dp of bottom padding to the exhibitor line when it is visible, and
                // otherwise to the session line.
                if (exhbitorSearchTextView.getVisibility() == View.VISIBLE) {
                    exhbitorSearchTextView.setPadding(exhbitorSearchTextView.getPaddingLeft(),
                            exhbitorSearchTextView.getPaddingTop(),
                            exhbitorSearchTextView.getPaddingRight(),
                            UIUtils.convertDPtoPX(8,exhbitorSearchTextView.getContext()));
                } else {
                    sessionSearchTextView.setPadding(sessionSearchTextView.getPaddingLeft(),
                            sessionSearchTextView.getPaddingTop(),
                            sessionSearchTextView.getPaddingRight(),
                            UIUtils.convertDPtoPX(8,sessionSearchTextView.getContext()));
                }

            }

        }
    }

    interface OnMapLocationClickListener {
        void onLocationClicked(LocationViewModel locationViewModel);
    }


}
