/*
 * Holds the cache folder names and the server addresses the client calls, as string constants.
 * Nearly every endpoint is built by appending a path to the single server base, so the host is set
 * in one place. The XMPP constants instead carry their own host and port 8090. Several names share
 * one path, such as the release endpoint used both for publishing and for the car label group, so
 * the URL alone does not tell those requests apart. Share texts and the share key also live here.
 */
package com.mellalix.didi.client.common;

/**
 * All members are compile-time constant strings or ints, so javac copies their values into each
 * class that reads them, and after changing one those classes must be recompiled.
 */
public class CommonHttpURL {
	/**
	 * Relative prefix shared by the four cache constants below, and nothing here joins it to a
	 * storage root; for example, CACHE_IMG_PATH resolves to "htCache/ImgCache/".
	 */
	public static final String CACHE_PATH = "htCache/";
	/**
	 * Unlike the folder constants below, this ends without a slash, so it reads as the entry
	 * htCache/VersionCache itself rather than as a prefix for file names.
	 */
	public static final String CACHE_VERSION_PATH = CACHE_PATH + "VersionCache";
	/**
	 * Ends with a slash so a file name can be appended directly under htCache/ImgCache/.
	 */
	public static final String CACHE_IMG_PATH = CACHE_PATH + "ImgCache/";
	/**
	 * A separate folder from ImgCache/ under the same prefix: htCache/LocalImgCache/.
	 */
	public static final String CACHE_LOCAL_IMG_PATH = CACHE_PATH + "LocalImgCache/";
	/**
	 * Resolves to htCache/VoiceCache/, again a prefix meant for appending file names.
	 */
	public static final String CACHE_VOICE_PATH = CACHE_PATH + "VoiceCache/";

	// Xmpp
	public static final String XMPP_SERVER_IP = "www.service-host.example";
	/**
	 * Upload endpoint on the same host as XMPP_SERVER_IP, reached over HTTP on port 8090 rather
	 * than through server.
	 */
	public static final String XMPP_POST_URL = "http://www.service-host.example:8090/plugins/chat/upload";
	/**
	 * Equals XMPP_POST_URL without its path, and neither is built from the other, so a change of
	 * host or port must be made in both.
	 */
	public static final String XMPP_SERVER_URL = "http://www.service-host.example:8090";

	/**
	 * Base for almost every endpoint below, so changing it moves them all, but MAKE_FRIEND repeats
	 * the host as its own literal and would not follow.
	 */
	public static final String server = "http://www.service-host.example";
	
	//分享
	//shareSdk Key
	public static final String share_sdk_KEY="YOUR_SHARESDK_APP_KEY";
	//分享出去的icon链接iconUrl
	public static final String SHARE_PICTURE_URL = server+"/logo.png";
	//分享出去的app下载链接 url
	public static final String SHARE_TITLE_URL = server+"/Upload/app/cemallDD.apk";
	//分享出去的网站链接conentUrl
	public static final String SHARE_SITE_URL= "";
	//分享出去的标题
	public static final String SHARE_TITLE ="神马嘀嘀好用么？";
	//分享给朋友出去的内容 text
	public static final String SHARE_TEXT ="包车、发快递、拉货搬家，神马嘀嘀，通通帮你搞定。 ";

	// 获取服务地址
	public static final String GetService = server + "/Data/service.json";

	// 发布需求
	public static final String DIDI_PUBLISH_DEMAND_URL = server + "/api/demand/release";
	// 发布嘚嘚活动
	public static final String PlayRelease =server+"/api/demand/release";
	// 寻找【用户请求】
	public static final String REQUESTMENT_GET = server + "/api/demand/demandlist";
	//搜索商家
	public static final String MERCHANT_SEARCH = server+"/api/user/searchmerchant";
	// 寻找【用户请求】详情
	public static final String REQUESTMENT_DETAIL_GET = server + "/api/demand/demandinfo";

	// 录音文件上传
	public static final String UPLOAD_VOICE = server + "/api/public/uploadvoice";
	// 图片文件上传
	public static final String UPLOAD_PICTURE = server + "/api/public/uploadimage";

	// 查询快递
	public static final String EXPRESS_OPERATION = server + "/api/order/enumber";

	// 闪屏
	public static final String FLASH = server + "/api/public/flash";

	// 篇首推荐商家列表
	public static final String DIDI_RECOMMAND_BUSINESSLIST_URL = server + "/api/demand/merchantinfo";
	// 约定嘚嘚
	public static final String DIDI_PUBLISH_DING_URL = server + "/api/demand/decide";
	// 确定约定
	public static final String DIDI_PUBLISH_CANCEL_DING_URL = server + "/api/demand/confirm";
	// 群组获取列表
	public static final String GROUP_GROUPLIST_URL = server + "/api/group/mygrouplist";
	// 广告
	public static final String DIDI_INDEX_AD_URL = server + "/api/public/ad";
	// 附近商家
	public static final String DIDI_PUBLISH_NEARMERCHANT_URL = server + "/api/demand/nearmerchant";
	// 我要找嘚嘚
	public static final String DIDI_PUBLISH_NEAR_URL =  server + "/api/demand/near";
	//切换标签 搜索
	public static final String LABEL = server + "/api/demand/label";

	// 商家详情
	public static final String DIDI_BUSINESSER_INFO_URL = server + "/api/demand/merchantinfo";

	// 取消商家关注
	public static final String DIDI_BUSINESSER_COLLECT_URL = server + "/api/user/collect";

	// 后台run之后用户搜寻的结果列表
	public static final String DIDI_DEMAND_BACKGROUNDWAIT_URL = server + "/api/demand/bgrun";
	
	// 结束嘚嘚
	public static final String END_REQUESTMENT = server + "/api/demand/end";

	// 用户注册
	public static final String REGISTER = server + "/api/user/reg";
	// 找回密码
	public static final String SEEK_PWD = server + "/api/user/forgetpwd";
	// 用户登录
	public static final String LOGIN = server + "/api/user/login";
	// 社交登录
	public static final String SOCIALLOGIN = server + "/api/user/openlogin";
	// 个人信息更新
	public static final String USER_INFO_UPDATE = server + "/api/user/update";

	// 获取短信验证码
	public static final String SMS = server + "/api/public/sms";

	// 重置密码
	public static final String RESET_PWD = server + "/api/user/resetpwd";

	// 个人信息
	public static final String PERSONAL_INFO = server + "/api/user/userinfo";

	// 意见反馈
	public static final String FEEDBACK = server + "/api/public/feedback";

	// 检查版本号
	public static final String UPGRADE_VERSION = server + "/api/public/version";

	// 获取日志保存数量
	public static final int GET_MAX_NUMBER = 10;

	// 添加卡车
	public static final String ADDTRUCK = server + "/api/user/addtruck";
	// 卡车设置
	public static final String EDITRUCK = server + "/api/user/edittruck";
	// 查找司机
	public static final String TRUCK = server + "/api/user/truck";
	// 兴趣添加或者删除
	public static final String HOBBY_ADD_DELETE = server + "/api/user/interest";
	// 兴趣数据获取
	public static final String HOBBYDATA = server + "/api/data/interest";
	// 添加关注
	public static final String Follow_Express = server + "/api/user/express";

	// 首页查询快递
	public static final String SEARCH_EXPRESS = server + "/api/public/express";

	// 约定完成满意情况确认
	public static final String SERVICING_FINISHED_CONFIRM = server + "/api/order/endorder";
	// 商家点赞控制接口
	public static final String MERCHANTADDANDRREMOVE = server + "/api/user/collect";
	// 关注 快递的添加和取消
	public static final String EXPRESS_FOCUS_ADD_CANCEL = server + "/api/user/express";

	// 商家点赞添加列表
	public static final String MERCHANTS = server + "/api/user/merchant";
	// 商家详情页面(约定页面)
	public static final String MERCHANTDETAIL = server + "/api/demand/merchantinfo";

	// 我的约定
	public static final String SERVICERECORD = server + "/api/order/order";
	// 商家对用户的评论
	public static final String BusinessInformationpie = server + "/api/demand/merchantcomment";
	// 需求约定详情
	public static final String SERVICEINFO = server + "/api/order/info";
	// 商传家 约定的取消应约
	public static final String Enddemand = server + "/api/demand/end";
	// 完成约定时的评论
	public static final String SERVICEREFINISHEDCOMMENT = server + "/api/order/comment";
	// 商家即时信息返回接口
	public static final String BusinessInformation = server + "/api/demand/merchantinfo";
	//标签数据
	public static final String CarDaChe = server + "/api/demand/release";
	/**
	 * Like CarDaChe above, this label group resolves to the same /api/demand/release path as
	 * DIDI_PUBLISH_DEMAND_URL and PlayRelease, so the names differ only on the caller's side.
	 */
	public static final String CarZhuangShi = server + "/api/demand/release";
	public static final String CarSell = server + "/api/demand/release";
	public static final String CarMeiRong = server + "/api/demand/release";
	public static final String CarLaHuo = server + "/api/demand/release";
	/**
	 * Each label keeps its own constant even though the values match, so re-pointing one label
	 * means editing only that line.
	 */
	public static final String CarExChange = server + "/api/demand/release";
	public static final String CarDaiJia = server + "/api/demand/release";
	public static final String CarDaiBan = server + "/api/demand/release";
	public static final String CarBuy = server + "/api/demand/release";
	public static final String CarBaoYang = server + "/api/demand/release";
	public static final String CarZuChe = server + "/api/demand/release";
	public static final String CarWeiXiu = server + "/api/demand/release";
	/**
	 * The one constant in this label group that targets /api/demand/rescue instead of release.
	 */
	public static final String CarCheXian = server + "/api/demand/rescue";
	/**
	 * Built from server like the rest, giving the base address followed by /api/user/bind.
	 */
	public static final String BINDORCANCEL=server + "/api/user/bind";

	// My Activity
	// 已参加活动列表
	public static final String ACTIVITYJOIN = server + "/api/activity/participatelist";
	// 已发布的活动列表函数
	public static final String ACTIVITYPUBLISHED = server + "/api/activity/myactivitylist";
	// 我的活动 活动详情
	public static final String ACTIVITY_DETAIL = server + "/api/activity/activityinfo";

	// 我的活动评论
	public static final String ACTIVITY_COMMENTS = server + "/api/activity/commentlist";

	// 查找朋友
	public static final String MAKE_FRIEND = "http://www.service-host.example";

	// 免费吧列表
	public static final String FREE_ACTION = server + "/api/free/freelist";
	// 好友同城
	public static final String FOUND_CENTER = server + "/api/public/seek";
	// 免费吧详情
	public static final String FREE_ACTION_DETAIL = server + "/api/free/info";
	// 免费吧评论
	public static final String FREE_ACTION_COMMENTS = server + "/api/free/discuss";

	// 免费吧回复
	public static final String FREE_ACTION_REPLY = server + "/api/free/reply";

	// 免费吧报名
	public static final String FREE_ACTION_PARTICATE = server + "/api/free/signup";

	// 免费吧规则提醒
	public static final String FREE_ACTION_REGULATION = server + "/api/free/rule";

	// 免费吧抽奖
	public static final String FREE_ACTION_LOTTERY = server + "/api/free/raffle";
	// 新发现游玩列表
	public static final String FOUND_NEW_PLAYS = server + "/api/fresh/freshlist";

	// 新发现-新游玩详情
	public static final String FOUND_NEW_PLAY_DETAIL = server + "/api/fresh/info";
}
