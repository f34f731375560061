/*
 * Reports the device's current connection state and lets callers watch connectivity broadcasts.
 * Most queries read a ConnectivityManager that is fetched once, when the class loads.
 * getNetworkType takes the active network and passes its type and the telephony subtype through
 * getMobileNetworkType, which gives "WIFI", "3G" or "2G"; a missing or unconnected network gives
 * "None". registerNetworkChangeReceiver builds a NetworkChangeReceiver, registers it and records
 * the registration time in registerTimeMap. The receiver reads that time to drop the broadcast
 * that comes right after registration, then classifies the network with isNetworkAvailable,
 * isMobileNetworkActive and isWifiActive. Receivers from register should go back through
 * unregisterNetworkChangeReceiver so their map entry is removed.
 */
package com.syvetix.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.syvetix.app.global.BaseApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc: 网络工具类
 */
public class NetworkUtil {

	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final String Network_WIFI = "WIFI";
	public static final String Network_3G	= "3G";
	public static final String Network_2G	= "2G";
	public static final String INVALID_ACCESS_POINT = "None";

	public static int TYPE_UNKNOWN = 0x01;
	public static int TYPE_MOBILE = 0x02;
	public static int TYPE_WIFI = 0x03;

	public static int STATUS_CONNECTED = 0x01;
	public static int STATUS_DISCONNECTED = 0x02;

	/**
	 * The initializer calls BaseApplication.getContext() when NetworkUtil is first touched, so the
	 * application context must already be set by then.
	 */
	private static ConnectivityManager mConnectivityManager = (ConnectivityManager)BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	/**
	 * One entry per receiver, added on register and removed when a broadcast arrives within
	 * 1000 ms of that register time, or when the receiver is unregistered.
	 */
	private static Map<BroadcastReceiver, Long> registerTimeMap = new HashMap<>();

	public static String getAccessPoint()
	{
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		String accessPoint = INVALID_ACCESS_POINT;

		// Only a CONNECTED active network replaces the default; no active network, or one that is
		// connecting, returns "None".
		if (info != null && (info.getState() == NetworkInfo.State.CONNECTED)) {
			// 取无线网络的名称
			accessPoint = info.getTypeName();
			// A type name of "wifi" in any letter case is returned as is. For others, non-empty
			// extra info wins: for example, "MOBILE" with extra info "internet" gives "internet",
			// while empty or null extra info leaves "MOBILE".
			if (accessPoint != null && !accessPoint.equalsIgnoreCase("WIFI")) {
				// 取移动网络的接入点名称
				String mobiName = info.getExtraInfo();
				if (mobiName != null && !mobiName.equals(""))
					accessPoint = mobiName;
			}
		}
		return accessPoint;
	}

	//判断mobile网络是否可用
	public static boolean isMobileNetworkActive() {
		// Only the active network is checked, and availability rather than a CONNECTED state
		// decides the result.
		NetworkInfo activeNetInfo = mConnectivityManager.getActiveNetworkInfo();
		boolean isActive = false;
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			isActive = activeNetInfo.isAvailable();
		}
		return isActive;
	}

	public static boolean isWifiActive() {
		 boolean isActive = false;
		 try {
		     // Unlike the other queries, this one fetches its own ConnectivityManager and
		     // null-checks it, and any exception thrown along the way turns into false.
		     ConnectivityManager connManager = (ConnectivityManager)BaseApplication.getContext().getSystemService(
		                             Context.CONNECTIVITY_SERVICE);
		     NetworkInfo activeNetInfo = null;
		     if (connManager != null) {
		         activeNetInfo = connManager.getActiveNetworkInfo();
		     }

		     // An unavailable active network returns false before its type is even compared.
		     if (activeNetInfo == null || !activeNetInfo.isAvailable())
			     return false;

		     isActive = activeNetInfo != null
			                     && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
		 } catch (Exception e) {
		     isActive = false;
		 }
		 return isActive;
	 }

	/**
	 * True when any location provider is enabled, not only GPS. For example, a device with just
	 * the network provider enabled also returns true. The passive provider is always enabled and
	 * does not count.
	 */
	public static boolean isGpsEnabled()
	{
		LocationManager locationManager = (LocationManager) BaseApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
		List<String> accessibleProviders = locationManager.getProviders(true);
		accessibleProviders.remove(LocationManager.PASSIVE_PROVIDER);
		return accessibleProviders != null && accessibleProviders.size() > 0;
	}

	public static boolean is3G() {
		// This is also true on LTE, because getMobileNetworkType groups LTE with the 3G subtypes.
		return Network_3G.equals(getNetworkType());
	}

	public static boolean isNetworkAvailable() {
		// Every network is scanned, not just the active one, so any single CONNECTED entry is
		// enough to return true.
		NetworkInfo[] info = mConnectivityManager.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获得网络的类型。若返回为"None"表示网络不通
	 * 
	 * @return 返回网络类型
	 */
	public static String getNetworkType() {
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		String mobileType = INVALID_ACCESS_POINT;
		if (info!=null&&info.getState() == NetworkInfo.State.CONNECTED) {
			int netType = info.getType();
			TelephonyManager mTelephonyManager = (TelephonyManager) BaseApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			// The subtype comes from TelephonyManager, not from the NetworkInfo, so it is read on
			// Wi-Fi too but ignored by the mapping.
			int netSubType = mTelephonyManager.getNetworkType();
			mobileType = getMobileNetworkType(netType, netSubType);
		}
		return mobileType;
	}

	private static String getMobileNetworkType(int type, int subType) {
		// The 2G default also covers any type other than WIFI or MOBILE, such as ethernet.
		String mobileType = Network_2G;
		if (type == ConnectivityManager.TYPE_WIFI) {
			mobileType = Network_WIFI;
		} else if (type == ConnectivityManager.TYPE_MOBILE) {
			switch (subType) {
				/**
				 * GPRS(General Packet Radio Services)是通用分组无线业务的英文简称，
				 * 是GSM移动电话用户可以使用的一种移动数据业务，
				 * GPRS是以分组的形式传送数据的，因此数据传输速率比GSM（GSM支持9.6Kbps速率）高，最高理论传输速率可达171.2Kbps
				 */
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:// 2.75g的GPRS
					mobileType = Network_2G;
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_LTE:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:// 3g
					mobileType = Network_3G;
					break;
				// Subtypes not listed above, for example NETWORK_TYPE_UMTS or an unknown one,
				// report 2G.
				default:
					mobileType = Network_2G;
			}
		}
		return mobileType;
	}

	/**
	 * 注册网络变化广播
	 */
	public static BroadcastReceiver registerNetworkChangeReceiver(Context context, OnNetworkChangeListener listener) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE_ACTION);
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver(listener);
		context.registerReceiver(networkReceiver, filter);
		// The time is taken after registerReceiver returns and is the reference point for the 1000
		// ms filter in onReceive.
		long registerTime = System.currentTimeMillis();
		// The map keeps a strong reference to the receiver until the entry is removed.
		registerTimeMap.put(networkReceiver, registerTime);
		return networkReceiver;
	}

	/**
	 * 取消网络变化广播的注册
	 *
	 * @param context
	 * @param networkReceiver
	 */
	public static void unregisterNetworkChangeReceiver(Context context, BroadcastReceiver networkReceiver) {
		// Only null is guarded. This receiver's entry in registerTimeMap goes with it.
		if (networkReceiver != null) {
			context.unregisterReceiver(networkReceiver);
			registerTimeMap.remove(networkReceiver);
		}
	}


	private static class NetworkChangeReceiver extends BroadcastReceiver {

		private final OnNetworkChangeListener mListener;

		public NetworkChangeReceiver(OnNetworkChangeListener l) {
			mListener = l;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
				// 因为onReceive()总是会在registerReceiver() 后执行一次，这里过滤掉重复回调
				Long registerTime = registerTimeMap.get(this);
				if (registerTime != null) {
					// Worked example: registered at t=5000 and a broadcast at 5400 gives 400 <
					// 1000, so it is dropped and the entry removed. If the first broadcast comes
					// at 6200 instead, the 1200 ms gap lets it through and the entry stays until
					// unregister.
					if (System.currentTimeMillis() - registerTime < 1000) {
						registerTimeMap.remove(this);
						return; // 过滤掉register后的这次回调
					}
				}

				if (mListener != null) {
					// Order matters: no network is reported first, then mobile, then Wi-Fi. If a
					// network is connected but the active one is neither mobile nor Wi-Fi, the
					// listener gets no call.
					if (!isNetworkAvailable()) {
						mListener.onChange(OnNetworkChangeListener.TYPE_NO_NETWORK);
					} else if (isMobileNetworkActive()) {
						mListener.onChange(OnNetworkChangeListener.TYPE_MOBILE);
					} else if (isWifiActive()) {
						mListener.onChange(OnNetworkChangeListener.TYPE_WIFI);
					}
				}
			}
		}
	}

	/**
	 * These codes (0, 1, 2) are separate from NetworkUtil.TYPE_MOBILE and TYPE_WIFI, which carry
	 * different numbers.
	 */
	public interface OnNetworkChangeListener {
		int TYPE_MOBILE = 0; // 网络状态改变为手机网络
		int TYPE_WIFI = 1; // 网络状态改变为WIFI
		int TYPE_NO_NETWORK = 2; // 网络连接状态改变为无网络

		/**
		 * 网络状态发生变化，这里没有通知到网络连接状态没有变化的情况
		 *
		 * @param networkType see {@#TYPE_MOBILE},{@#TYPE_WIFI},{@#TYPE_NO_NETWORK}
		 */
		void onChange(int networkType);
	}

}
