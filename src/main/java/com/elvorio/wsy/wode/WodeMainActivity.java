/*
 * Binds four reminder checkboxes to boolean preferences and shows the current user's name and
 * phone. Each checkbox writes its preference as soon as it changes, and an unset preference reads
 * as false. Name and phone are re-read in onResume, so changes made to MyGlobal.user elsewhere
 * appear on return.
 */
package com.elvorio.wsy.wode;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elvorio.wsy.MyBaseActivity2;
import com.elvorio.wsy.R;

import org.selrivo.MyUtil;

/**
 * 我的Tab: 我的名字和手机号, 以及提醒设置 (voiceMode, vibrateMode, PTSetSound, PTSetVibrate).
 */
public class WodeMainActivity extends MyBaseActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wode_main);

		initSwitch(R.id.cbVoiceMode, "voiceMode");
		initSwitch(R.id.cbVibrateMode, "vibrateMode");
		initSwitch(R.id.cbPTSetSound, "PTSetSound");
		initSwitch(R.id.cbPTSetVibrate, "PTSetVibrate");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null phone is shown as "" inside the scr_shouji format string.
		String phone = myglobal.user.getUserPhone();
		((TextView) findViewById(R.id.tvName)).setText(myglobal.user.getUserName());
		((TextView) findViewById(R.id.tvPhone)).setText(getString(R.string.scr_shouji, phone == null ? "" : phone));
	}

	private void initSwitch(int id, final String key) {
		CheckBox cb = (CheckBox) findViewById(id);
		// The state is set before the listener is attached, so loading it does not write the
		// preference back.
		cb.setChecked(MyUtil.getBooleanPreferences(mContext, key));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MyUtil.setBooleanPreferences(mContext, key, isChecked);
			}
		});
	}

	@Override
	public void onClick(View v) {
	}
}
