/*
 * Shows a terms dialog that cannot be dismissed except by its one button, and records acceptance
 * in private preferences so later init calls return at once.
 */
package com.evvolia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class AgreeManager {
	private static final String PREF_AGREE = "agree_terms";

	// 이용약관 동의를 한 번만 묻는다
	public void init(Activity act) {
		final SharedPreferences settings = act.getSharedPreferences(PREF_AGREE, Context.MODE_PRIVATE);
		if (settings.getBoolean(PREF_AGREE, false))
			return;
		new AlertDialog.Builder(act)
			.setTitle("이용약관")
			.setMessage("게임을 이용하려면 이용약관에 동의해 주세요.")
			.setCancelable(false)
			.setPositiveButton("동의", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// commit writes synchronously, and this button is the only place the flag is
					// set.
					settings.edit().putBoolean(PREF_AGREE, true).commit();
				}
			})
			.show();
	}
}
