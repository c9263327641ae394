// Stand-in for the Baidu location SDK: reports the place the dailuobo.location.* system properties give.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start() 之后在主线程把位置交给已注册的监听；scanSpan 不小于 1000 时每隔 scanSpan 毫秒再报一次，直到 stop()。
 * 位置来自系统属性 dailuobo.location.lat / lng / city / citycode；lat 或 lng 未设置时报告无定位
 * (经纬度 4.9E-324)。
 */
public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = currentLocation();
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private static BDLocation currentLocation() {
		String lat = System.getProperty("dailuobo.location.lat");
		String lng = System.getProperty("dailuobo.location.lng");
		if (lat == null || lng == null) {
			return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null, null);
		}
		// Coordinates go out exactly as the properties give them, whatever coorType says, while
		// Baidu's client converts them to the requested system.
		return new BDLocation(Double.parseDouble(lat), Double.parseDouble(lng),
				System.getProperty("dailuobo.location.city"), System.getProperty("dailuobo.location.citycode"));
	}
}
