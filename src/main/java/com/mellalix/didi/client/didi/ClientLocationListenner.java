/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.mellalix.didi.client.didi;

public class ClientLocationListenner {
}
