package body.application.tvonline;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Plain message dialogs, and the long-press help that shows the text of a view's content
 * description key.
 */
class MessageDialog {
	static final View.OnLongClickListener longClickListener = MessageDialog::showHelp;

	static void showMessage(Context context, String text) {
		new AlertDialog.Builder(context)
				.setMessage(text)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	private static boolean showHelp(View view) {
		CharSequence key = view.getContentDescription();
		String text = key == null ? null : AppInfo.getInfoText(key.toString(), view.getContext());
		if (text == null) return false;
		showMessage(view.getContext(), text);
		return true;
	}
}
