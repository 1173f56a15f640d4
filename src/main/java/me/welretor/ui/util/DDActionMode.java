package me.welretor.ui.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import me.welretor.WelreTorApplication;

/**
 * Action-mode callback for a TextView that does select-all, copy and paste itself through the
 * system clipboard and closes the mode after each one.
 */
public class DDActionMode implements ActionMode.Callback {

    TextView mTextView;
    ClipboardManager clipboard;

    public DDActionMode(TextView textView) {
        mTextView = textView;
        clipboard = (ClipboardManager) WelreTorApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    // Called when the action mode is created; startActionMode() was called
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    // Called each time the action mode is shown. Always called after onCreateActionMode, but
    // may be called multiple times if the mode is invalidated.
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true; // Return false if nothing is done
    }

    @Override
    // Called when the user selects a contextual menu item
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        ClipData clip;
        CharSequence pasteData;
        boolean isHandled = true;
        switch (item.getItemId()) {
            // Select-all does not select anything. It copies the whole text to the clipboard.
            case android.R.id.selectAll:
                mode.finish(); // Action picked, so close the CAB
                pasteData = mTextView.getText();
                clip = ClipData.newPlainText("simple text", pasteData);
                clipboard.setPrimaryClip(clip);
                break;
            case android.R.id.copy:
                int min = 0;
                int max = mTextView.getText().length();
                // The selection is used only while the view has focus; otherwise the full text is
                // copied. Min and max handle a backwards selection, and negative offsets are
                // clamped to 0. For example, start 8 and end 3 copy characters 3 to 8.
                if (mTextView.isFocused()) {
                    final int selStart = mTextView.getSelectionStart();
                    final int selEnd = mTextView.getSelectionEnd();
                    min = Math.max(0, Math.min(selStart, selEnd));
                    max = Math.max(0, Math.max(selStart, selEnd));
                }
                mode.finish(); // Action picked, so close the CAB
                pasteData = mTextView.getText().subSequence(min, max);
                clip = ClipData.newPlainText("simple text", pasteData);
                clipboard.setPrimaryClip(clip);
                break;
            case android.R.id.paste:
                mode.finish(); // Action picked, so close the CAB
                // Paste replaces the whole text with the first clip item, not just the selection.
                ClipData.Item item1 = clipboard.getPrimaryClip().getItemAt(0);
                pasteData = item1.getText();
                mTextView.setText(pasteData);
                break;
            default:
                // Returning false leaves any other menu item to the system.
                isHandled = false;
                break;
        }
        return isHandled;
    }

    @Override
    // Called when the user exits the action mode
    public void onDestroyActionMode(ActionMode mode) {
    }
}
