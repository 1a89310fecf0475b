/*
 * Turns the inherited list dialog into a multi-select list. A MultiChoicAdapter built from the
 * merchant list and the initial flags both fills mListView and handles its item clicks, and
 * getSelectItem returns the adapter's flags.
 */
package com.mellalix.didi.client.view;

import android.content.Context;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.personal.MerchantDetailBean;

import java.util.List;

public class MultiChoicDialog extends AbstractChoickDialog{
	
	private MultiChoicAdapter<String> mMultiChoicAdapter;
	
	public MultiChoicDialog(Context context, List<MerchantDetailBean> list, boolean[] flag) {
		super(context, list);
		initData(flag);
	}

	protected void initData(boolean[] flag) {
		mMultiChoicAdapter = new MultiChoicAdapter<String>(mContext, (List)mList, flag, R.drawable.selector_cb_didi_consultation);
		mListView.setAdapter(mMultiChoicAdapter);
		mListView.setOnItemClickListener(mMultiChoicAdapter);
		
	}

	public boolean[] getSelectItem(){
		return mMultiChoicAdapter.getSelectItem();
	}

}
