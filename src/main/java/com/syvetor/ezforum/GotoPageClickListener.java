/*
 * Opens the page-picker dialog. Its builder is created by showPageDialog, which updatePage runs
 * whenever it makes this button's bar visible.
 */
package com.syvetor.ezforum;

import android.view.View;

class GotoPageClickListener implements View.OnClickListener {
	final PostFragment fragment;

	GotoPageClickListener(PostFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.pageDialogBuilder.show();
	}
}
