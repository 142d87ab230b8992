package com.evvolia.util;

import android.app.Activity;

public class MoreManager {
	public Activity mAct;
	public String mPlatform;
	public String mImageType;
	public int mType;

	// 다른 게임 보기(more games)에 쓰는 값을 보관한다
	public void init(Activity act, String platform, String imageType, int type) {
		mAct = act;
		mPlatform = platform;
		mImageType = imageType;
		mType = type;
	}
}
