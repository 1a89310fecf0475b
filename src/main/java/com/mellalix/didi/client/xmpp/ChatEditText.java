/*
 * Plain EditText subclass adding no behaviour; its constructor only passes context and attributes
 * on.
 */
package com.mellalix.didi.client.xmpp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天输入框 of PersonalChat.
 */
public class ChatEditText extends EditText {

	public ChatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
