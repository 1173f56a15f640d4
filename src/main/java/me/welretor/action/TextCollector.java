package me.welretor.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Asks the user for a text in a dialog; the entered text goes to {@link #onTextCollected(String)},
 * which subclasses override to use it.
 */
public class TextCollector {

    /**
     * Given in dp and converted for the screen's density. The top gets half of it, the bottom
     * none.
     */
    private static final int PADDING_DP = 20;

    private final Context mContext;

    public TextCollector(Context context) {
        mContext = context;
    }

    /**
     * Shows the dialog with the title and the two buttons; the positive button hands on a non-blank text.
     */
    public void show(int title, int positiveButton, int negativeButton) {
        final EditText editText = new EditText(mContext);
        // Multi-line text with the first letter of each sentence capitalised.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setMinLines(3);

        FrameLayout container = new FrameLayout(mContext);
        int padding = UIUtils.convertDPtoPX(PADDING_DP, mContext);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(editText);

        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setView(container)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed. A blank text closes the dialog without calling
                        // onTextCollected.
                        String text = editText.getText().toString().trim();
                        // The keyboard is forced open with the dialog, so both buttons close it by
                        // hand.
                        UIUtils.hideKeyboard(editText);
                        if (StringUtils.isNotBlank(text)) {
                            onTextCollected(text);
                        }
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UIUtils.hideKeyboard(editText);
                        dialog.cancel();
                    }
                })
                .create();
        if (dialog.getWindow() != null) {
            // open the keyboard with the dialog
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
    }

    /** Called with the text the user entered. */
    protected void onTextCollected(String text) {
    }
}
