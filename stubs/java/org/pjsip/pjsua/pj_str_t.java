/*
 * Stand-in for org.pjsip.pjsua.pj_str_t of pjsip's Java binding (a native library, see pjsua.java):
 * a string handed to or read from the stack.
 */
package org.pjsip.pjsua;

public class pj_str_t {
	private final String ptr;

	pj_str_t(String ptr) {
		this.ptr = ptr == null ? "" : ptr;
	}

	public String getPtr() {
		return ptr;
	}
}
