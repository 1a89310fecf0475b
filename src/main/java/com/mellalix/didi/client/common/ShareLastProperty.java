/*
 * Keeps app state across launches in the private preferences file "sharelastproperty". Each object
 * is Java-serialized, Base64-encoded and stored as a string under one of the key constants or a
 * literal key. Typed put and get pairs wrap one private writer and one reader, so stored values
 * must be Serializable. The preferences handle is a static field set by the constructor, which the
 * static status accessors also use, so an instance must be created before those are called.
 */
package com.mellalix.didi.client.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellalix.didi.client.didi.DidiCityId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class ShareLastProperty {

	public final static String LOCATION = "location"; // 保存当前比较完备的位置信息
	public final static String DIDI_R_LOCTION = "didi_r_key"; // 保存当前比较完备的R位置信息
	public final static String DIDI_E_LOCTION = "didi_e_key"; // 保存当前比较完备的E位置信息
	public final static String DIDI_STARTLOACTION = "didi_express_startlocation_key"; // 保存
																						// 快递地址信息
	public final static String DIDI_ENDLOCATION = "didi_express_endlocation_key"; // 保存
																					// 快递地址信息
	public final static String DIDI_G_SENDGOODSLOCTION = "didi_g_sendgoods_key"; // 保存当前比较完备的发货位置信息

	public final static String DIDI_G_GETGOODSLOCTION = "didi_g_getgoods_key"; // 保存当前比较完备的收货位置信息

	public final static String DIDI_CITYSELECT = "didi_cityselect"; // 当前选择的城市等信息

	public final static String DIDI_CITYSELE = "didi_cityselectzhi"; // 可以线下支付的城市增值服务

	public final static String DIDI_CITYSELE_HAS_CAR = "didi_cityselectzhi_has_goods"; // 可以货运的城市
	public final static String DIDI_CITYSELE_ID = "didi_cityselectzhi_id";// 可以线下支付的城市增值服务
																			// id
	public final static String DIDI_CITYSELE_ID_HAS_CAR = "didi_cityselectzhi_id_has_car";// 可以货运的城市
																							// id

	public final static String DIDI_STATESELE = "didi_stateselectzhi";
	public final static String DIDI_STATESELE_ID = "didi_stateselectzhi_id"; // 可以线下支付的城市增值服务名称等

	public final static String DIDI_C_BUDGET = "didi_c_budget_key";// 拼车预算信息

	public final static String DIDI_C_CARFUKUAN = "didi_c_carfukuan_key";// 拼车车辆付款信息

	public final static String DIDI_C_CARINFO = "didi_c_carinfo_key";// 拼车车辆信息和选项信息

	public final static String DIDI_C_CARUSE = "didi_c_caruse_key";// 拼车车辆用途

	public final static String DIDI_S_CITY = "didi_s_city_key";// 车辆选择的城市

	public final static String DIDI_S_TIME = "didi_s_time_key";// 顺风车时间

	public final static String DIDI_S_CARINFO = "didi_s_carinfo_key";// 顺风车选择的车辆信息

	public final static String DIDI_A_TIME = "didi_a_time_key";// 安全出行时间

	public final static String DIDI_A_CARINFO = "didi_a_carinfo_key";

	public final static String DIDI_A_BAOXIANCHOOSE = "didi_a_baoxianchoose_key";// 安全出行保险

	public final static String DIDI_A_BAOXIANCOMPLANY = "didi_a_baoxiancomplany_key";// 安全出行保险公司

	public final static String DIDI_A_BAOXIANDETAIL = "didi_a_baoxiandetail_key";// 安全出行保险详细信息

	public final static String DIDI_A_BAOXIANDETAIL_JSON = "didi_a_baoxiandetail_json";// 安全出行保险详细信息

	public final static String DIDI_D_CITY = "didi_d_city_key";// 代驾城市

	public final static String DIDI_R_SELECTCARINFO = "didi_r_selectcarinfo_key"; // 上次预约选择一手车的车型等信息

	public final static String DIDI_E_SELECTCARINFO = "didi_e_selectcarinfo_key";

	public final static String DIDI_I_COLLECTCITY = "didi_i_collectcity_key"; // 安心偶遇终点城市

	public final static String DIDI_I_SENDGOODSLOCTION = "didi_i_sendgoods_key"; // 安心偶遇发货地

	public final static String DIDI_I_TRUCKTYPE = "didi_i_trucktype_key"; // 安心偶遇车型

	public final static String DIDI_B_CARTYPE = "didi_b_cartype_key"; // 记忆叫应车型

	public final static String DIDI_B_DESTNATION = "didi_b_destnation_key"; // 叫应目的地

	public final static String DIDI_B_DEPARTURE = "didi_b_departure_key"; // 叫应出发地

	public final static String DIDI_T_TRUCKTYPE = "didi_t_trucktype_key"; // 货运的上次的车型信息
	
	/**
	 * Shared by all instances and replaced by each constructor call; setStatus and getStatus throw
	 * NullPointerException until one instance exists.
	 */
	static SharedPreferences sharedPreferences;


	

	/**
	 * 构造函数，用context得到sharedPreferences的文件 先得到当前的上下文
	 */

	public ShareLastProperty(Context context) {
		sharedPreferences = context.getSharedPreferences("sharelastproperty", Context.MODE_PRIVATE);
	}

	/**
	 * 保存比较全的位置信息
	 */

	public void putLocation(String name, LocationBean propertyValue) {
		// A null value is skipped, so the previously stored value stays and cannot be cleared
		// through these setters.
		if (propertyValue != null) {
			writeObject(name, propertyValue);
		}
	}

	public void putObject(String name, Object propertyValue) {
		if (propertyValue != null) {
			writeObject(name, propertyValue);
		}
	}

	public Object getObject(String name) {
		// Returns null when the key is absent or deserialization fails.
		return readObject(name);
	}

	public LocationBean getLocation(String name) {
		LocationBean temp;
		// The cast sits outside readObject's try block, so a key holding another type throws
		// ClassCastException to the caller.
		temp = (LocationBean) readObject(name);

		return temp;
	}

	/**
	 * 保存比较全的位置信息
	 */

	public void putpropertyforExpressStartLocation(LocationBean propertyValue) {
		if (propertyValue != null) {
			writeObject(DIDI_STARTLOACTION, propertyValue);
		}
	}

	public LocationBean getpropertyforExpressStartLocation() {
		LocationBean temp;
		temp = (LocationBean) readObject(DIDI_STARTLOACTION);

		return temp;
	}

	/**
	 * 保存比较全的位置信息
	 */

	public void putpropertyforExpressEndLocation(LocationBean propertyValue) {
		if (propertyValue != null) {
			writeObject(DIDI_ENDLOCATION, propertyValue);
		}
	}

	public LocationBean getpropertyforExpressEndLocation() {
		LocationBean temp;
		temp = (LocationBean) readObject(DIDI_ENDLOCATION);

		return temp;
	}

	public void putpropertyforCitySelection(DidiCityId propertyValue) {
		if (propertyValue != null) {
			writeObject(DIDI_CITYSELECT, propertyValue);
		}
	}

	public void putpropertyforCityzengshilist(List<String> propertyValue) {
		if (propertyValue != null) {
			writeObject(DIDI_CITYSELE, propertyValue);
		}
	}

	public void putpropertyforCityzengshilistforHascar(List<String> propertyValue) {
		if (propertyValue != null) {
			writeObject(DIDI_CITYSELE_HAS_CAR, propertyValue);
		}
	}

	public void putpropertyforStatezengshilist(List<String> propertyValue) {
		if (propertyValue != null) {
			writeObject(DIDI_STATESELE, propertyValue);
		}

	}

	public void putPropertyForLastCarTypeNameList(List<String> propertyValue) {
		if (propertyValue != null) {
			// Literal keys like this one are not among the constants above, so look here to find
			// them.
			writeObject("car_type_name_last_selected", propertyValue);
		}
	}

	public void putPropertyOrderIdAndTimeList(List<String> propertyValue) {
		if (propertyValue != null) {
			writeObject("orderid_and_time", propertyValue);
		}
	}

	public List<String> getOrderIdAndTimeList() {
		List<String> list;
		// The unchecked cast does not check element types; a mismatch shows up only when an
		// element is used.
		list = (List<String>) readObject("orderid_and_time");
		return list;
	}

	public List<String> getLastCarTypeNameList() {
		List<String> list;
		list = (List<String>) readObject("car_type_name_last_selected");
		return list;
	}

	public void putPropertyForLastCarTypeIdList(List<String> propertyValue) {
		if (propertyValue != null) {
			writeObject("car_type_id_last_selected", propertyValue);
		}
	}

	public List<String> getLastCarTypeIdList() {
		List<String> list;
		list = (List<String>) readObject("car_type_id_last_selected");
		return list;
	}

	public List<String> getCityzengshilist() {
		List<String> list;
		list = (List<String>) readObject(DIDI_CITYSELE);

		return list;
	}

	public List<String> getCityzengshilistforhascar() {
		List<String> list;
		list = (List<String>) readObject(DIDI_CITYSELE_HAS_CAR);

		return list;
	}

	public List<String> getStatezengshilist() {
		List<String> list;
		list = (List<String>) readObject(DIDI_STATESELE);

		return list;
	}

	public void putpropertyforCityzengshiIdList(List<String> propertyValue) {
		if (propertyValue != null) {
			writeObject(DIDI_CITYSELE_ID, propertyValue);
		}
	}

	public void putpropertyforCityzengshiIdListforHascar(List<String> propertyValue) {
		if (propertyValue != null) {
			writeObject(DIDI_CITYSELE_ID_HAS_CAR, propertyValue);
		}
	}

	public void putpropertyforStatezengshiIdList(List<String> propertyValue) {
		if (propertyValue != null) {
			writeObject(DIDI_STATESELE_ID, propertyValue);
		}
	}

	public List<String> getCityzengshiIdList() {
		List<String> list;
		list = (List<String>) readObject(DIDI_CITYSELE_ID);

		return list;
	}

	public List<String> getCityzengshiIdListforHascar() {
		List<String> list;
		list = (List<String>) readObject(DIDI_CITYSELE_ID_HAS_CAR);

		return list;
	}

	public List<String> getStatezengshiIdList() {
		List<String> list;
		list = (List<String>) readObject(DIDI_STATESELE_ID);

		return list;
	}

	public DidiCityId getpropertyforCitySelection() {
		DidiCityId temp;
		temp = (DidiCityId) readObject(DIDI_CITYSELECT);

		return temp;
	}

	/**
	 * Serializes the object, Base64-encodes the bytes and stores the result as a string. An
	 * IOException, including NotSerializableException, is printed and nothing is written.
	 */
	private void writeObject(String name, Object object) {
		// 创建一个字节数组输出流,当数据满的时候会自动增加容量
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 创建一个对象输出流, 它可以包装一个其他类型的目标输出流, 如: 文件输出流:
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// 将对象写入字节流
			oos.writeObject(object);
			// 将字节数组转换为base64类型的字符串,此时的字符串中可能存在特殊字符
			String person_base64 = new String(
					Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(name, person_base64);
			// commit writes synchronously before returning, and its boolean result is ignored.
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reverses writeObject. Any failure, such as a missing key, bad data or an unknown class, is
	 * caught and yields null.
	 */
	private Object readObject(String name) {

		Object obj = null;
		try {
			String person_base64 = (sharedPreferences.getString(name, ""));
			// 对Base64格式的字符串进行解码
			byte[] base64_person_byte = Base64.decodeBase64(person_base64
					.getBytes());
			// 创建一个字节数组输输入流
			ByteArrayInputStream bais = new ByteArrayInputStream(
					base64_person_byte);
			// 创建一个对象输入流,将字节数组输入流传入
			ObjectInputStream ois = new ObjectInputStream(bais);
			// 从字节输入流中读取一个对象
			obj = ois.readObject();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;

	}

	/**
	 * 保存状态值
	 * @param status
	 */
	public static void setStatus(int status) {
		// Stored as a plain int, not serialized; getStatus returns 0 when nothing has been saved.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("status", status);
		editor.commit();
	}
	
	public static int getStatus() {
		return sharedPreferences.getInt("status", 0);
	}
	
}
