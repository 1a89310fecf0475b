/*
 * Stand-in for com.baidu.mapapi.search.MKSuggestionResult of the Baidu Map SDK v2, which no
 * registry serves: place names that match what was typed, with their city and district.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKSuggestionResult {

	public static class Suggestion {
		public String key;
		public String city;
		public String district;
	}

	final List<Suggestion> suggestions = new ArrayList<Suggestion>();

	public int getSuggestionNum() {
		return suggestions.size();
	}

	public Suggestion getSuggestion(int index) {
		return suggestions.get(index);
	}
}
