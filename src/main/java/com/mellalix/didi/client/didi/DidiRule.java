/*
 * Maps the app's service types to numeric service ids (sid) and to the display strings tied to
 * each sid. Callers can start from a service class name, where getSid and
 * getServiceNameFromClassName match by simple name, or from a sid string, where the other lookups
 * use exact string equality. Each lookup is an if/else chain in which the first match wins, and an
 * unknown input falls through to a default. The int constants carry the same numbers as the sid
 * strings, but the methods compare against string literals. A new service therefore has to be
 * added to the constants and to every chain.
 */
package com.mellalix.didi.client.didi;

public class DidiRule {
	/**
	 * Each value equals the sid string that getSid returns for the matching class, for example
	 * DA_DIAN 27 for DidiElectricRescue.
	 */
	public static final int KUAI_DI = 1;    	  	 //快递
	public static final int HAS_GOODS = 20;			 //拉货--我有货
	public static final int HAS_CAR = 21;			 //拉货--我有车
	public static final int LUN_TAI = 22;			 //救援--轮胎救援
	public static final int CAR_BUY = 23;			 //买卖车--买车
	public static final int CAR_SELL = 24;			 //买卖车--卖车
	public static final int BAO_CHE = 4;			 //包车
	public static final int MEN_PIAO = 28;			 //门票
	public static final int TICKET_MOVIE = 29;	     //电影票
	public static final int YANCHANG_HUI = 30;	     //演唱会
	public static final int TICKET_PLANE = 31;	     //机票
	public static final int HOTEL = 32;   		     //酒店
	public static final int CAR_SERCICE = 33;	     //汽车服务
	public static final int CHE_XIAN = 25;			 //车险
	public static final int CHE_DAIBAN = 26;		 //车代办
	public static final int DA_DIAN = 27;			 //搭电
	
	
	/**
	 * Matching uses contains, so a fully qualified or suffixed class name still matches its simple
	 * name. Branch order decides the winner if one simple name occurs inside another. A null
	 * argument throws NullPointerException at the first contains call.
	 */
	public static String getSid(String serviceClassName){         //根据类名获得sid
		// The empty string is the result when no class matches.
		String sid = "";
		if(serviceClassName.contains(DidiExpress.class.getSimpleName())){
			sid = "1";
		}else if(serviceClassName.contains(DidihaveGoods.class.getSimpleName())){
			sid = "20";
		}else if(serviceClassName.contains(DidihaveCar.class.getSimpleName())){
			sid = "21";
		}else if(serviceClassName.contains(DidiTyreRescue.class.getSimpleName())){
			sid = "22";
		}else if(serviceClassName.contains(DidiElectricRescue.class.getSimpleName())){
			sid = "27";
		}else if(serviceClassName.contains(DidiarrangeCar.class.getSimpleName())){
			sid = "4";
		}else if(serviceClassName.contains(DidibuyCar.class.getSimpleName())){
			sid = "23";
		}else if(serviceClassName.contains(DidisellCar.class.getSimpleName())){
			sid = "24";
		}else if(serviceClassName.contains(DidiInsuranceAgent.class.getSimpleName())){
			sid = "25";
		}else if(serviceClassName.contains(DidiCarAgent.class.getSimpleName())){
			sid = "26";
		}else if(serviceClassName.contains(DidiViewspotTicket.class.getSimpleName())){
			sid = "28";
		}else if(serviceClassName.contains(DidiMovieTicket.class.getSimpleName())){
			sid = "29";
		}else if(serviceClassName.contains(DidiVocalConcert.class.getSimpleName())){
			sid = "30";
		}else if(serviceClassName.contains(DidiAirplaneTicket.class.getSimpleName())){
			sid = "31";
		}else if(serviceClassName.contains(DidiHotel.class.getSimpleName())){
			sid = "32";
		}else if(serviceClassName.contains(DidiCarService.class.getSimpleName())){
			sid = "33";
		}
		return sid;
	}
	
	//分钟转小时
	public static int getHour(int minute){
		// Integer division truncates, so 90 gives 1 and 720 gives 12; for 0 this branch returns
		// the same result the division would.
		if(minute == 0){
			return 0;
		}else{
			return minute / 60;			
		}
	}
	//根据sid获取保存时长
	public static String getSaveTime(String sid){
	    // An unknown sid keeps this default, and a null sid throws at the first equals.
	    String time = "0小时";
		// Sids 1, 4, 22 and 27 get the fixed "30分钟". Every other listed sid gets getHour(720) +
		// "小时", which is 720 / 60 = 12, giving "12小时".
		if(sid.equals("1")){
			time = "30分钟";
		}else if(sid.equals("4")){
			time = "30分钟";
		}else if(sid.equals("20")){
			time = getHour(720)+"小时";
		}else if(sid.equals("21")){
			time = getHour(720)+"小时";
		}else if(sid.equals("23")){
			time = getHour(720)+"小时";
		}else if(sid.equals("24")){
			time = getHour(720)+"小时";
		}else if(sid.equals("22")){
			time = "30分钟";
		}else if(sid.equals("27")){
			time = "30分钟";
		}else if(sid.equals("25")){
			time = getHour(720)+"小时";
		}else if(sid.equals("26")){
			time = getHour(720)+"小时";
		}else if(sid.equals("28")){
			time = getHour(720)+"小时";
		}else if(sid.equals("29")){
			time = getHour(720)+"小时";
		}else if(sid.equals("30")){
			time = getHour(720)+"小时";
		}else if(sid.equals("31")){
			time = getHour(720)+"小时";
		}else if(sid.equals("32")){
			time = getHour(720)+"小时";
		}else if(sid.equals("33")){
			time = getHour(720)+"小时";
		}
		return time;
	}
	//通过sid判断出一级服务名称
	public static String getFirstNameFromSid(String sid){
		// Several sids share one first-level group: 20 and 21, 22 and 27, 23 and 24, 25 and 26,
		// and 28 through 33 each map to one group name. An unknown sid yields "".
		String mName = "";
		if(sid.equals("1")){
			mName = "快递";
		}else if(sid.equals("20")){
			mName = "拉货";
		}else if(sid.equals("21")){
			mName = "拉货";
		}else if(sid.equals("22")){
			mName = "救援";
		}else if(sid.equals("27")){
			mName = "救援";
		}else if(sid.equals("4")){
			mName = "包车";
		}else if(sid.equals("23")){
			mName = "买卖车";
		}else if(sid.equals("24")){
			mName = "买卖车";
		}else if(sid.equals("25")){
			mName = "代办";
		}else if(sid.equals("26")){
			mName = "代办";
		}else if(sid.equals("28")){
			mName = "特惠";
		}else if(sid.equals("29")){
			mName = "特惠";
		}else if(sid.equals("30")){
			mName = "特惠";
		}else if(sid.equals("31")){
			mName = "特惠";
		}else if(sid.equals("32")){
			mName = "特惠";
		}else if(sid.equals("33")){
			mName = "特惠";
		}
		return mName;
	}
		
	//根据sid获取二级服务名
	public static String getServiceNameFromSid(String sid){
		// Every listed sid gets a distinct second-level name. For 1 and 4 the name is the same as
		// the first-level name.
		String mServiceName = "";
		if(sid.equals("1")){
			mServiceName = "快递";
		}else if(sid.equals("20")){
			mServiceName = "我有货";
		}else if(sid.equals("21")){
			mServiceName = "我有车";
		}else if(sid.equals("22")){
			mServiceName = "轮胎救援";
		}else if(sid.equals("27")){
			mServiceName = "搭电救援";
		}else if(sid.equals("4")){
			mServiceName = "包车";
		}else if(sid.equals("23")){
			mServiceName = "买车";
		}else if(sid.equals("24")){
			mServiceName = "卖车";
		}else if(sid.equals("25")){
			mServiceName = "代办车险";
		}else if(sid.equals("26")){
			mServiceName = "汽车代办";
		}else if(sid.equals("28")){
			mServiceName = "景点门票";
		}else if(sid.equals("29")){
			mServiceName = "电影票";
		}else if(sid.equals("30")){
			mServiceName = "演唱会";
		}else if(sid.equals("31")){
			mServiceName = "机票";
		}else if(sid.equals("32")){
			mServiceName = "酒店";
		}else if(sid.equals("33")){
			mServiceName = "汽车服务";
		}
		return mServiceName;
	}
	//根据sid获取一级服务名+二级服务名
	public static String getFirstNameAndServiceNameFromSid(String sid){
		// Builds the first-level name, then "_", then the second-level name, for example "23"
		// gives "买卖车_买车". Sids 1 and 4 return a single name with no separator, because both levels
		// are the same. Keep these strings in step with getFirstNameFromSid and
		// getServiceNameFromSid.
		String mServiceName = "";
		if(sid.equals("1")){
			mServiceName = "快递";
		}else if(sid.equals("20")){
			mServiceName = "拉货"+"_"+"我有货";
		}else if(sid.equals("21")){
			mServiceName = "拉货"+"_"+"我有车";
		}else if(sid.equals("22")){
			mServiceName = "救援"+"_"+"轮胎救援";
		}else if(sid.equals("27")){
			mServiceName = "救援"+"_"+"搭电救援";
		}else if(sid.equals("4")){
			mServiceName = "包车";
		}else if(sid.equals("23")){
			mServiceName = "买卖车"+"_"+"买车";
		}else if(sid.equals("24")){
			mServiceName = "买卖车"+"_"+"卖车";
		}else if(sid.equals("25")){
			mServiceName = "代办"+"_"+"代办车险";
		}else if(sid.equals("26")){
			mServiceName = "代办"+"_"+"汽车代办";
		}else if(sid.equals("28")){
			mServiceName = "特惠"+"_"+"景点门票";
		}else if(sid.equals("29")){
			mServiceName = "特惠"+"_"+"电影票";
		}else if(sid.equals("30")){
			mServiceName = "特惠"+"_"+"演唱会";
		}else if(sid.equals("31")){
			mServiceName = "特惠"+"_"+"机票";
		}else if(sid.equals("32")){
			mServiceName = "特惠"+"_"+"酒店";
		}else if(sid.equals("33")){
			mServiceName = "特惠"+"_"+"汽车服务";
		}
		return mServiceName;
	}
	
	//根据类名获取服务名
	public static String getServiceNameFromClassName(String serviceClassName){
		// Uses the same order and substring matching as getSid. For every input the result equals
		// getServiceNameFromSid(getSid(name)), including "" when nothing matches.
		String mname = "";
		if(serviceClassName.contains(DidiExpress.class.getSimpleName())){
			mname = "快递";
		}else if(serviceClassName.contains(DidihaveGoods.class.getSimpleName())){
			mname = "我有货";
		}else if(serviceClassName.contains(DidihaveCar.class.getSimpleName())){
			mname = "我有车";
		}else if(serviceClassName.contains(DidiTyreRescue.class.getSimpleName())){
			mname = "轮胎救援";
		}else if(serviceClassName.contains(DidiElectricRescue.class.getSimpleName())){
			mname = "搭电救援";
		}else if(serviceClassName.contains(DidiarrangeCar.class.getSimpleName())){
			mname = "包车";
		}else if(serviceClassName.contains(DidibuyCar.class.getSimpleName())){
			mname = "买车";
		}else if(serviceClassName.contains(DidisellCar.class.getSimpleName())){
			mname = "卖车";
		}else if(serviceClassName.contains(DidiInsuranceAgent.class.getSimpleName())){
			mname = "代办车险";
		}else if(serviceClassName.contains(DidiCarAgent.class.getSimpleName())){
			mname = "汽车代办";
		}else if(serviceClassName.contains(DidiViewspotTicket.class.getSimpleName())){
			mname = "景点门票";
		}else if(serviceClassName.contains(DidiMovieTicket.class.getSimpleName())){
			mname = "电影票";
		}else if(serviceClassName.contains(DidiVocalConcert.class.getSimpleName())){
			mname = "演唱会";
		}else if(serviceClassName.contains(DidiAirplaneTicket.class.getSimpleName())){
			mname = "机票";
		}else if(serviceClassName.contains(DidiHotel.class.getSimpleName())){
			mname = "酒店";
		}else if(serviceClassName.contains(DidiCarService.class.getSimpleName())){
			mname = "汽车服务";
		}
		return mname;
	}
}
