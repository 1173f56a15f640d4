package me.welretor.ui.agenda;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The rows of My agenda when some of its sessions have micro-sessions: day headers, the user's meetings as simple
 * rows, sessions with micro-sessions as nested cards and the others as simple rows.
 */
public class MyAgendaAdapter extends NestedAgendaAdapter {

    private final boolean mShowAddToMyAgendaButton;

    public MyAgendaAdapter(Context context, Drawable bookmarkDrawable, boolean hasMicroSessions, boolean showAddToMyAgendaButton) {
        super(context, bookmarkDrawable, hasMicroSessions, false);
        mShowAddToMyAgendaButton = showAddToMyAgendaButton;
    }

    @Override
    public int getItemViewType(int position) {
        AgendaViewModel agendaViewModel = mAgendaViewModels.get(position);
        if (agendaViewModel.type == AgendaViewModel.DATE_TYPE) {
            return DATE_ITEM;
        }
        // Meetings have no item, so they are never nested.
        if (agendaViewModel.item == null) {
            // a meeting
            return SIMPLE_AGENDA;
        }
        // A session is shown nested only when the adapter was built with micro-sessions and the
        // row has at least one.
        return mHasMicroSessions && agendaViewModel.microSessionsCount > 0 ? NESTED_AGENDA : SIMPLE_AGENDA;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The button is hidden after the base class binds, so its setup of the button cannot show
        // it again in a recycled row.
        super.onBindViewHolder(holder, position);
        if (!mShowAddToMyAgendaButton && holder.bookmarkButton != null) {
            holder.bookmarkButton.setVisibility(View.GONE);
        }
    }
}
