package com.elvorio.wsy;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvorio.wsy.faxian.SpListActivity;
import com.elvorio.wsy.haoyou.HaoyouMainActivity;
import com.elvorio.wsy.haoyou.HaoyouShenqingListActivity;
import com.elvorio.wsy.haoyou.YonghuZhiliaoActivity;
import com.elvorio.wsy.wode.WodeMainActivity;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.selrivo.DebugLog;
import org.selrivo.MyGlobal;
import org.selrivo.MyHttpConnection;
import org.selrivo.MyUtil;
import org.selrivo.db.DBUtil;
import org.selrivo.getui.GetuiPushIntentService;
import org.selrivo.http.CustomMultiPartEntity;

public class MainActivity extends MyBaseTabActivity {
	
	TabHost tabHost;
	TextView tvMsgCount;
	TextView tvFrendCount;
	TextView tvDiscoverCount;
	
	MyBroadcastReceiver myReceiver;
	
	boolean bFinish=false;
	boolean isFinish=false;
	
	private int m_nTabPos = 4;
	
	String upload_video_path;
	String upload_video_filename;
	String upload_video_isGroup;
	
	HttpClient httpClient;
	
	public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	int type = msg.getData().getInt("type");
        	
        	if(mContext==null)
    			return;
    		
    		switch(type) {
    		// 上传视频
    		case 600:
    			upload_video_path = msg.getData().getString("upload_video_path");
    			upload_video_filename = msg.getData().getString("upload_video_filename");
    			upload_video_isGroup = msg.getData().getString("upload_video_isGroup");
    			
    			HttpMultiPartPost post = new HttpMultiPartPost();
    			post.execute("");
    			break;
    			
    		// 取消上传
    		case 602:
    			if (httpClient != null) {
    				httpClient.getConnectionManager().shutdown();
    				httpClient = null;
    			}
        	}
        }
    };
	
	private class HttpMultiPartPost extends AsyncTask<String, Integer, String> {

	    long totalSize;
	    ProgressDialog pd;
	    HttpClient client;

	    protected void onPreExecute() {
	        client = httpClient = new DefaultHttpClient();
	    }
	    
	    @Override
	    protected String doInBackground(String... sUrl) {
	        String result = null;
	        
			HttpContext httpContext = new BasicHttpContext();
	        HttpPost httpPost = new HttpPost(MyHttpConnection.getAbsoluteUrl(1, "uploadMsgFile"));
	       
	        try {
				CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
						new CustomMultiPartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
						    	publishProgress((int) ((float) num / totalSize * 90));
							}
				});
				
				multipartContent.addPart("file", new FileBody(new File(upload_video_path)));
				multipartContent.addPart("fileName", new StringBody(upload_video_filename));
				multipartContent.addPart("fileType", new StringBody("3"));//(3:video)
				multipartContent.addPart("isGroup", new StringBody(upload_video_isGroup)); 
				multipartContent.addPart("actionIndex", new StringBody(""+myglobal.user.getUserIdx()));
				
	            totalSize = multipartContent.getContentLength();
	             
	            // Send it
	            httpPost.setEntity(multipartContent);
	            
				HttpResponse response = client.execute(httpPost, httpContext);
    	    	publishProgress(100);

    	    	result = EntityUtils.toString(response.getEntity());
	    	} 
	    	catch (Exception e) { }
	    	finally { client.getConnectionManager().shutdown(); }
	    	
	        return result;
	    }
	 
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	    	if(myglobal.chatHandler != null)
	    		MyUtil.gotoHandler(601, progress[0], "", myglobal.chatHandler);
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	    	if(mContext==null)
	    		return;
	    	
	    	if(myglobal.chatHandler == null)
	    		return;
	    	
	    	if(result!=null) {
				MyUtil.gotoHandler(14, 0, result, myglobal.chatHandler);
			}
	    	else {
				MyUtil.gotoHandler(14, 1, "", myglobal.chatHandler);
	    	}
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        myglobal.mainActivity = this;
        
        m_nTabPos = getIntent().getIntExtra("IT_KEY_1", 4);
        
        InitView();
        
        initReciever();
        
        // 未读消息
        showXiaoxiTabCount();
        
        if(savedInstanceState != null) {
            int cur = savedInstanceState.getInt("curTabIndex");
            tabHost.setCurrentTab(cur);
        }
        
        myglobal.pingtaiTab = false;
        
        if(myglobal.splash_force) {
        	myglobal.splash_force = false;
        	Handler handler = new Handler();
        	handler.postDelayed(new Runnable() {
        		public void run() {
        			if(myglobal.splash_item != null) {
	        			if(myglobal.splash_item.pushType == GetuiPushIntentService.MSG_CHAT_FRIEND || myglobal.splash_item.pushType == GetuiPushIntentService.MSG_CHAT_GROUP || myglobal.splash_item.pushType == GetuiPushIntentService.MSG_GROUP_IN) {
	        				Intent it = new Intent(mContext, chattingActivity.class);
	        				it.putExtra("sel_item", myglobal.splash_item);
	                		startActivity(it);
	        			}
	        			else if(myglobal.splash_item.pushType == GetuiPushIntentService.MSG_CHAT_PLATFORM) {
	        				getTabHost().setCurrentTab(2);
	        			}
	        			else if(myglobal.splash_item.pushType == GetuiPushIntentService.MSG_SUCAIKU) {
	        				Intent it = new Intent(mContext, SpListActivity.class);
                    		startActivity(it);
	        			}
	        			else if(myglobal.splash_item.pushType == GetuiPushIntentService.MSG_HAOYOU_SHENQING) {
	        				Intent it = new Intent(mContext, HaoyouShenqingListActivity.class);
                    		startActivity(it);
	        			}
	        			else if(myglobal.splash_item.pushType == GetuiPushIntentService.MSG_HAOYOU_TONGYI) {
	        				Intent it2 = new Intent(mContext, YonghuZhiliaoActivity.class);
	        				it2.putExtra("IT_KEY_IDX", myglobal.splash_item.targetIdx);
                    		startActivity(it2);
	        			}
        			}
        		}
        	}, 500);
        }
        else {
	        tabHost.setCurrentTab(m_nTabPos);
        }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putInt("curTabIndex", tabHost.getCurrentTab());
	}
	
	void initReciever() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.elvorio.wsy.action.RedrawMessageCount");
		myIntentFilter.addAction("com.elvorio.wsy.action.RedrawPingtaiMessageCount");
		myIntentFilter.addAction("com.elvorio.wsy.action.ShowTabbar");
		myIntentFilter.addAction("com.elvorio.wsy.action.ForceLogout");
		
		myReceiver = new MyBroadcastReceiver(); 
		registerReceiver(myReceiver, myIntentFilter, Manifest.permission.qianchenggou, null); 
	}
	
	private void InitView() {
		tabHost = getTabHost();
		
		addTab(this.getString(R.string.tab_xiaoxi), R.drawable.selector_tab1, xiaoxiActivity.class);
		addTab(this.getString(R.string.tab_haoyou), R.drawable.selector_tab2, HaoyouMainActivity.class);
		addTab(this.getString(R.string.tab_faxian), R.drawable.selector_tab3, SpListActivity.class);
		addTab(this.getString(R.string.tab_wode), R.drawable.selector_tab4, WodeMainActivity.class);
		addTab(this.getString(R.string.tab_zhuye), R.drawable.selector_tab5, WebviewTabPageActivity.class);
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				if (getTabHost().getCurrentTab() == 4) { 
					findViewById(android.R.id.tabs).setVisibility(View.GONE);
				}
				else
				{
					myglobal.pingtaiTab = false;
					findViewById(android.R.id.tabs).setVisibility(View.VISIBLE);
				}
			}
		});

        tabHost.getTabWidget().setDividerDrawable(null); 
	}

	private void addTab(String tagId, int drawableId, Class<?> classId) {
		Intent intent = new Intent(this, classId);
		
		TabHost.TabSpec spec = tabHost.newTabSpec(tagId);
		
		View tabIndicator = ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tab_indicator, null);
	
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.ivTabIcon);
		icon.setImageResource(drawableId);
	
		TextView title = (TextView) tabIndicator.findViewById(R.id.ivTabTitle);
		title.setText(tagId);
		
		if(tagId.equals(this.getString(R.string.tab_zhuye))) {
			String s = "", strExtra = "", strLinkPath = "";
	
			try {
				UtilsMe.getTabInfoJObj(mContext);
	
				if (UtilsMe.getTabInfoJObj(mContext) != null
						&& UtilsMe.getTabInfoJObj(mContext).length() > 10) {
					JSONObject jObj = (JSONObject) JSON
							.parse(UtilsMe.getTabInfoJObj(mContext));
	
					s = jObj.getString("title");
					strExtra = jObj.getString("extra");
					strLinkPath = jObj.getString("linkPath");
				}
			} catch (Exception e) {
	
				e.printStackTrace();
				
				s = "";
				strExtra = "";
				strLinkPath = "";
			}
			
			intent.putExtra("IT_KEY_1",	(UtilsMe.getLanguage(mContext).equals("zh") ? s : strExtra));
			intent.putExtra("IT_KEY_2",	strLinkPath);
			intent.putExtra("IT_KEY_3",	false);
		}
		
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		
		if(tagId.equals(this.getString(R.string.tab_xiaoxi))) {
			tvMsgCount = (TextView) tabIndicator.findViewById(R.id.tvItemTip);
		}
		
		tabHost.addTab(spec);
	}

	@Override
    protected void onDestroy() {
    	
    	if(myReceiver!=null)
    	{
    		unregisterReceiver(myReceiver); 
    	}
    	
    	if(myglobal.logout) {
    		myglobal.onTerminate();
    	}
    	
    	myglobal.mainActivity=null;
    	
    	super.onDestroy();
    }
    
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {
        if (event.getAction() == KeyEvent.ACTION_DOWN)  
        {   
            if (keyCode == KeyEvent.KEYCODE_BACK)  
            {  
        		if (isFinish) {
        			bFinish = true;
                    myglobal.logout = true;
                    
                    finish();
                } else {
                    Toast.makeText(mContext, getString(R.string.msg_zaian_tuichu), Toast.LENGTH_SHORT).show(); 
                    isFinish = true;
                	
            		Handler handler = new Handler();
            		handler.postDelayed(new Runnable() {
            		public void run() {
            			isFinish=false;
            		}}, 3000);
                }
        		
                // 阻止系统和activity处理该事件
                return false;
            }  
        }

        return super.onKeyDown(keyCode, event);  
    }

	public class MyBroadcastReceiver extends BroadcastReceiver {  
		  @Override  
		  public void onReceive(Context context, Intent intent) {
			  if(intent != null && intent.getAction() != null) {
				  if(mContext == null) return;
				  
				  if(intent.getAction().equals("com.elvorio.wsy.action.RedrawMessageCount")) {
					  showXiaoxiTabCount();
					  
					  if(!MyGlobal.IS_CHATTING_ACTIVITY_OPEN) {
						  boolean vibrateMode = MyUtil.getBooleanPreferences(mContext, "vibrateMode");
						  if(vibrateMode) {
					       if(MyGlobal.VIBE == null) 
					    	   MyGlobal.VIBE = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

							   long [] pattern = {0, 200, 300, 500};   // 停止 开启 停止 开启
							   MyGlobal.VIBE.vibrate(pattern,-1);      // 不重复
						  }
					  }
				  } else if(intent.getAction().equals("com.elvorio.wsy.action.RedrawPingtaiMessageCount")) {
					  showXiaoxiTabCount();
				  } else if(intent.getAction().equals("com.elvorio.wsy.action.xinpengyou_shenqing")) {
				  } else if(intent.getAction().equals("com.elvorio.wsy.action.ShowTabbar")) {
					  getTabHost().setCurrentTab(0);
				  } else if(intent.getAction().equals("com.elvorio.wsy.action.ForceLogout")) {
					  Toast.makeText(context, "\u4f60\u7684\u8d26\u53f7\u5728\u522b\u7684\u8bbe\u5907\u4e0a\u767b\u5f55\u4e86\u3002\u5982\u679c\u8fd9\u4e0d\u662f\u4f60\u7684\u64cd\u4f5c\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\u3002", Toast.LENGTH_SHORT).show();
					  MyUtil.clearUserPassword(mContext);
					  MyUtil.processLogout(context);
					  DebugLog.i("logout");
				  }
			  }
		  }
	}
	
	 private void showXiaoxiTabCount() {
		int count = DBUtil.getTotalUnreadCount(mContext, myglobal.user.getUserIdx()) + myglobal.pingtaiNewCount;
		
		if(count < 1) {
			tvMsgCount.setVisibility(View.GONE);
		} else {
			tvMsgCount.setVisibility(View.VISIBLE);
			tvMsgCount.setText("" + count);
		}
	}
}
