/*
 * Stand-in for com.baidu.mapapi.map.Symbol of the Baidu Map SDK v2, which no registry serves:
 * how a Graphic's line is drawn (colour, components 0 to 255, and width in pixels).
 */
package com.baidu.mapapi.map;

public class Symbol {

	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;
	}

	Color lineColor;
	int lineWidth;

	public void setLineSymbol(Color color, int width) {
		lineColor = color;
		lineWidth = width;
	}
}
