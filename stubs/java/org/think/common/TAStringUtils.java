/*
 * Stand-in for ThinkAndroid's org.think.common.TAStringUtils, which no registry serves:
 * only the member that this project calls.
 */
package org.think.common;

public class TAStringUtils {

	/** True for null, an empty string, or one of white space alone. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
