/*
 * Process-wide static map from contact JID to chat thread ID; destory() empties it.
 */
package com.mellalix.didi.client.xmpp;

import java.util.HashMap;
import java.util.Map;

/** 
 * 保存每个联系人对应的会话线程ID
 */  
public class ChatThreadManager {  
    public static Map<String,String> chatThreads = new HashMap<String, String>();  
  
    public static void destory(){  
        chatThreads.clear();  
    }  
  
}
