package com.evvolia.constants;

public class Constants {
	// 인앱 상품 ID (게임의 충전 인덱스 순서)
	public static final String[] GOOGLE_CHARGE_CODE = {
		"chess_charge_1",
		"chess_charge_2",
		"chess_charge_3",
	};
}
