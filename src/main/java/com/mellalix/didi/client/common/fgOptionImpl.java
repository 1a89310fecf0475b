/*
 * Adds, hides or shows support fragments for one activity. Each call opens, fills and commits its
 * own FragmentTransaction, so changes are scheduled rather than applied at once. add targets the
 * container id given at construction; hide and show act on fragments already added.
 */
package com.mellalix.didi.client.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.mellalix.didi.client.R;

public class fgOptionImpl implements
		fragmentOption {

	FragmentActivity mContext = null;
	int container;
	
	public fgOptionImpl(FragmentActivity probect, int containerID){
		this.mContext = probect;
		// The container view id that addToContainer places fragments into.
		container = containerID;
	}

	@Override
	public void addToContainer(Fragment from_act) {
		FragmentTransaction ft = mContext.getSupportFragmentManager()
				.beginTransaction();
		mContext.getSupportFragmentManager().findFragmentById(container);
		// add does not replace, so repeated calls stack fragments in the same container.
		ft.add(container, from_act);
		// commit throws IllegalStateException if called after the activity has saved its state.
		ft.commit();
	}

	@Override
	public void hide(Fragment fg) {
		FragmentTransaction ft = mContext.getSupportFragmentManager()
				.beginTransaction();
		mContext.getSupportFragmentManager().findFragmentById(R.id.container);
		ft.hide(fg);
		ft.commit();
	}

	@Override
	public void show(Fragment fg) {
		FragmentTransaction ft = mContext.getSupportFragmentManager()
				.beginTransaction();
		mContext.getSupportFragmentManager().findFragmentById(R.id.container);
		ft.show(fg);
		ft.commit();
	}

}
