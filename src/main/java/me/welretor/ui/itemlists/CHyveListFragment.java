/*
 * Turns the item list into a picker: a tap returns the chosen item's id and name to the calling
 * activity as its result and closes it, instead of opening details. Sections are off and search is
 * always enabled.
 */
package me.welretor.ui.itemlists;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;

import me.welretor.model.Item;

public class CHyveListFragment extends BaseItemsListFragment {

	@Override
	public boolean isSectionEnabled(){
		return false;
	}

	@Override
	protected void startItemOnClickActivity(AbsListView l, View v, int position, long id) {
		Cursor c = (Cursor)getListAdapter().getItem(position);
		Item selectedItem = new Item();
		String selectedId = c.getString(1);
		String selectedName = c.getString(4);
		selectedItem.setId(selectedId);
		selectedItem.setName(selectedName);
		// Reuses the intent built from the fragment arguments, so its extras return along with
		// "item".
		Intent resultIntent = getIntent();
		resultIntent.putExtra("item", selectedItem );
		getActivity().setResult(Activity.RESULT_OK,resultIntent);
		getActivity().finish();
	}
	
	@Override
	public boolean isSearchEnabled() {
		return true;
	}
}
