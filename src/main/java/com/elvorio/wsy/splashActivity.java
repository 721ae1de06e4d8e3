/*
 * The splash screen and, with call_type 1, the login screen share this class and one Handler. On
 * the splash path the 301 reply sends the 302 request, and the 302 reply calls goNext, so the
 * screen moves on even when a request fails. The login path sends 303 only when the button is
 * pressed. Each reply reaches handleMessage with the type, state and content packed by
 * MyUtil.gotoHandler.
 */
package com.elvorio.wsy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;

import org.selrivo.MyHttpConnection;
import org.selrivo.MyUtil;

/**
 * 启动画面: 保存屏幕尺寸, 取得Tab信息(301)和启动公告(302), 然后进入公告或主画面.
 * call_type 为 1 时是登录画面(303).
 */
public class splashActivity extends MyBaseActivity2 {

	private EditText etPhone;
	private EditText etPassword;
	private String m_strPassword = "";

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String response = msg.getData().getString("content");
			if (mContext == null) return;
			JSONObject jsContentObj = null;
			// State 1 means a network failure. Any other state is re-derived: 0 if the body parses
			// to a JSON object, 2 if parsing throws or yields null. So jsContentObj is only usable
			// when state is 0.
			if (state != 1) {
				state = 2;
				try {
					jsContentObj = JSON.parseObject(response);
					if (jsContentObj != null) state = 0;
				} catch (Exception e) {}
			}
			// result is null on states 1 and 2, so every "1".equals check below is false and
			// jsContentObj is never touched.
			String result = state == 0 ? jsContentObj.getString("result") : null;

			switch (type) {
				// Tab信息: 失败时保留原来的
				case 301:
					if ("1".equals(result) && jsContentObj.getJSONObject("info") != null) {
						UtilsMe.setTabInfoJObj(mContext, jsContentObj.getJSONObject("info").toJSONString());
					}
					postInfo(302);
					break;

				// 启动公告: 没有公告时存 "{}"
				case 302:
					if ("1".equals(result)) {
						JSONObject info = jsContentObj.getJSONObject("info");
						UtilsMe.setGonggaoInfoJArr(mContext, (info == null || info.isEmpty()) ? "{}" : info.toJSONString());
					}
					goNext();
					break;

				// 登录
				case 303:
					// The busy flag set in login() is cleared first, so the button works again
					// whatever the outcome.
					setThread_flag(false);
					if (state == 1) {
						Toast.makeText(mContext, R.string.error_msg_network, Toast.LENGTH_SHORT).show();
						break;
					}
					if (state == 2) {
						Toast.makeText(mContext, R.string.error_msg_content, Toast.LENGTH_SHORT).show();
						break;
					}
					String message = jsContentObj.getString("msg");
					// Account error codes are toasted by processErrorResult and stop here. Other
					// results that are not "1" fall through to the generic failure toast.
					if (MyUtil.processErrorResult(mContext, result, message)) break;
					if ("1".equals(result)) {
						// Saves userInfo together with the password captured in m_strPassword when
						// the request was sent, then reloads MyGlobal.user from preferences.
						MyUtil.saveUserInfo(mContext, jsContentObj.getJSONObject("userInfo"), m_strPassword);
						UtilsMe.setIsLogin(mContext, true);
						Intent it = new Intent(mContext, MainActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
						finish();
					} else {
						shortToast(mContext, MyUtil.isEmpty(message) ? getString(R.string.scr_msg_denglu_shibai) : message);
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// In login mode the method returns early, so the screen size, storage setup and the
		// 301/302 requests are all skipped.
		if (getIntent().getIntExtra("call_type", 0) == 1) {
			setContentView(R.layout.activity_login);
			findViewById(R.id.btnBack).setOnClickListener(this);
			findViewById(R.id.btnLogin).setOnClickListener(this);
			etPhone = (EditText) findViewById(R.id.etPhone);
			etPassword = (EditText) findViewById(R.id.etPassword);
			return;
		}

		setContentView(R.layout.activity_splash);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		UtilsMe.setScreenW(this, dm.widthPixels);
		UtilsMe.setScreenH(this, dm.heightPixels);
		myglobal.SCR_WIDTH = dm.widthPixels;
		UtilsMe.initStorage();

		postInfo(301);
	}

	private void postInfo(int type) {
		RequestParams params = new RequestParams();
		params.put("platformId", "41");
		new MyHttpConnection().post(mContext, type, params, handler);
	}

	private void goNext() {
		Intent it;
		// The announcement screen is shown only when a stored announcement image URL exists.
		if (!MyUtil.isEmpty(UtilsMe.getGonggaoImgUrl(mContext))) {
			it = new Intent(mContext, GonggaoActivity.class);
		} else {
			it = new Intent(mContext, MainActivity.class);
		}
		startActivity(it);
		finish();
	}

	private void login() {
		String phone = etPhone.getText().toString().trim();
		String password = etPassword.getText().toString();
		if (MyUtil.isEmpty(phone)) {
			shortToast(mContext, getString(R.string.scr_msg_shuru_shoujihao));
			return;
		}
		if (MyUtil.isEmpty(password)) {
			shortToast(mContext, getString(R.string.scr_msg_shuru_mima));
			return;
		}
		// Taps are ignored while a login request is in flight, so m_strPassword still matches the
		// request whose reply arrives.
		if (getThread_flag()) return;
		setThread_flag(true);
		m_strPassword = password;

		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("password", password);
		// installId is "" when no push client id has been stored.
		params.put("installId", MyUtil.readSecurePrefer(mContext, "wsy_getui_cid"));
		params.put("platformId", "41");
		new MyHttpConnection().post(mContext, 303, params, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnLogin:
				login();
				break;
		}
	}
}
