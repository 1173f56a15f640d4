/*
 * Builds a dialog with a number-only text field: the positive button passes the entered integer to
 * ServerApi.getSimulateError, and the negative button cancels.
 */
package me.welretor.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import me.welretor.R;
import me.welretor.api.ServerApi;

public class EnterRequestErrorDialog extends AlertDialog.Builder {

	public EnterRequestErrorDialog(Context context) {
		super(context);
		setTitle(me.welretor.R.string.enter_network_error_code);
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		setView(input);	
		
		setPositiveButton(me.welretor.R.string.enter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Integer.valueOf throws NumberFormatException for empty text or a value
					// beyond int range such as 9999999999, and the catch drops it, so the dialog
					// just closes with nothing sent.
					ServerApi.getSimulateError(Integer.valueOf(input.getText().toString()));
				} catch (NumberFormatException e) {
					// empty or out-of-range code: nothing to simulate
				}
			}
		});
		
		setNegativeButton(me.welretor.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
	}



}
