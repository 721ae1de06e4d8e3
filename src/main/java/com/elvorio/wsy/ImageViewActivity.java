package com.elvorio.wsy;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.selrivo.GalleryNavigator;
import org.selrivo.MyUtil;
import org.selrivo.gallery.ScalableGallery;
import org.selrivo.gallery.ScalableGalleryItemAdapter;

public class ImageViewActivity extends MyBaseActivity implements View.OnClickListener {
	public static final String TAG = "ImageViewActivity";
	
	ScalableGallery gallery = null;
	
	int totalCount = 0;
	int current;
	
	ArrayList<String> arrayImage = new ArrayList<String>();
	
	public static final int IMAGE_NORMAL = 1;
	public static final int IMAGE_PORTRAIT_LARGE = 2;
	
	public int call_type; // 1: image list, 2: single portrait image
	
	String image_url = "";

    public void onCreate(Bundle savedInstanceState)
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState); 

		setContentView(R.layout.image_view);
    	
    	Intent it = getIntent();
    	call_type = it.getIntExtra("call_type", IMAGE_NORMAL);
    	
    	if(call_type == IMAGE_NORMAL) {
	    	ArrayList<String> array = it.getStringArrayListExtra("image_list");
	    	arrayImage.addAll(array);
	    	
	    	current = it.getIntExtra("current", 0);
    	} else {
    		image_url = it.getStringExtra("image_url");
    	}
    	
    	textIndex = (TextView)findViewById(R.id.textIndex);
    	
    	topLayout = (LinearLayout)findViewById(R.id.topLayout);
    	topLayout.setVisibility(View.GONE);
    	
    	gallery = (ScalableGallery)findViewById(R.id.gallery);
    	gallery.parentActivity = this;

    	navi = (GalleryNavigator)findViewById(R.id.navi);
    	if(call_type == IMAGE_PORTRAIT_LARGE) {
    		navi.setVisibility(View.GONE);
    		this.findViewById(R.id.secBody).setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				finish();
    			}
    		});
    	} else {
	    	if(arrayImage.size() == 1) {
	    		navi.setVisibility(View.GONE);
	    	} else {
		    	navi.setVisibility(View.VISIBLE);
		    	navi.setSize(arrayImage.size());
		    	navi.setSPACING(MyUtil.convertDipToPixels(mContext, 7));
		    	navi.setRADIUS(MyUtil.convertDipToPixels(mContext, 3));
	    	}
    	}
    	
   		if(call_type == IMAGE_NORMAL) {
	    	if(arrayImage.size() == 0) {
	    		finish();
	    		return;
	    	}
	    	
	    	totalCount = arrayImage.size();
   		} else {
   			arrayImage.add(image_url);
   			totalCount = 1;
   		}
    	
    	if(totalCount == 0) {
    		finish();
    	} else {
    		updateBanner();
    		gallery.setSelection(current);
    	}
    }
    
    public void onClick(View v) {
    	v.getId();
    }

    private void updateBanner() {
    	ScalableGalleryItemAdapter.parentActivity = this;
    	
    	if(call_type == IMAGE_NORMAL) {
    		mAdapter = new ScalableGalleryItemAdapter(this, "normal", arrayImage);
    	} else {
    		mAdapter = new ScalableGalleryItemAdapter(this, "portrait", arrayImage);
    	}
    	
    	gallery.setAdapter(mAdapter);
    	gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    	public void onNothingSelected(AdapterView<?> parent) {
		    		
		    	}
		    	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		    		current = pos;
		    		navi.setPosition(current);
		    		navi.invalidate();
		    	}
		});
    	gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			finish();
    		}
    	});
    }
    
    LinearLayout topLayout;
    TextView textIndex;
    GalleryNavigator navi;
    private ScalableGalleryItemAdapter mAdapter;
    
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(mAdapter != null) {
            mAdapter.getWindowSize(this);
            mAdapter.notifyDataSetChanged();
        }
    }

}
