/*
 * Names two view interactions, a click and a long click.
 */
package com.ixberia.core.utils;

public enum ViewEvent {
	Click, LongClick;
}
