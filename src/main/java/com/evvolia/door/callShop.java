/*
 * Builds ACTION_VIEW intents for store search and product pages by appending the query or product
 * id to a fixed URI prefix, with no encoding. Only shopHomepageGoogle checks that an installed app
 * can open its intent.
 */
package com.evvolia.door;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class callShop {
	// 개발사 페이지 (구글 플레이)
	public static Intent shopHomepageGoogle(Context context) {
		Intent it = shopSearchGoogle("pub:Evvolia");
		// Returns null when no activity resolves the intent, so callers must check for null before
		// starting it.
		return it.resolveActivity(context.getPackageManager()) != null ? it : null;
	}

	public static Intent shopSearchGoogle(String query) {
		return view("market://search?q=" + query);
	}

	public static Intent shopProductGoogle(String pid) {
		return view("market://details?id=" + pid);
	}

	public static Intent shopSearchSK(String query) {
		return view("tstore://SEARCH/" + query);
	}

	public static Intent shopProductSK(String pid) {
		return view("tstore://PRODUCT_VIEW/" + pid + "/0");
	}

	public static Intent shopSearchKT(String query) {
		return view("ollehmarket://search?keyword=" + query);
	}

	public static Intent shopProductKT(String pid) {
		return view("ollehmarket://detail?appId=" + pid);
	}

	public static Intent shopSearchLG(Context context, String query) {
		return view("ozstore://search?keyword=" + query);
	}

	public static Intent shopProductLG(Context context, String pid) {
		return view("ozstore://detail?pid=" + pid);
	}

	private static Intent view(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}
}
