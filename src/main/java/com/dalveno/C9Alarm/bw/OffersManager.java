/*
 * Static entry points for the points feature and the wall screen. Point queries and changes go to
 * the PointsManager singleton once the context passes a null check, and the credentials go to
 * AppConfig. showOffers starts OffersActivity with the wall URL and a full-screen flag copied from
 * the caller's window.
 */
package com.dalveno.C9Alarm.bw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.dalveno.C9Alarm.bw.common.AppLogger;

public final class OffersManager {

	protected static String appChannel;
	/**
	 * 获取应用赚取的积分货币名称
	 * 
	 * @param context
	 *            Context
	 * @return 积分名称
	 */
	public static String getCurrencyName(Context context) {
		// A null context is logged and yields a neutral result: "" here, 0 from getPoints and
		// false from addPoints and subPoints.
		if (!checkContext(context))
			return "";

		return PointsManager.getInstance().getCurrencyName(context);
	}


	/**
	 * 获取已经赚取的的积分数量
	 * 
	 * @param context
	 *            Context
	 * @return 积分数量
	 */
	public static int getPoints(Context context) {
		if (!checkContext(context))
			return 0;

		return PointsManager.getInstance().getPoints(context);
	}

	/**
	 * 积分增加
	 * 
	 * @param context
	 *            Context
	 * @param points
	 *            增加的积分数
	 * @return true -积分兑换成功； false-积分兑换请求失败
	 */
	public static boolean addPoints(Context context, int points) {
		if (!checkContext(context))
			return false;

		return PointsManager.getInstance().addPoints(context, points);
	}

	public static boolean subPoints(Context context, int points) {
		if (!checkContext(context))
			return false;

		return PointsManager.getInstance().subPoints(context, points);
	}

	/**
	 * 监听积分改变事件
	 * 
	 * @param listener
	 *            监听器
	 */
	public static void setPointsChangeListener(PointsChangeListener listener) {
		// A null listener is ignored, so an existing listener cannot be cleared through this
		// method.
		if (listener != null) {
			PointsManager.getInstance().setPointsChangeListener(listener);
		}
	}

	/**
	 * 设置百度联盟的app sid
	 * 
	 * @param sid
	 *            app sid
	 */
	public static void setAppSid(String sid) {
		AppConfig.setAppSid(sid);
	}


	/**
	 * 设置百度联盟的app sec
	 * 
	 * @param sec
	 *            app sec
	 */
	public static void setAppSec(String sec) {
		AppConfig.setAppSec(sec);
	}

	private static boolean checkContext(Context context) {
		if (null == context) {
			AppLogger.error("百度积分墙提示：Context can't be null");
			return false;
		}

		return true;
	}

	
	/**
	 * 展示积分墙
	 * 
	 * @param context
	 *            Context
	 */
	public static void showOffers(Context context) {
		if (!checkContext(context))
			return;

		AppConfig.loadConfig(context);
		// loadConfig runs first so the getters see the loaded values. A null or "error" value for
		// either credential blocks the launch.
		if (AppConfig.getAppSid(context) == null
				|| AppConfig.getAppSid(context).equals("error")
				|| AppConfig.getAppSec(context) == null
				|| AppConfig.getAppSec(context).equals("error")) {
			AppLogger.error("打开失败，请先配置appId与appSec||Open Failed, You need to config appId and appSec");
			return;
		}

		try {

			Intent intent = new Intent();
			intent.setClass(context, OffersActivity.class);
			// 如果是全屏，我们跟着全屏
			int nFlags = 0;
			// A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
			// nFlags then stays 0, so the extra becomes "false".
			if (context instanceof Activity) {
				nFlags = ( (Activity) context).getWindow().getAttributes().flags;
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// Example: a caller window whose flags include FLAG_FULLSCREEN (0x400) passes "true",
			// and OffersActivity then sets the same flag on its own window.
			if ((nFlags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
					!= WindowManager.LayoutParams.FLAG_FULLSCREEN) {
				intent.putExtra("isFullScreen", "false");
			} else {
				intent.putExtra("isFullScreen", "true");
			}

			intent.putExtra(
					"curl",
					"https://mobads.baidu.com/wall/wall.htm"
					);
			
			context.startActivity(intent);
		} catch (Exception e) {
			// Launch failures are logged, not thrown to the caller.
			AppLogger.error(e);
		}

	}

}
