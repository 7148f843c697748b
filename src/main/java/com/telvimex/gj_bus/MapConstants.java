package com.telvimex.gj_bus;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * 지도 관련 상수들 클래스
 *
 */
public final class MapConstants
{
	/*****************************************************************
	* 변수, 상수 선언
	*****************************************************************/
	
	//지도의 중심 좌표
	public static final LatLng cityCenter = new LatLng(35.1595454, 126.8526012);
	
	//지도의 영역
	public static final LatLngBounds cityBounds = new LatLngBounds(
			new LatLng(35.057066, 126.646389),		//남서쪽
			new LatLng(35.260003, 127.021985));		//북동쪽
}
