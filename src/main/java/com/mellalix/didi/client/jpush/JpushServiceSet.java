/*
 * Holds one alias and an ordered tag set for a single Context, and forwards them and the
 * notification settings to JPushInterface. Each setter call sends its values to the push service
 * right away. Because tags accumulate in the instance, every later send carries all tags added so
 * far on that object. The static check tests a candidate alias or tag against an allowed-character
 * pattern before it is used.
 */
package com.mellalix.didi.client.jpush;

import android.app.Notification;
import android.content.Context;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.mellalix.didi.client.R;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>注释：JPUSHSERVER设置类 !
 */
public class JpushServiceSet {

	private Context mContext;
	private String alias = "";// 别名
	/**
	 * LinkedHashSet keeps tags in insertion order and drops duplicates, so adding the same tag
	 * twice still sends it once.
	 */
	private Set<String> tag;// 要设置的tag set
	
	public JpushServiceSet(Context mcontext) {
		mContext = mcontext;
		tag = new LinkedHashSet<String>();
	}

	// 设置在通知栏中显示多少条
	public void setLastNotifiNumber(int currentNotificationNumber) {
		JPushInterface.setLatestNotifactionNumber(mContext, currentNotificationNumber);
	}

	// 设置通知样式
	public void setStyleBasic() {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				mContext);
		builder.statusBarDrawable = R.drawable.ic_launcher;// 设置通知栏的图标
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
		builder.notificationDefaults = Notification.DEFAULT_SOUND;
		// Registers this builder under builder id 1; only notifications sent with that id use this
		// icon, auto-cancel and sound style.
		JPushInterface.setPushNotificationBuilder(1, builder);
	}
	// 设置别名和标签的
	public void setAliasAndTag(String alias, String tag) {
		this.alias = alias;
		// A null tag is skipped, so the send below still updates the alias with whatever tags were
		// added earlier.
		if(tag!=null)
		this.tag.add(tag);
		// Sends the accumulated set, not just the new tag: after calls with tags A and then B,
		// both A and B go out.
		JPushInterface.setAliasAndTags(mContext, this.alias, this.tag);
	}

	// 获取当前设置所需alias
	public String getAlias() {
		return alias;
	}

	// 获取当前设置所需的tag
	public Set<String> getTag() {
		return tag;
	}

	// 删除用户信息 既 tag和alias（用当前的alias和tag覆盖）
	public void removeTagAndAlias() {
		// Sends nothing new; it resends the current alias and tags, so it clears values only when
		// called on an instance that has not been given any.
		JPushInterface.setAliasAndTags(mContext, alias, tag);
	}

	// 设置推送时间
	public void setPushTime() {
		Set<Integer> days = new HashSet<Integer>();
		// Fills days 0 through 6 so that pushes are allowed on every day of the week.
		for (int i = 0; i < 7; i++) {
			days.add(i);
		}
		// Limits delivery to the hours 8 through 23 on those days.
		JPushInterface.setPushTime(mContext, days, 8, 23);
	}

	/**
	 * 判断下标签是否合法 返回true 合法 返回false 不合法 需要检测null 在输入tag之前
	 * */
	public static boolean isValidTagAndAlias(String s) {
		// 只允许汉字、数字、字母、下划线和减号
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
		// The {0,} quantifier accepts zero characters, so a string with no characters also counts
		// as valid.
		Matcher m = p.matcher(s);
		return m.matches();
	}

}
