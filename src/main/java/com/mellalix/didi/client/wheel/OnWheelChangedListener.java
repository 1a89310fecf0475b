package com.mellalix.didi.client.wheel;

/**
 * Receives the wheel plus its previous and new values on each change.
 */
public interface OnWheelChangedListener {
	/**
	 * 改变牌
	 * 
	 * @param wheel
	 *            资源牌
	 * @param oldValue
	 *            上一次价值
	 * @param newValue
	 *            新值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
