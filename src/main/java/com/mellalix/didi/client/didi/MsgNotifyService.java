/*
 * Empty class with no fields or methods.
 */
package com.mellalix.didi.client.didi;

public class MsgNotifyService {
}
