/*
 * Models a service-request message and the merchants who responded to it, built either from server
 * JSON or from an Android Parcel. The two static factories each read a JSON object into a fresh
 * instance: getRequestment fills only the list-level fields, while getRequestmentDetail fills
 * every request field. Both copy the request id into each nested Merchant. The outer class and the
 * nested Merchant both implement the Parcelable round trip, where each CREATOR must read values in
 * exactly the order its writeToParcel wrote them. The nested comparator sorts merchants by
 * creation time, newest first.
 */
package com.mellalix.didi.client.msgcenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellalix.didi.client.util.TimeHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 需求消息实体
 * 
 */
public class RequestmentBeanMsg extends Msg {
	/**
	 * Named values for the status field, 0 through 6, in the same order as the legend written
	 * beside that field.
	 */
	public static final int STATUS_UNREAD = 0;
	public static final int STATUS_UNDEAL = 1;
	public static final int STATUS_DEAL_ING = 2;
	public static final int STATUS_WAIT_CONFIRM = 3;
	public static final int STATUS_ALREADY_CONFIRM = 4;
	public static final int STATUS_ALREADY_INCALID = 5;
	public static final int STATUS_ALREADY_IGNORE = 6;

	public String serviceName;
	/**
	 * Neither JSON factory sets this; it is only carried through the Parcel round trip.
	 */
	public String icon;

	/**
	 * Both parsers read this from the JSON "status" string with Integer.valueOf, so a non-numeric
	 * value throws and stops parsing at that point.
	 */
	public int status;// [0 未读 ][1 未处理 ][2 已查看/接单中] [3 等待确认]
						// 4已确认/抢单成功 5已作废 6已忽略/被抢单

	public int sid;// [ 1 预约时间 ][ 2 保养 ][ 3验车 ][ 4 托运 ][ 5 小件快递 ][ 6 救援
					// ][ 7 代办 ][ 10 维修/怎么办 ]
	public String userid;
	/**
	 * Only getRequestmentDetail sets this and the other request fields below it, so an instance
	 * from getRequestment leaves them null.
	 */
	public String brandid;// brandid
	public String modelid;// modelid
	public String detailid;// detailid
	public String mileage;// 公里数
	public String city;
	public String location;
	public String longitude;// 经度
	public String latitude;// 纬度
	public String demandtime;// 需求时间
	public String endcity;// 托运，快递，救援城市
	public String endlocation;// 托运，快递，救援目的地位置
	public String endlongitude;// 托运，快递，救援目的地经度
	public String endlatitude;// 托运，快递，救援目的地纬度
	public String endtime;// 快递 最晚时间
	public String ishandling;
	public String istodoor;
	public String isdriver;// 适用于保养 4托运 6救援 7代办 10维修
	public String cartype;
	public String budget;// 保养为 预算钱数 ||小件快递 件数 ||代驾为里程
	/**
	 * Null unless the JSON "image" value is an array; after a Parcel round trip it is never null,
	 * because the creator always assigns a new list.
	 */
	public List<String> imageList;
	public String category;// 大小件 1大件 2小件 汽修分类 预估费用（单位分 假用5000是50元） 快递 装车方式 1人工2叉车
							// 3起重机 4电动葫芦 5吊装带 6其它 代驾 trust托管车 nocar不过夜 qiao车桥 zong总是
	public String remark;// 备注 或者买卖需求描述
	public String voice;// 语音地址

	public String payment;// 1货到付款 2发货签收
	public String pass;// 救援方式
	public String truck;// 大型货车
	public String insure;// 是否保障运输 1 保障 0
							// 不保障，确认接收不超过价格/（元/公斤）的单价来收取，不需要保障的不收取
	public String belong;// 电级/车牌归属地

	public String times;// 保养、验车时间
	public String label;// 标签 傻瓜型
	public String ispush;// 是否推送(1推送，0不推送，由管理员后台控制【比如有些驾校只有里面的人认证，
							// 所以是否推送由后台管理员来操作】)

	public String brandname;// 品牌名称
	public String modelname;// 车型名称
	public String detailname;// 车型详细名称

	/**
	 * Stays null when parsing fails before or during the merchant loop, because the parsed list is
	 * assigned only after every entry has been read.
	 */
	public List<Merchant> merchantsList;// 接单数据

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getBrandid() {
		return brandid;
	}

	public void setBrandid(String brandid) {
		this.brandid = brandid;
	}

	public String getModelid() {
		return modelid;
	}

	public void setModelid(String modelid) {
		this.modelid = modelid;
	}

	public String getDetailid() {
		return detailid;
	}

	public void setDetailid(String detailid) {
		this.detailid = detailid;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getDemandtime() {
		return demandtime;
	}

	public void setDemandtime(String demandtime) {
		this.demandtime = demandtime;
	}

	public String getEndcity() {
		return endcity;
	}

	public void setEndcity(String endcity) {
		this.endcity = endcity;
	}

	public String getEndlocation() {
		return endlocation;
	}

	public void setEndlocation(String endlocation) {
		this.endlocation = endlocation;
	}

	public String getEndlongitude() {
		return endlongitude;
	}

	public void setEndlongitude(String endlongitude) {
		this.endlongitude = endlongitude;
	}

	public String getEndlatitude() {
		return endlatitude;
	}

	public void setEndlatitude(String endlatitude) {
		this.endlatitude = endlatitude;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getIshandling() {
		return ishandling;
	}

	public void setIshandling(String ishandling) {
		this.ishandling = ishandling;
	}

	public String getIstodoor() {
		return istodoor;
	}

	public void setIstodoor(String istodoor) {
		this.istodoor = istodoor;
	}

	public String getIsdriver() {
		return isdriver;
	}

	public void setIsdriver(String isdriver) {
		this.isdriver = isdriver;
	}

	public String getCartype() {
		return cartype;
	}

	public void setCartype(String cartype) {
		this.cartype = cartype;
	}

	public String getBudget() {
		return budget;
	}

	public void setBudget(String budget) {
		this.budget = budget;
	}

	public List<String> getImageList() {
		return imageList;
	}

	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getTruck() {
		return truck;
	}

	public void setTruck(String truck) {
		this.truck = truck;
	}

	public String getInsure() {
		return insure;
	}

	public void setInsure(String insure) {
		this.insure = insure;
	}

	public String getBelong() {
		return belong;
	}

	public void setBelong(String belong) {
		this.belong = belong;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getIspush() {
		return ispush;
	}

	public void setIspush(String ispush) {
		this.ispush = ispush;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public String getModelname() {
		return modelname;
	}

	public void setModelname(String modelname) {
		this.modelname = modelname;
	}

	public String getDetailname() {
		return detailname;
	}

	public void setDetailname(String detailname) {
		this.detailname = detailname;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it change this request.
	 */
	public List<Merchant> getMerchantsList() {
		return merchantsList;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public void setMerchantsList(List<Merchant> merchantsList) {
		this.merchantsList = merchantsList;
	}

	/**
	 * 车主身上
	 */
	public int SERVICING = 0;
	/**
	 * 接单商家身上
	 */
	public int WAITING_CONFIRM = 1;
	/**
	 * 接单商家身上
	 */
	public int FINISHED = 2;

	/**
	 * Starts as the empty string rather than null, and is the last value written to and read from
	 * the Parcel.
	 */
	public String midDing = "";

	public String getMidDing() {
		return midDing;
	}

	public void setMidDing(String midDing) {
		this.midDing = midDing;
	}

	/**
	 * Static, so all instances share the same three labels at indices 0 to 2.
	 */
	public static String[] carType = { "不限", "新车", "二手车" };

	/**
	 * One merchant's response to a request, filled from one entry of the "merchant" JSON array or
	 * from a Parcel. The status field starts at -1, outside every code in its legend, until a
	 * parser or the Parcel sets it.
	 */
	public static class Merchant implements Parcelable {
		/**
		 * Neither JSON parser sets this; it only travels through the Parcel.
		 */
		public int db_id;
		public String mid;// 商铺id
		public int status = -1;// 商家处理 車主:未读(0),已读(1),确认(2),没接单(3),服务终止(4)
								// 商家:未读0，未处理1，已查看，等待确认2，客户确定3
		public String createDate;
		public String updatedate;

		public String businessName;
		public String photo;
		public String longitude;
		public String latitude;
		public String address;

		public String content;// 留言
		/**
		 * Both parsers set this to the owning request's msgid, which comes from the JSON "did",
		 * linking each merchant back to its request.
		 */
		public String rId;
		/**
		 * Like db_id, only the Parcel fills this; the JSON parsers leave it at 0.
		 */
		public int unReadCount;
		public String mobile;

		public String stars;// 星级
		/**
		 * These rating strings start as "0", and both JSON parsers and the Parcel reader overwrite
		 * them.
		 */
		public String servicequality = "0";
		public String integrityindex = "0";
		public String attitude = "0";
		public String auth = "0";
		public String isenterprise;

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getAuth() {
			return auth;
		}

		public void setAuth(String auth) {
			this.auth = auth;
		}

		public String getIsenterprise() {
			return isenterprise;
		}

		public void setIsenterprise(String isenterprise) {
			this.isenterprise = isenterprise;
		}

		public String getStars() {
			return stars;
		}

		public String getServicequality() {
			return servicequality;
		}

		public void setServicequality(String servicequality) {
			this.servicequality = servicequality;
		}

		public String getIntegrityindex() {
			return integrityindex;
		}

		public void setIntegrityindex(String integrityindex) {
			this.integrityindex = integrityindex;
		}

		public String getAttitude() {
			return attitude;
		}

		public void setAttitude(String attitude) {
			this.attitude = attitude;
		}

		public void setStars(String stars) {
			this.stars = stars;
		}

		public int getDb_id() {
			return db_id;
		}

		public void setDb_id(int db_id) {
			this.db_id = db_id;
		}

		public String getMid() {
			return mid;
		}

		public void setMid(String mid) {
			this.mid = mid;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getCreateDate() {
			return createDate;
		}

		public void setCreateDate(String createDate) {
			this.createDate = createDate;
		}

		public String getUpdatedate() {
			return updatedate;
		}

		public void setUpdatedate(String updatedate) {
			this.updatedate = updatedate;
		}

		public String getBusinessName() {
			return businessName;
		}

		public void setBusinessName(String businessName) {
			this.businessName = businessName;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public String getLongitude() {
			return longitude;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public String getLatitude() {
			return latitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getrId() {
			return rId;
		}

		public void setrId(String rId) {
			this.rId = rId;
		}

		public int getUnReadCount() {
			return unReadCount;
		}

		public void setUnReadCount(int unReadCount) {
			this.unReadCount = unReadCount;
		}

		@Override
		public int describeContents() {
			// Zero means no file descriptors are written into the Parcel.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Writes the fields in a fixed order that createFromParcel mirrors one for one. Adding
			// a field means adding a write here and a read at the same position there; otherwise
			// every later value lands in the wrong field.
			dest.writeInt(this.db_id);
			dest.writeString(mid);
			dest.writeInt(status);
			dest.writeString(createDate);
			dest.writeString(updatedate);
			dest.writeString(businessName);
			dest.writeString(photo);
			dest.writeString(longitude);
			dest.writeString(latitude);
			dest.writeString(address);
			dest.writeString(content);
			dest.writeString(rId);
			dest.writeInt(unReadCount);
			dest.writeString(mobile);
			dest.writeString(stars);
			dest.writeString(servicequality);
			dest.writeString(integrityindex);
			dest.writeString(attitude);
			dest.writeString(auth);
			dest.writeString(isenterprise);
		}

		/**
		 * Android looks up this static field by name when unparceling a Merchant, including when
		 * the outer class calls readList.
		 */
		public final static Parcelable.Creator<Merchant> CREATOR = new Parcelable.Creator<Merchant>() {

			@Override
			public Merchant createFromParcel(Parcel source) {
				// Starts from a default Merchant, so status -1 and the "0" ratings hold only until
				// the reads below replace them.
				Merchant mMerchant = new Merchant();
				mMerchant.setDb_id(source.readInt());
				mMerchant.setMid(source.readString());
				mMerchant.setStatus(source.readInt());
				mMerchant.setCreateDate(source.readString());
				mMerchant.setUpdatedate(source.readString());
				mMerchant.setBusinessName(source.readString());
				mMerchant.setPhoto(source.readString());
				mMerchant.setLongitude(source.readString());
				mMerchant.setLatitude(source.readString());
				mMerchant.setAddress(source.readString());
				mMerchant.setContent(source.readString());
				mMerchant.setrId(source.readString());
				mMerchant.setUnReadCount(source.readInt());
				mMerchant.setMobile(source.readString());
				mMerchant.setStars(source.readString());
				mMerchant.setServicequality(source.readString());
				mMerchant.setIntegrityindex(source.readString());
				mMerchant.setAttitude(source.readString());
				mMerchant.setAuth(source.readString());
				mMerchant.setIsenterprise(source.readString());
				return mMerchant;
			}

			@Override
			public Merchant[] newArray(int size) {
				// Returns an array of the requested size with every slot null, as the Parcelable
				// contract requires.
				return new Merchant[size];
			}

		};

		/** 按创建时间倒序排列 */
		public static class MerchantComparatorImpl implements Comparator<Merchant> {
			@Override
			public int compare(Merchant lhs, Merchant rhs) {
				// Converts both creation dates with TimeHelper.getStringtoLong and puts larger
				// values first. For example, 1700 against 1600 returns -1, so lhs sorts ahead;
				// equal values return 0, so a stable sort keeps their input order.
				long long1 = TimeHelper.getStringtoLong(lhs.getCreateDate());
				long long2 = TimeHelper.getStringtoLong(rhs.getCreateDate());
				if (long1 > long2) {
					return -1;
				} else if (long1 < long2) {
					return 1;
				} else {
					return 0;
				}
			}
		}
	}

	/**
	 * Builds the list-level view of a request: id, release time, service name, sid, coordinates,
	 * status and the merchant summaries. Any exception ends parsing silently and returns the
	 * fields set so far. Causes include a missing key, a non-numeric sid or status, or a merchant
	 * entry that is not an object. For example, a missing "latitude" leaves latitude null, status
	 * 0 and merchantsList null.
	 */
	public static RequestmentBeanMsg getRequestment(JSONObject obj) {
		RequestmentBeanMsg mMsgRequestmentBean = new RequestmentBeanMsg();
		try {
			// The id must be set before the loop, because each merchant's rId is copied from it.
			mMsgRequestmentBean.setMsgid(obj.getString("did"));
			mMsgRequestmentBean.setMsgtime(obj.getString("releasetime"));
			mMsgRequestmentBean.setServiceName(obj.getString("servicename"));
			// Read with getString and converted with Integer.valueOf, so "3" gives 3, while "abc"
			// throws NumberFormatException, which is caught below and leaves everything after it
			// unset.
			mMsgRequestmentBean.setSid(Integer.valueOf(obj.getString("sid")));

			mMsgRequestmentBean.setLongitude(obj.getString("longitude"));
			mMsgRequestmentBean.setLatitude(obj.getString("latitude"));
			mMsgRequestmentBean.setStatus(Integer.valueOf(obj.getString("status")));

			/* 商家列表 */
			JSONArray arrayMerchants = obj.getJSONArray("merchant");
			// Merchants collect in this local list, which is assigned only after the loop, so one
			// bad entry discards all of them.
			List<RequestmentBeanMsg.Merchant> listMerchanst = new ArrayList<RequestmentBeanMsg.Merchant>();
			for (int i = 0; i < arrayMerchants.length(); i++) {
				JSONObject merchantTemp = (JSONObject) arrayMerchants.get(i);
				RequestmentBeanMsg.Merchant mMerchant = new RequestmentBeanMsg.Merchant();
				mMerchant.setMid(merchantTemp.getString("mid"));
				mMerchant.setrId(mMsgRequestmentBean.getMsgid());
				mMerchant.setStatus(Integer.valueOf(merchantTemp.getString("status")));
				// This summary parse reads createdate but not updatedate, which stays null;
				// getRequestmentDetail reads both.
				mMerchant.setCreateDate(merchantTemp.getString("createdate"));
				mMerchant.setBusinessName(merchantTemp.getString("businessname"));
				mMerchant.setPhoto(merchantTemp.getString("photo"));
				mMerchant.setLongitude(merchantTemp.getString("longitude"));
				mMerchant.setLatitude(merchantTemp.getString("latitude"));
				mMerchant.setAddress(merchantTemp.getString("address"));
				mMerchant.setMobile(merchantTemp.getString("mobile"));
				mMerchant.setStars(merchantTemp.getString("stars"));

				mMerchant.setServicequality(merchantTemp.getString("servicequality"));
				mMerchant.setIntegrityindex(merchantTemp.getString("integrityindex"));
				mMerchant.setAttitude(merchantTemp.getString("attitude"));
				mMerchant.setAuth(merchantTemp.getString("auth"));
				mMerchant.setIsenterprise(merchantTemp.getString("isenterprise"));

				listMerchanst.add(mMerchant);
			}
			mMsgRequestmentBean.setMerchantsList(listMerchanst);

		} catch (Exception e) {
			// 解析失败时返回已解析的部分
		}

		// Never null. On failure the caller gets a partly filled object, and nothing in the return
		// value shows that parsing stopped.
		return mMsgRequestmentBean;
	}

	/**
	 * Full parse of one request, reading every request field in the order below, then the full
	 * merchant records including updatedate. Failure works as in getRequestment: the first missing
	 * key or bad conversion stops parsing and the partly filled object is returned. Keys read
	 * late, such as "detailname" or "merchant", are therefore the first to be lost.
	 */
	public static RequestmentBeanMsg getRequestmentDetail(JSONObject obj) {

		RequestmentBeanMsg mMsgRequestmentBean = new RequestmentBeanMsg();
		try {
			mMsgRequestmentBean.setMsgid(obj.getString("did"));
			mMsgRequestmentBean.setUserid(obj.getString("userid"));
			mMsgRequestmentBean.setStatus(Integer.valueOf(obj.getString("status")));
			mMsgRequestmentBean.setSid(Integer.valueOf(obj.getString("sid")));
			// Set to 1 whatever the JSON contains; getRequestment does not set type at all.
			mMsgRequestmentBean.setType(1);// 车主自己请求的状态
			mMsgRequestmentBean.setBrandid(obj.getString("brandid"));
			mMsgRequestmentBean.setModelid(obj.getString("modelid"));
			mMsgRequestmentBean.setDetailid(obj.getString("detailid"));
			mMsgRequestmentBean.setMileage(obj.getString("mileage"));
			mMsgRequestmentBean.setCity(obj.getString("city"));
			mMsgRequestmentBean.setLocation(obj.getString("location"));
			mMsgRequestmentBean.setLongitude(obj.getString("longitude"));
			mMsgRequestmentBean.setLatitude(obj.getString("latitude"));
			mMsgRequestmentBean.setDemandtime(obj.getString("demandtime"));
			mMsgRequestmentBean.setEndcity(obj.getString("endcity"));
			mMsgRequestmentBean.setEndlocation(obj.getString("endlocation"));
			mMsgRequestmentBean.setEndlongitude(obj.getString("endlongitude"));
			mMsgRequestmentBean.setEndlatitude(obj.getString("endlatitude"));
			mMsgRequestmentBean.setEndtime(obj.getString("endtime"));
			mMsgRequestmentBean.setIshandling(obj.getString("ishandling"));
			mMsgRequestmentBean.setIstodoor(obj.getString("istodoor"));
			mMsgRequestmentBean.setIsdriver(obj.getString("isdriver"));
			mMsgRequestmentBean.setCartype(obj.getString("cartype"));
			mMsgRequestmentBean.setBudget(obj.getString("budget"));
			// Uses get, so a missing "image" key throws and stops parsing. A present value that is
			// not an array, such as a plain string, is skipped: imageList stays null and parsing
			// continues.
			Object ob = obj.get("image");// 图片
			if (ob instanceof JSONArray) {
				List<String> listImage = new ArrayList<String>();
				JSONArray arrayImages = (JSONArray) ob;
				for (int j = 0; j < arrayImages.length(); j++) {
					listImage.add(arrayImages.getString(j));
				}
				mMsgRequestmentBean.setImageList(listImage);
			}

			mMsgRequestmentBean.setCategory(obj.getString("category"));
			mMsgRequestmentBean.setRemark(obj.getString("remark"));
			mMsgRequestmentBean.setVoice(obj.getString("voice"));
			// Here releasetime is read well after the other fields, unlike in getRequestment, so a
			// failure on an earlier key leaves msgtime unset in the detail parse.
			mMsgRequestmentBean.setMsgtime(obj.getString("releasetime"));
			mMsgRequestmentBean.setPayment(obj.getString("payment"));
			mMsgRequestmentBean.setPass(obj.getString("pass"));
			mMsgRequestmentBean.setTruck(obj.getString("truck"));
			mMsgRequestmentBean.setInsure(obj.getString("insure"));
			mMsgRequestmentBean.setBelong(obj.getString("belong"));

			mMsgRequestmentBean.setTimes(obj.getString("times"));
			mMsgRequestmentBean.setLabel(obj.getString("label"));
			mMsgRequestmentBean.setIspush(obj.getString("ispush"));

			mMsgRequestmentBean.setServiceName(obj.getString("servicename"));
			mMsgRequestmentBean.setBrandname(obj.getString("brandname"));
			mMsgRequestmentBean.setModelname(obj.getString("modelname"));
			mMsgRequestmentBean.setDetailname(obj.getString("detailname"));

			/* 商家列表 */
			JSONArray arrayMerchants = obj.getJSONArray("merchant");
			// Same all-or-nothing rule as the summary parse: the list is assigned only after every
			// merchant has been read.
			List<RequestmentBeanMsg.Merchant> listMerchanst = new ArrayList<RequestmentBeanMsg.Merchant>();
			for (int i = 0; i < arrayMerchants.length(); i++) {
				JSONObject merchantTemp = (JSONObject) arrayMerchants.get(i);
				RequestmentBeanMsg.Merchant mMerchant = new RequestmentBeanMsg.Merchant();
				mMerchant.setMid(merchantTemp.getString("mid"));
				mMerchant.setrId(mMsgRequestmentBean.getMsgid());
				mMerchant.setStatus(Integer.valueOf(merchantTemp.getString("status")));
				mMerchant.setCreateDate(merchantTemp.getString("createdate"));
				// Only this detail parse fills updatedate on each merchant.
				mMerchant.setUpdatedate(merchantTemp.getString("updatedate"));
				mMerchant.setBusinessName(merchantTemp.getString("businessname"));
				mMerchant.setPhoto(merchantTemp.getString("photo"));
				mMerchant.setLongitude(merchantTemp.getString("longitude"));
				mMerchant.setLatitude(merchantTemp.getString("latitude"));
				mMerchant.setAddress(merchantTemp.getString("address"));
				mMerchant.setMobile(merchantTemp.getString("mobile"));

				mMerchant.setStars(merchantTemp.getString("stars"));
				mMerchant.setServicequality(merchantTemp.getString("servicequality"));
				mMerchant.setIntegrityindex(merchantTemp.getString("integrityindex"));
				mMerchant.setAttitude(merchantTemp.getString("attitude"));
				mMerchant.setAuth(merchantTemp.getString("auth"));
				mMerchant.setIsenterprise(merchantTemp.getString("isenterprise"));

				listMerchanst.add(mMerchant);
			}
			mMsgRequestmentBean.setMerchantsList(listMerchanst);

		} catch (Exception e) {
			// 解析失败时返回已解析的部分
		}

		return mMsgRequestmentBean;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass part is written first. The CREATOR below does not call into Msg; it reads
		// that part itself as six values, so those reads must match the order and types Msg
		// writes.
		super.writeToParcel(dest, flags);
		dest.writeString(serviceName);
		dest.writeString(icon);

		dest.writeInt(status);
		dest.writeInt(sid);
		dest.writeString(userid);
		dest.writeString(brandid);
		dest.writeString(modelid);
		dest.writeString(detailid);
		dest.writeString(mileage);
		dest.writeString(city);
		dest.writeString(location);
		dest.writeString(longitude);
		dest.writeString(latitude);
		dest.writeString(demandtime);
		dest.writeString(endcity);
		dest.writeString(endlocation);
		dest.writeString(endlongitude);
		dest.writeString(endlatitude);
		dest.writeString(endtime);
		dest.writeString(ishandling);
		dest.writeString(istodoor);
		dest.writeString(isdriver);
		dest.writeString(cartype);
		dest.writeString(budget);
		// The creator reads this into a new list it always assigns, so the rebuilt instance never
		// has a null imageList.
		dest.writeStringList(imageList);
		dest.writeString(category);
		dest.writeString(remark);
		dest.writeString(voice);
		dest.writeString(payment);
		dest.writeString(pass);
		dest.writeString(truck);
		dest.writeString(insure);
		dest.writeString(belong);
		dest.writeString(times);
		dest.writeString(label);
		dest.writeString(ispush);
		dest.writeString(brandname);
		dest.writeString(modelname);
		dest.writeString(detailname);
		// Each Merchant is written through its own writeToParcel; the matching readList needs a
		// class loader that can find Merchant to rebuild them.
		dest.writeList(merchantsList);
		dest.writeString(midDing);
	}

	/**
	 * Rebuilds an instance by reading in exactly the order writeToParcel used. A mismatch does not
	 * fail; it shifts every later value into the wrong field.
	 */
	public final static Parcelable.Creator<RequestmentBeanMsg> CREATOR = new Parcelable.Creator<RequestmentBeanMsg>() {

		@Override
		public RequestmentBeanMsg createFromParcel(Parcel source) {
			RequestmentBeanMsg mRequestmentBeanMsg = new RequestmentBeanMsg();

			mRequestmentBeanMsg.setMsgid(source.readString());
			mRequestmentBeanMsg.setContent(source.readString());
			mRequestmentBeanMsg.setMsgtime(source.readString());
			// The message type travels as a string and is mapped back through
			// Msg.MsgType.getMsgType.
			mRequestmentBeanMsg.setMsgtype(Msg.MsgType.getMsgType(source.readString()));
			mRequestmentBeanMsg.setReadstate(source.readInt());
			mRequestmentBeanMsg.setType(source.readInt());
			mRequestmentBeanMsg.setServiceName(source.readString());
			mRequestmentBeanMsg.setIcon(source.readString());

			mRequestmentBeanMsg.setStatus(source.readInt());
			mRequestmentBeanMsg.setSid(source.readInt());
			mRequestmentBeanMsg.setUserid(source.readString());
			mRequestmentBeanMsg.setBrandid(source.readString());
			mRequestmentBeanMsg.setModelid(source.readString());
			mRequestmentBeanMsg.setDetailid(source.readString());
			mRequestmentBeanMsg.setMileage(source.readString());
			mRequestmentBeanMsg.setCity(source.readString());
			mRequestmentBeanMsg.setLocation(source.readString());
			mRequestmentBeanMsg.setLongitude(source.readString());
			mRequestmentBeanMsg.setLatitude(source.readString());
			mRequestmentBeanMsg.setDemandtime(source.readString());
			mRequestmentBeanMsg.setEndcity(source.readString());
			mRequestmentBeanMsg.setEndlocation(source.readString());
			mRequestmentBeanMsg.setEndlongitude(source.readString());
			mRequestmentBeanMsg.setEndlatitude(source.readString());
			mRequestmentBeanMsg.setEndtime(source.readString());
			mRequestmentBeanMsg.setIshandling(source.readString());
			mRequestmentBeanMsg.setIstodoor(source.readString());
			mRequestmentBeanMsg.setIsdriver(source.readString());
			mRequestmentBeanMsg.setCartype(source.readString());
			mRequestmentBeanMsg.setBudget(source.readString());

			// A fresh list is passed in because readStringList fills the list it is given rather
			// than returning one.
			List<String> images = new ArrayList<String>();
			source.readStringList(images);
			mRequestmentBeanMsg.setImageList(images);

			mRequestmentBeanMsg.setCategory(source.readString());
			mRequestmentBeanMsg.setRemark(source.readString());
			mRequestmentBeanMsg.setVoice(source.readString());
			mRequestmentBeanMsg.setPayment(source.readString());
			mRequestmentBeanMsg.setPass(source.readString());
			mRequestmentBeanMsg.setTruck(source.readString());
			mRequestmentBeanMsg.setInsure(source.readString());
			mRequestmentBeanMsg.setBelong(source.readString());

			mRequestmentBeanMsg.setTimes(source.readString());
			mRequestmentBeanMsg.setLabel(source.readString());
			mRequestmentBeanMsg.setIspush(source.readString());
			mRequestmentBeanMsg.setBrandname(source.readString());
			mRequestmentBeanMsg.setModelname(source.readString());
			mRequestmentBeanMsg.setDetailname(source.readString());

			List<Merchant> merchantsList = new ArrayList<RequestmentBeanMsg.Merchant>();
			// The class loader of this Creator is used to locate Merchant.CREATOR for each element
			// in the list.
			source.readList(merchantsList, getClass().getClassLoader());
			mRequestmentBeanMsg.setMerchantsList(merchantsList);

			// Read last to match its position as the final write in writeToParcel.
			mRequestmentBeanMsg.setMidDing(source.readString());
			return mRequestmentBeanMsg;
		}

		@Override
		public RequestmentBeanMsg[] newArray(int size) {
			return new RequestmentBeanMsg[size];
		}
	};
}
