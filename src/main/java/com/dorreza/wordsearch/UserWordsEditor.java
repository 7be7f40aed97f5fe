package com.dorreza.wordsearch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

/**
 * The dialog of the user-made words screen (button 200): edits settings.userWords, the words
 * separated by spaces, and saves them with GameSettings.setUserWords on OK.
 */
public class UserWordsEditor {

	public static void show(final MenuScreen screen) {
		final Context context = new ContextThemeWrapper(screen.context, R.style.My_Theme_HoloDialog);
		final EditText input = new EditText(context);
		input.setText(screen.settings.userWords);
		input.setMinLines(3);

		new AlertDialog.Builder(context)
				.setTitle(R.string.menu_plaunew_words)
				.setView(input)
				.setPositiveButton(R.string.changelog_ok_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						screen.settings.setUserWords(screen.context, input.getText().toString().trim().replaceAll("\\s+", " "));
					}
				})
				.setNegativeButton(R.string.layout_usernewedit_butcancel, null)
				.show();
	}
}
