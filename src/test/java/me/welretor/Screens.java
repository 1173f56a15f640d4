package me.welretor;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import org.robolectric.util.ReflectionHelpers;

import me.welretor.activity.MainTabActivity;
import me.welretor.bottombar.ToolBar;
import me.welretor.stubs.server.ActivityHost;

import static org.junit.Assert.assertNotNull;

/** Steps on the app's screens the job tests share: a More-menu entry, a tap on what shows a text, a mention. */
public final class Screens {

    private Screens() {
    }

    /** Opens the More menu's entry of that title; returns the screen it opened. */
    public static Activity openMoreEntry(ActivityHost host, MainTabActivity main, String title) {
        ((ToolBar) main.findViewById(R.id.bottom_bar)).selectTabAtPosition(4);
        host.settle();
        RecyclerView menu = (RecyclerView) main.getCurrentFragment().getView();
        // The first and last adapter rows are never searched.
        for (int position = 1; position < menu.getAdapter().getItemCount() - 1; position++) {
            // findViewHolderForAdapterPosition finds only laid-out rows, so each row is scrolled
            // to and the layout settled first.
            menu.scrollToPosition(position);
            host.settle();
            View row = menu.findViewHolderForAdapterPosition(position).itemView;
            if (title.equals(((TextView) row.findViewById(R.id.menu_title)).getText().toString())) {
                row.findViewById(R.id.menu_section).performClick();
                return host.settle();
            }
        }
        throw new AssertionError("No More-menu entry " + title);
    }

    /**
     * Types the text, ending in an @ and the start of a name, into a post or comment box and taps the person in the
     * suggestions. The box drops them down itself in a shown window only; the host's windows are hidden (no animation
     * keeps it busy), so it is asked to, as it does on a device's screen.
     */
    public static void mention(ActivityHost host, MultiAutoCompleteTextView box, String typed, String name) {
        box.requestFocus();
        // The text goes in at the cursor, as typing would.
        box.getText().insert(box.getSelectionEnd(), typed);
        host.settle(); // the suggestions are looked up
        box.showDropDown();
        host.settle();
        // The suggestion list sits in the platform's private mPopup field, which is read here
        // through reflection.
        ListPopupWindow suggestions = ReflectionHelpers.getField(box, "mPopup");
        click(host, suggestions.getListView(), name);
    }

    /** Taps the visible view that shows the text: its list row, or the nearest clickable view around it; returns the top screen. */
    public static Activity click(ActivityHost host, View root, String text) {
        View view = find(root, text);
        assertNotNull(text + " not shown", view);
        // A list row has to be clicked through its AdapterView so that the list's item-click
        // listener runs. performClick on the row would not run it.
        while (!(view.getParent() instanceof AdapterView) && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            // The row's adapter id is passed on as the list itself would pass it.
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        return host.settle();
    }

    /** The visible TextView under the root that shows the text, or null. */
    public static View find(View view, String text) {
        // Hidden or gone subtrees are skipped whole. The match must equal the whole text, and the
        // first match in depth-first order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        View found = view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }
}
