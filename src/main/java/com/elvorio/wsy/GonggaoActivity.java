package com.elvorio.wsy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GonggaoActivity extends MyBaseActivity2 {
	
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = null;
    
	private TextView tvTiaoguo;
	private String m_strImgUrl = "";
	private String m_strLinkUrl = "";
	
	private int nCount = 5;
	
	private Handler handler = new Handler();
	
	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gonggao);
		
		this.options = new DisplayImageOptions.Builder()
		.cacheInMemory(false).cacheOnDisc(false)
		.considerExifParams(true).build();
		

		initView();

		setTimer();
		setLinkUrl();
		setImg();
		
		handler.postDelayed(runnable, 1000);
	}

	@Override
    protected void onDestroy() {
		try{
    		handler.removeCallbacks(runnable);	
    	}catch(Exception e){
    		 
    		e.printStackTrace();
    	}

    	super.onDestroy();
    }
	
	private void initView() {

		this.tvTiaoguo = (TextView) findViewById(R.id.tvTiaoguo);
		tvTiaoguo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goMainActivity();
			}
		});
		
		findViewById(R.id.ivImg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goWebActivity();
			}
		});		
	}
	
	private void setLinkUrl() {
		
		try {
			String strInfo = UtilsMe.getGonggaoInfoJArr(this);
			
			JSONObject jObj = JSONObject.parseObject(strInfo);
			
			m_strLinkUrl = jObj.getString("linkPath");
			m_strImgUrl = UtilsMe.getImgUrl(jObj.getString("filePath"));
		} catch (Exception e) {

			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		goMainActivity();
	}
	
	private void goMainActivity() {
		if(this.myglobal.mainActivity == null) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		}
		finish();
	}

	private void goWebActivity() {
		
		goMainActivity();
		
		Intent it = new Intent(this, webviewActivity.class);
		it.putExtra("page_url", m_strLinkUrl);
    	it.putExtra("hideFunc", true);
        startActivity(it);
	}
	
	private void setTimer() {
    	tvTiaoguo.setText(String.format("%s%ds", this.getString(R.string.label_tiaoguo), nCount));
    }
    
    private void setImg() {
    	ImageView ivImg = (ImageView)findViewById(R.id.ivImg);
    	imageLoader.displayImage(m_strImgUrl, ivImg, options, null);
    }
    
    private Runnable runnable = new Runnable() {  
        @Override  
        public void run() {  
            // handler自带方法实现定时器  
            countTimer();
            
            handler.postDelayed(this, 1000);  
        }
    };
    
    @SuppressLint("NewApi")
	private void countTimer() {
    	nCount--;
    	
    	if(nCount == 0) {
    		if(!isDestroyed())
    		{
    			goMainActivity();
    		}
    	} else {
    		setTimer();
    	}
    }
}
