/*
 * Feeds a RecyclerView with targeted offer cards. setData stores both the list and the context
 * that onCreateViewHolder inflates cards with. Holders are created only once getItemCount is above
 * zero, which takes a non-null list from setData. Each bind wraps the view model in a new
 * TargetedOffer and tags the card with the list's tracking view name.
 */
package me.welretor.ui.targetedoffers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.welretor.R;
import me.welretor.model.TargetedOffer;
import me.welretor.ui.cards.TargetedOfferCard;

/**
 * Displays a list of targeted offers to the user.
 */
public class TargetedOfferListAdapter extends RecyclerView.Adapter<TargetedOfferListAdapter.ViewHolder> {

    private Context mContext;
    private List<TargetedOfferViewModel> mTargetedOfferViewModel;

    /**
     * Sets the data to be displayed by the adapter.
     *
     * @param context The context from which this is being called.
     * @param targetedOfferViewModels The targetedOfferViewModels to be displayed.
     */
    public void setData(Context context, List<TargetedOfferViewModel> targetedOfferViewModels) {
        this.mContext = context;
        this.mTargetedOfferViewModel = targetedOfferViewModels;
        // A null list skips the notify. getItemCount then reports 0, and onBindViewHolder binds
        // nothing.
        if (mTargetedOfferViewModel != null) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Returns the stored list reference itself. The fragment's scroll listener reads offer ids
     * from it by position.
     */
    public List<TargetedOfferViewModel> getTargetedOfferViewModelList() {
        return mTargetedOfferViewModel;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate your layout and pass it to ViewHolder
        View inflatedView = LayoutInflater.from(this.mContext).inflate(R.layout.targeted_offer_card, parent, false);
        ViewHolder vh = new ViewHolder(inflatedView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry is skipped, and the card is left unchanged.
        if(mTargetedOfferViewModel != null && mTargetedOfferViewModel.get(position) != null) {
            TargetedOffer offer = new TargetedOffer(mTargetedOfferViewModel.get(position));
            holder.mTargetedOfferCard.setTrackerViewSet("targetedOffersList");
            holder.mTargetedOfferCard.setData(offer);
        }
    }

    @Override
    public int getItemCount() {
        return mTargetedOfferViewModel == null ? 0 : mTargetedOfferViewModel.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TargetedOfferCard mTargetedOfferCard;
        public ViewHolder(View view) {
            super(view);
            this.mTargetedOfferCard = (TargetedOfferCard) view.findViewById(R.id.targeted_offer_card);
            // Styling is applied once per holder rather than on each bind, so recycled holders
            // keep it.
            this.mTargetedOfferCard.setCardElevation(2);
            this.mTargetedOfferCard.setRadius(2);
            this.mTargetedOfferCard.setContentPadding(8, 8, 8, 8);
            this.mTargetedOfferCard.setUseCompatPadding(true);
        }
    }
}
