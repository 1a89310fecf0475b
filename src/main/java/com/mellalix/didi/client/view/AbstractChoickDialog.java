package com.mellalix.didi.client.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mellalix.didi.client.R;

import java.util.List;

/**
 * Dialog with a title, a list and OK/Cancel buttons; subclasses give mListView its adapter.
 * Either button dismisses it first; OK then calls its listener with button index 0.
 */
public abstract class AbstractChoickDialog extends Dialog implements View.OnClickListener {
	protected Context mContext;
	protected List<?> mList;
	protected ListView mListView;
	protected TextView mTitleView;
	protected Button mButtonOK;
	protected Button mButtonCancel;

	protected DialogInterface.OnClickListener mOkClickListener;

	public AbstractChoickDialog(Context context, List<?> list) {
		super(context);
		mContext = context;
		mList = list;
		initView();
	}

	protected void initView() {
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.didi_consultation_dialog_lv);
		mTitleView = (TextView) findViewById(R.id.tvDCDTitle);
		mListView = (ListView) findViewById(R.id.lvDCDList);
		mButtonOK = (Button) findViewById(R.id.btDCDOk);
		mButtonCancel = (Button) findViewById(R.id.btDCDCancel);
		mButtonOK.setOnClickListener(this);
		mButtonCancel.setOnClickListener(this);
		// Transparent window: only the layout's own background shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public void setOnOKButtonListener(DialogInterface.OnClickListener onClickListener) {
		mOkClickListener = onClickListener;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.btDCDOk && mOkClickListener != null) {
			mOkClickListener.onClick(this, 0);
		}
	}
}
