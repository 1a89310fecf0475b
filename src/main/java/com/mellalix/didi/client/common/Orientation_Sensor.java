package com.mellalix.didi.client.common;

/**
 * 手机摆放方向（由方向传感器的俯仰角和横滚角得出）
 * DEGREE_0: 竖直握持；DEGREE_90: 横放（向左或向右侧立）；DEGREE_ERROR: 平放、倒置或无法判断
 */
public enum Orientation_Sensor {
	DEGREE_ERROR, DEGREE_0, DEGREE_90;

	/**
	 * @param pitch 俯仰角（-180~180，竖直握持时约为-90）
	 * @param roll 横滚角（-90~90，侧立时约为±90）
	 */
	public static Orientation_Sensor getOrientationSensor(float pitch, float roll) {
		if (Math.abs(roll) > 45) {
			return DEGREE_90;
		}
		if (pitch < -45 && pitch > -135) {
			return DEGREE_0;
		}
		return DEGREE_ERROR;
	}
}
