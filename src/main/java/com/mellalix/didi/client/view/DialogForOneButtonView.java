/*
 * Builds and shows a separate AlertDialog, held in dlg, as soon as it is constructed; the
 * surrounding AlertDialog object is never shown by this code. The custom layout is set on dlg's
 * window after show. The close text cancels dlg before passing the tapped view to the optional
 * listener.
 */
package com.mellalix.didi.client.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mellalix.didi.client.R;

public class DialogForOneButtonView extends AlertDialog {
	AlertDialog dlg;
	
	public DialogForOneButtonView(Context mContext, String title, String content, String clsoeStr,
			final APopupWindow.onClickItemListener closeOnClickListener) {
		super(mContext);
		dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_for_one_button);
		TextView tvDFOBTitle = (TextView) window.findViewById(R.id.tvDFOBTitle);
		tvDFOBTitle.setText(title);
		TextView tvDFOBContent = (TextView) window.findViewById(R.id.tvDFOBContent);
		tvDFOBContent.setText(content);
		TextView tvDFOBClose = (TextView) window.findViewById(R.id.tvDFOBClose);
		tvDFOBClose.setText(clsoeStr);
		tvDFOBClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogForOneButtonView.this.dlg.cancel();
				if (closeOnClickListener != null) {
					closeOnClickListener.clickItem(v);
				}
			}
		});
	}

}
