/*
 * Stand-in for ThinkAndroid's org.think.common.TAStringUtils, which no registry serves:
 * only the member that this project calls.
 */
package org.think.common;

public class TAStringUtils {

	/** True for null or an empty string. */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
