/*
 * Wraps one shared location client that makes single location requests with address lookup and
 * reports each result to at most one registered listener. The constructor installs a callback that
 * clears the busy flag and sends error code 0 to the success method and any other code to the
 * failure method. startLocate applies the options and starts only when no request is in flight,
 * and stopLocate cancels the request and drops the listener. Set the listener before starting,
 * because a result that arrives with no listener is discarded.
 */
package com.dorvilia.android.manager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dorvilia.android.utils.MyApplication;

public class MapManager {
	private static MapManager mapManager;

	private MapManager() {
		locationClient = new AMapLocationClient(
				MyApplication.getContextObject());
		locationClient.setLocationListener(new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				// The flag is cleared before the listener runs, so a listener can call startLocate
				// again from inside its own callback.
				isLocating = false;
				if (aMapLocation.getErrorCode() == 0) {
					if (onLocationResultListener != null) {
						onLocationResultListener.OnLocatedSuccess(aMapLocation);
					}
				} else {
					if (onLocationResultListener != null) {
						onLocationResultListener.OnLocatedFail();
					}
				}

			}
		});

		initOption();
	}

	public static MapManager getInstance() {
		if (mapManager == null) {
			mapManager = new MapManager();
		}
		return mapManager;
	}

	private void initOption() {
		locationOption = new AMapLocationClientOption();
		locationOption.setNeedAddress(true);
		locationOption.setGpsFirst(false);
		// 单次定位
		locationOption.setOnceLocation(true);
	}

	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	
	/**
	 * Blocks overlapping requests in startLocate; it is reset by the callback or by stopLocate.
	 */
	boolean isLocating=false;

	OnLocationResultListener onLocationResultListener;

	public void startLocate() {
		if (!isLocating) {
			locationClient.setLocationOption(locationOption);
			locationClient.startLocation();
			isLocating=true;
		}
	}

	public void stopLocate() {
		if (locationClient != null) {
			locationClient.stopLocation();
			isLocating=false;
		}
		onLocationResultListener = null;
	}

	public void setOnLocationResultListener(
			OnLocationResultListener onLocationResultListener) {
		this.onLocationResultListener = onLocationResultListener;
	}

	public interface OnLocationResultListener {
		public void OnLocatedSuccess(AMapLocation aMapLocation);

		public void OnLocatedFail();
	}

}
