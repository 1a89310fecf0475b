/*
 * Keeps a static stack of weak references to the app's open activities, and groups the app-wide
 * login, logout and exit sequences. BaseActivity's lifecycle drives it: activities register
 * through addActivity and leave through finishActivity(Activity), while finishAllActivity closes
 * every live entry and empties the stack. The static helpers reset the shared login state in
 * ClientApplication and call the push, chat and SIP services in a fixed order, so the user id must
 * be read before the login info is cleared.
 */
package com.mellalix.didi.client.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.TabHome;
import com.mellalix.didi.client.common.Ejectwindow;
import com.mellalix.didi.client.jpush.JpushService;
import com.mellalix.didi.client.login.Login;
import com.mellalix.didi.client.login.LoginUserInfoBean;
import com.mellalix.didi.client.service.SipCoreService;
import com.mellalix.didi.client.xmpp.OnlineOrOfflineManager;
import com.mellalix.xmpp.core.XmppLogin;
import com.mellalix.xmpp.core.manager.LoginManager;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {
	public static final String TAG = "AppManager";
	/**
	 * Weak references let finished activities be garbage collected while still listed, so every
	 * reader checks get() for null before use.
	 */
	private static Stack<WeakReference<Activity>> activityStack;// activity栈
	private static AppManager instance;
	/**
	 * Holds whichever entry a method last touched; addActivity, currentActivity, finishActivity()
	 * and finishAllActivity all overwrite it.
	 */
	private WeakReference<Activity> curractivity = null;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		// The single instance is created lazily on the first call, and the stack is created with
		// it, so any caller reaching the instance methods through here finds a stack.
		if (instance == null) {
			instance = new AppManager();
			activityStack = new Stack<WeakReference<Activity>>();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		if (activityStack == null) {
			// 避免出现空指针异常
			activityStack = new Stack<WeakReference<Activity>>();
		}
		curractivity = new WeakReference<Activity>(activity);
		activityStack.add(curractivity);
	}

	/**
	 * 获取当前Activity（堆栈中最后一个压入的）
	 * 
	 * @return
	 */
	public Activity currentActivity() {
		Activity activity = null;
		// An empty stack yields null, as does a top entry whose activity was already collected.
		if (activityStack.size() > 0) {
			curractivity = activityStack.lastElement();
			activity = curractivity.get();
		}
		return activity;
	}

	/**
	 * 判断同类的Activity是否已在堆栈中
	 * 
	 * @param activity
	 * @return
	 */
	public boolean isExists(Activity activity) {
		// Matches by fully qualified class name, so a second instance of an already listed class
		// counts as existing.
		String clsname = activity.getComponentName().getClassName();
		boolean flag = false;
		if (activityStack.size() > 0) {
			for (WeakReference<Activity> tmp : activityStack) {
				if (tmp.get() != null && tmp.get().getComponentName()
						.getClassName().equals(clsname)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 结束当前Activity（堆栈中最后一个压入的）
	 */
	public void finishActivity() {
		// Needs a non-empty stack, because lastElement throws on an empty one; the entry is
		// finished but stays in the stack.
		curractivity = activityStack.lastElement();
		if (curractivity.get() != null) {
			curractivity.get().finish();
		}
	}

	/**
	 * @Title: finishActivity
	 * @Description: 将与传入的Activity同类的Activity移出堆栈
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
			while (iterator.hasNext()) {
				WeakReference<Activity> tmp = iterator.next();
				// Matching uses simple class names and stops at the first hit, so at most one
				// entry is removed; the activity itself is not finished here.
				if (tmp.get() != null
						&& activity.getClass().getSimpleName()
								.equals(tmp.get().getClass().getSimpleName())) {
					iterator.remove();
					break;
				}
			}
		}
	}

	/**
	 * 将指定类的Activity移出堆栈
	 */
	public void finishActivity(Class<?> cls) {
		for (WeakReference<Activity> tmp : activityStack) {
			// Requires the exact class; the break matters because the delegated call removes from
			// activityStack while this for-each is iterating over it.
			if (tmp.get() != null && tmp.get().getClass().equals(cls)) {
				finishActivity(tmp.get());
				break;
			}
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		// finish() leaves the entries in place, and the clear() afterwards drops every reference,
		// whether live or collected.
		for (int i = 0, size = activityStack.size(); i < size; i++) {
			if (null != activityStack.get(i)) {
				curractivity = activityStack.get(i);
				if (curractivity.get() != null) {
					curractivity.get().finish();
				}
			}
		}
		activityStack.clear();
	}

	/**
	 * 获取栈中的activity数量，栈未初始化时返回-1
	 * 
	 * @return
	 */
	public int getCurrentStackSize() {
		return activityStack != null ? activityStack.size() : -1;
	}

	/**
	 * 退出应用程序
	 */
	public static void AppExit(Context context) {
		JpushService.removeJpushServiceUser(ClientApplication
				.getApplication());
		AppManager.getAppManager().finishAllActivity();
		System.exit(0);
	}

	/**
	 * @Title: AppLogin
	 * @Description: 应用登入接口
	 */
	public static void AppLogin(final Context context, final String mid) {
		// A null mid skips push, chat and SIP login. The account name for push and chat is mid + "_1_dd".
		if (mid != null) {
			// SIP login runs on the calling thread, before the push and chat work is handed to the
			// background thread.
			LoginUserInfoBean info = ClientApplication.getApplication().getLoginInfo();
			if (info != null && !TextUtils.isEmpty(info.getSipuser())) {
				Login.sipLogin(info);
			}
			Thread loginThread = new Thread() {
				@Override
				public void run() {
					if (JPushInterface.isPushStopped(context)) {
						// 推送恢复
						if (!ClientApplication.getApplication().isCloseReceiveSystemMsg()) {
							JpushService.resumeJpushService(ClientApplication
									.getApplication());
						}
						JpushService.setJpushServiceUser(ClientApplication
								.getApplication(), mid + "_1_dd", "android");
						try {
							// The one-second pause after push re-registration delays chat login;
							// when push was already running, chat login starts at once.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// 登录聊天
					if (!LoginManager.getInstance().isIslogin()) {
						XmppLogin.login(ClientApplication.getApplication(),
								mid + "_1_dd", "android", "android");
					}
				}
			};
			loginThread.start();
		}

	}

	/**
	 * @Description: 应用登出的接口，同时进行以下操作
	 *               1、对于百度定位的服务进行停止（需要的话）
	 *               2、发送离线状态并注销聊天登录
	 *               3、清空登录信息、头像及推送用户
	 *               4、跳转到首页及登录页面
	 */
	public static void AppLoginOut(Context context) {
		if (ClientApplication.getApplication().mLocationClient != null) {
			ClientApplication.getApplication().mLocationClient.stop();
		}
		// Requires login info to be present; the user id is read first because setLoginInfo(null)
		// below discards it.
		String userid = ClientApplication.getApplication().getLoginInfo()
				.getUserid();
		// The offline status goes out while the chat connection is still up, before cancel tears
		// it down.
		OnlineOrOfflineManager.sendOfflineIQ("2");
		XmppLogin.cancel(ClientApplication.getApplication(), userid);
		ClientApplication.getApplication().setLoginInfo(null);
		ClientApplication.getApplication().setUserAvator(null);
		JpushService.removeJpushServiceUser(ClientApplication
				.getApplication());
		SipCoreService.unregister();
		new Thread(new Runnable() {
			@Override
			public void run() {
				getAppManager().finishAllActivity();
			}
		});
		// Home opens on tab index 0, and Login is then started on top of it.
		Intent i = new Intent(context, TabHome.class);
		i.putExtra("jump_index", 0);
		context.startActivity(i);
		context.startActivity(new Intent(context, Login.class));
	}

	/**
	 * @Description: 登录冲突时的登出接口，同时进行以下操作
	 *               1、对于百度定位的服务进行停止（需要的话）
	 *               2、清空登录信息、头像及推送用户，注销聊天登录
	 *               3、跳转到首页及登录页面
	 */
	public static void AppConfictLoginOut(Context context) {
		// Same teardown as AppLoginOut, except that no offline status is sent and chat is
		// cancelled after the login info is cleared, using the id saved beforehand.
		if (ClientApplication.getApplication().mLocationClient != null) {
			ClientApplication.getApplication().mLocationClient.stop();
		}
		String userid = ClientApplication.getApplication().getLoginInfo()
				.getUserid();
		ClientApplication.getApplication().setLoginInfo(null);
		ClientApplication.getApplication().setUserAvator(null);
		JpushService.removeJpushServiceUser(ClientApplication
				.getApplication());
		SipCoreService.unregister();
		// 断线重连服务停止
		XmppLogin.cancel(ClientApplication.getApplication(), userid);
		new Thread(new Runnable() {
			@Override
			public void run() {
				getAppManager().finishAllActivity();
			}
		});
		Intent i = new Intent(context, TabHome.class);
		i.putExtra("jump_index", 0);
		context.startActivity(i);

		context.startActivity(new Intent(context, Login.class));
	}

	/**
	 * @Description: 应用退出的接口，但是没有activity
	 *               1、对于百度定位的服务进行停止（需要的话）
	 *               2、停止浮动框并清理缓存数据
	 */
	public static void AppExitNoActivity(Context context) {
		// Only stops services and clears cached data; the activity stack and the login state are
		// left as they are.
		if (ClientApplication.getApplication().mLocationClient != null) {
			ClientApplication.getApplication().mLocationClient.stop();
		}
		// 停止右下角浮动框
		Ejectwindow.stopshow(context);
		// 清理临时缓存
		ClientApplication.getApplication().cleanMerchantDetailBeanList();
		// 清理静态坐标json
		ClientApplication.getApplication().clearJSONData();
	}

}
