/*
 * Stand-in for org.pjsip.pjsua.pj_pool_t of pjsip's Java binding (see pjsua.java): a memory pool,
 * nothing to hold here.
 */
package org.pjsip.pjsua;

public class pj_pool_t {
}
