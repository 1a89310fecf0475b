/*
 * Stand-in for org.pjsip.pjsua.pjsua_msg_data of pjsip's Java binding (see pjsua.java): the extra
 * headers sent with a request, as "Name: value" lines.
 */
package org.pjsip.pjsua;

import java.util.ArrayList;
import java.util.List;

public class pjsua_msg_data {
	final List<String> headers = new ArrayList<String>();
}
