/*
 * Edit text for remarks that strips disallowed characters from its content as it changes, and
 * shows a warning when the length reaches a limit.
 */
package com.mellalix.didi.client.didi;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.Toast;

import com.mellalix.didi.client.xmpp.BaseEditText;
import com.mellalix.xmpp.core.helper.XmppTextFilterHelper;

public class DidiRemarkEditText extends BaseEditText {
    int maxCount = 40;

    public DidiRemarkEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void filterText(CharSequence s, int start, int before, int count) {
        // Ignores the change arguments and filters the whole current text. When filtering changed
        // it, the filtered text replaces the content and the cursor moves to the end.
        String text = getText().toString();
        String filterText = XmppTextFilterHelper.chatStringFilter(text.toString());
        if(!text.equals(filterText)){
            setText(filterText);
            setSelection(filterText.length());
        }
    }
    
    public void setMaxCount(int count){
    		maxCount = count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        int count = s.toString().length();
        // The toast appears only when the length equals maxCount exactly (40 unless setMaxCount
        // changed it); this check does not block further input.
        if(count == maxCount){
            Toast.makeText(getContext(), "最多只能输入"+count+"个字", Toast.LENGTH_SHORT).show();
        }
    }
}
