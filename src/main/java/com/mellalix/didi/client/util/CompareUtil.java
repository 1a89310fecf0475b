/*
 * Sorts strings by the upper-cased first letter of their pinyin. Entries that start with "常用" come
 * before all others, and entries that start with the R.string.ouge text are keyed as "O".
 */
package com.mellalix.didi.client.util;

import com.mellalix.didi.client.ClientApplication;
import com.mellalix.didi.client.R;
import com.ixberia.core.utils.StringHelp;

import java.util.Comparator;

public class CompareUtil {
	
	public static ChineseCharComp getChineseComparator(){
		return new ChineseCharComp();
	}
	
	
	/**
	 * 按拼音首字母进行中文排序,"常用"排在最前
	 *
	 */
	public static class ChineseCharComp implements Comparator{
		 @Override
	        public int compare(Object obj1, Object obj2) {
	        	// Any object is compared through its toString(), so a raw list of mixed types is
	        	// sorted by its text.
	        	String s1 = obj1.toString();
	        	String s2 = obj2.toString();
	        	
	        	String char1;
	        	String char2;
	        	
	        	if(s1.startsWith(ClientApplication.getApplication().getString(R.string.ouge))){
	        		char1 = "O";
	        	}else if(s1.startsWith("常用")){
	        		char1 = "常用";
	        	}else{
	        		// substring(0, 1) throws if the pinyin conversion returns an empty string.
	        		char1 = StringHelp.converterToPinYin(s1).substring(0, 1).toUpperCase();
	        	}
	        	
	        	if(s2.startsWith(ClientApplication.getApplication().getString(R.string.ouge))){
	        		char2 = "O";
	        	}else if(s2.startsWith("常用")){
	        		char2 = "常用";
	        	}else{
	        		char2 = StringHelp.converterToPinYin(s2).substring(0, 1).toUpperCase();
	        	}
	        	
	        	
	        	// Only the key's first character is compared. For example, "Beijing" and "Baotou"
	        	// both key to B and return 0, and two "常用" entries also tie.
	        	int result = 0;
	        	if(char1.equals("常用") && !char2.equals("常用")){
	        		result = -1;
	        	}else if(!char1.equals("常用") && char2.equals("常用")){
	        		result = 1;
	        	}else if(char1.equals("常用") && char2.equals("常用")){
	        		result = 0;
	        	}
	        	else if((char1.charAt(0) - char2.charAt(0)) >= 0){
	        		// Keys "C" and "B" give a difference of 1 and return 1. Equal keys leave
	        		// result at 0.
	        		if((char1.charAt(0) - char2.charAt(0)) > 0){
		            	result = 1;
		            }
		        }else{
		        	result = -1;
		        }
	            return result;
	        }
	}
}
