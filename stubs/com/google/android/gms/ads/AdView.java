// Stand-in for AdMob's banner view: loads nothing and records what is asked of it in asked.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AdView extends View {
	public final List<String> asked = new ArrayList<String>();
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * The size is ignored, unlike AdMob.
	 */
	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void loadAd(AdRequest request) {
		asked.add("load");
	}

	public void resume() {
		asked.add("resume");
	}

	public void pause() {
		asked.add("pause");
	}

	public void destroy() {
		asked.add("destroy");
	}
}
