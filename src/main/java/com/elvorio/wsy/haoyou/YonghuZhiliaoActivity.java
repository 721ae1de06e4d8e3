/*
 * Profile screen for the user index passed under IT_KEY_IDX: the photo is requested at once from
 * that index, and request 314 fetches name, sex and marital state, which the handler fills into
 * the text views when the result is "1" and a userInfo object is present.
 */
package com.elvorio.wsy.haoyou;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvorio.wsy.GlobalConst;
import com.elvorio.wsy.MyBaseActivity2;
import com.elvorio.wsy.R;
import com.elvorio.wsy.UtilsMe;
import com.loopj.android.http.RequestParams;

import org.selrivo.MyHttpConnection;
import org.selrivo.MyUtil;

/**
 * 用户资料 (IT_KEY_IDX): 名字、头像、性别、婚姻状况(314).
 */
public class YonghuZhiliaoActivity extends MyBaseActivity2 {

	private long m_lIdx = 0;

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String response = msg.getData().getString("content");
			if (mContext == null) return;
			JSONObject jsContentObj = null;
			// State 1 stays a network error; otherwise a parsed JSON object gives 0 and anything
			// else 2, e.g. an empty reply ends as 2.
			if (state != 1) {
				state = 2;
				try {
					jsContentObj = JSON.parseObject(response);
					if (jsContentObj != null) state = 0;
				} catch (Exception e) {}
			}

			switch (type) {
				case 314:
					if (state == 1) {
						Toast.makeText(mContext, R.string.error_msg_network, Toast.LENGTH_SHORT).show();
						break;
					}
					if (state == 2) {
						Toast.makeText(mContext, R.string.error_msg_content, Toast.LENGTH_SHORT).show();
						break;
					}
					String result = jsContentObj.getString("result");
					String message = jsContentObj.getString("msg");
					if (MyUtil.processErrorResult(mContext, result, message)) break;
					// userInfo holds sex and marryState as numbers; UtilsMe turns each into text
					// before it is formatted into its label string.
					JSONObject info = jsContentObj.getJSONObject("userInfo");
					// A success without userInfo falls to the else branch and shows only the
					// message, if any.
					if ("1".equals(result) && info != null) {
						((TextView) findViewById(R.id.tvName)).setText(info.getString("userName"));
						((TextView) findViewById(R.id.tvSex)).setText(
								getString(R.string.scr_xingbie, UtilsMe.getSex(mContext, info.getIntValue("sex"))));
						((TextView) findViewById(R.id.tvMarry)).setText(
								getString(R.string.scr_hunyin, UtilsMe.getMarryState(mContext, info.getIntValue("marryState"))));
					} else if (!MyUtil.isEmpty(message)) {
						shortToast(mContext, message);
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yonghu_zhiliao);

		// 0 is used when the extra is missing, and is then sent as the userIdx parameter.
		m_lIdx = getIntent().getLongExtra(GlobalConst.IT_KEY_IDX, 0);

		findViewById(R.id.btnBack).setOnClickListener(this);
		// The photo does not wait for the reply: its URL is built from the index alone.
		showImageByLoader(UtilsMe.getUserImg(m_lIdx, false), (ImageView) findViewById(R.id.ivPhoto),
				optionsIcon, R.drawable.default_icon);

		RequestParams params = new RequestParams();
		params.put("userToken", myglobal.user.getUserToken());
		params.put("installId", MyUtil.readSecurePrefer(mContext, "wsy_getui_cid"));
		params.put("userIdx", "" + m_lIdx);
		new MyHttpConnection().post(mContext, 314, params, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
		}
	}
}
