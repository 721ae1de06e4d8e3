/*
 * Tab-host counterpart of MyBaseActivity: onCreate stores this as mContext and the application
 * cast to MyGlobal, and onDestroy nulls mContext before the superclass runs.
 */
package com.elvorio.wsy;

import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;

import org.selrivo.MyGlobal;

public class MyBaseTabActivity extends TabActivity {
	protected Context mContext = null;
	protected MyGlobal myglobal = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		myglobal = (MyGlobal) getApplication();
	}

	@Override
	protected void onDestroy() {
		mContext = null;
		super.onDestroy();
	}
}
