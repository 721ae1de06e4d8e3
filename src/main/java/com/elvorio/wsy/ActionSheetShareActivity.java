/*
 * Shows a translucent share action sheet whose panel slides in once and reports the chosen action
 * to the caller. A click stores the action code in selected and calls hidePane, which plays the
 * panel animation. When that animation ends, gotoHandler posts a message. The handler turns type
 * 200 into RESULT_CANCELED and type 201 into RESULT_OK carrying a "selected" extra, then finishes.
 * Back press and a tap on secMain both take the cancel path. The refresh option is hidden when the
 * screen is started with FROM_TYPE_QRCORD.
 */
package com.elvorio.wsy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvorio.wsy.items.ActionItem;

import java.util.ArrayList;

import org.selrivo.expand.ExpandAnimation;

public class ActionSheetShareActivity extends UIBaseActivity implements View.OnClickListener
{
	/**
	 * Compared against the IT_KEY_FROME_TYPE extra, which defaults to 0 when absent. Only
	 * FROM_TYPE_QRCORD changes the layout.
	 */
	public static int FROM_TYPE_WEBVIEW = 0;
	public static int FROM_TYPE_QRCORD = 1;
	
	/**
	 * Action codes placed in the result's "selected" extra so the caller can dispatch on them.
	 */
	public static int WECHAT = 1000;
	public static int WECHAT_MOMENT = 1001;
	public static int SINA = 1002;
	public static int QQ = 1003;
	public static int QZONE = 1004;
	public static int BROWSER = 1005;
	public static int COPYLINK = 1006;
	public static int REFRESH = 1007;
	
	ArrayList<ActionItem> actionList;

	LinearLayout pushLayout = null;

	/**
	 * Guards the first window-focus change so the slide-in setup and animation run once, not on
	 * every later focus gain.
	 */
	boolean bFlag = false;
	
	/**
	 * Action code from the last click. It is read only after the hide animation, when the handler
	 * builds the result.
	 */
	int selected = 0;
	
	// 画面类型
	private int m_nFromType = 0;

	/*-----------------------------------------------------------------------------------------------------
	 * 画面标准
	 * -----------------------------------------------------------------------------------------------------
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actionsheet_share_layout);
		
		// 画面来源
		m_nFromType = getIntent().getIntExtra(GlobalConst.IT_KEY_FROME_TYPE, 0);

		// 相应点击事件添加
		this.findViewById(R.id.secMain).setOnClickListener(this);
		this.findViewById(R.id.llWechatMoment).setOnClickListener(this);
		this.findViewById(R.id.llSina).setOnClickListener(this);
		this.findViewById(R.id.llQQ).setOnClickListener(this);
		this.findViewById(R.id.llWechat).setOnClickListener(this);
		this.findViewById(R.id.llBrowser).setOnClickListener(this);
		this.findViewById(R.id.llCopyLink).setOnClickListener(this);
		this.findViewById(R.id.llRefresh).setOnClickListener(this);

		//......................二维码显示页面时，"刷新"选项隐藏处理 ................................... //
		if (m_nFromType == FROM_TYPE_QRCORD) {
			// INVISIBLE rather than GONE keeps the option's space, so the other options stay where
			// they are.
			this.findViewById(R.id.llRefresh).setVisibility(View.INVISIBLE);
		}
		
		pushLayout = (LinearLayout) this.findViewById(R.id.pushLayout);
		// Kept hidden until the first focus change, when the panel has been measured.
		pushLayout.setVisibility(View.INVISIBLE);
	}

	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);

		if (!bFlag) 
		{
			bFlag = true;
			// getHeight is only nonzero after layout, which is why this runs here and not in
			// onCreate. A bottom margin of minus the height, e.g. -240 for a 240 px panel, puts
			// the panel just below its parent's bottom edge before the animation starts.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pushLayout.getLayoutParams();
			lp.bottomMargin = pushLayout.getHeight() * -1;
			pushLayout.setVisibility(View.GONE);

			ExpandAnimation expandAni = new ExpandAnimation(pushLayout, 300);
			pushLayout.startAnimation(expandAni);
		}
	}
	
	protected void onApplyThemeResource(Resources.Theme theme, int resid,
			boolean first) {
		super.onApplyThemeResource(theme, resid, first);
		// Applies the translucent no-title style over the activity theme, forcing it on top of the
		// declared theme.
		theme.applyStyle(android.R.style.Theme_Translucent_NoTitleBar, true);
	}

	public void onBackPressed() {
		// Back goes through the same animated cancel as a tap on secMain instead of finishing at
		// once.
		hidePane(200);
	}
	
	/*-----------------------------------------------------------------------------------------------------
	 * 点击处理 (200: 取消, 201: 选择)
	 * -----------------------------------------------------------------------------------------------------
	 */
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.secMain:
				// Code 200 carries no selection, so the caller gets RESULT_CANCELED.
				hidePane(200);
				break;
				
			case R.id.llWechat:
				selected = WECHAT;
				hidePane(201);
				break;

			case R.id.llWechatMoment:
				selected = WECHAT_MOMENT;
				hidePane(201);
				break;

			case R.id.llQQ:
				selected = QQ;
				hidePane(201);
				break;
				
			case R.id.llSina:
				selected = SINA;
				hidePane(201);
				break;
				
			case R.id.llBrowser:
				selected = BROWSER;
				hidePane(201);
				break;
				
			case R.id.llCopyLink:
				selected = COPYLINK;
				hidePane(201);
				break;
				
			case R.id.llRefresh:
				selected = REFRESH;
				hidePane(201);
				break;
				
			default:
				break;
		}
	}

	/*-----------------------------------------------------------------------------------------------------
	 * 返回结果
	 * -----------------------------------------------------------------------------------------------------
	 */
	void returnResult(int type) 
	{
		// Gives the same result as the handler's 201 branch, but with the code passed in and
		// without the hide animation.
		Intent it = getIntent();
		it.putExtra("selected", type);
		setResult(Activity.RESULT_OK, it);
		finish();
	}

	/*-----------------------------------------------------------------------------------------------------
	 * 事件处理
	 * -----------------------------------------------------------------------------------------------------
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");

			switch (type) {
				case 200:
					// Cancel returns no data intent.
					setResult(Activity.RESULT_CANCELED);
					finish();
					break;
				case 201:
		        	// 返回处理
					Intent it = getIntent();
		    		// The launching intent is returned with "selected" added, so any extras the
		    		// caller sent come back with it.
		    		it.putExtra("selected", selected);
		    		
		    		setResult(Activity.RESULT_OK, it);
		    		finish();
					break;
				default:
					break;
			}
		}
	};

	private void gotoHandler(int type) {
		// Going through the handler queues the message, so setResult and finish run after the
		// animation callback has returned rather than inside it.
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("type", type);
		msg.setData(b);

		handler.sendMessage(msg);
	}

	protected void hidePane(final int type) 
	{
		ExpandAnimation expandAni = new ExpandAnimation(pushLayout, 300);
		expandAni.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			// The result is delivered only when the animation ends, so the panel is seen moving
			// before the activity closes.
			public void onAnimationEnd(Animation arg0) {
				gotoHandler(type);
			}
		});

		pushLayout.startAnimation(expandAni);
	}
}
