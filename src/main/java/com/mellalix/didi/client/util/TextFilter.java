package com.mellalix.didi.client.util;

/**
 * 
 * 功能描述：  文本过滤
 */
public class TextFilter {
	
}
