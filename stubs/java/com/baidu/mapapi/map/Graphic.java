/*
 * Stand-in for com.baidu.mapapi.map.Graphic of the Baidu Map SDK v2, which no registry serves:
 * a geometry with the symbol it is drawn with, shown by a GraphicsOverlay.
 */
package com.baidu.mapapi.map;

public class Graphic {

	final Geometry geometry;
	final Symbol symbol;

	public Graphic(Geometry geometry, Symbol symbol) {
		this.geometry = geometry;
		this.symbol = symbol;
	}
}
