/*
 * Shows a pull-to-refresh list of items fetched page by page with request 305, each row with a
 * title, date, description, main image and a grid of extra images, plus buttons to open the item's
 * page, copy its text with a share link, save its images or share it. RefreshData and GetMoreData
 * post requests whose replies pass through roundHandler to handler, which parses the JSON, appends
 * spInfo items to arrItems, updates isMore and clears the busy flag that the pull and scroll
 * listeners check. The list reloads on every onResume and whenever the local refresh broadcast
 * arrives. Sharing goes through ActionSheetShareActivity for a result, with the chosen item's link
 * kept in m_strSelItemUrl until that result returns. Saving runs in TaskBaocun off the UI thread
 * and copies images already held in the image loader's disk cache.
 */
package com.elvorio.wsy.faxian;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.ShareSdkItem;
import cn.sharesdk.onekeyshare.ShareSdkItem1;
import cn.sharesdk.onekeyshare.ShareSdkUtil;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvorio.wsy.ActionSheetShareActivity;
import com.elvorio.wsy.ImageViewActivity;
import com.elvorio.wsy.MyBaseActivity2;
import com.elvorio.wsy.R;
import com.elvorio.wsy.webviewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.selrivo.DebugLog;
import org.selrivo.MyHttpConnection;
import org.selrivo.MyUtil;

public class SpListActivity extends MyBaseActivity2
{
	/**
	 * File name inside the share cache directory; initImagePath writes it once and two share
	 * branches hand it over as a local image.
	 */
	private static final String FILE_NAME = "pic_wsy.jpg";
	private ListView actualListView;
    private PullToRefreshListView lvList;
    /**
     * Full path of the local share image, or null when creating it threw, in which case those
     * share calls receive null.
     */
    private String strShareImage;
    
    /**
     * One-based number of the last requested page; RefreshData resets it to 1 and GetMoreData
     * raises it before each next-page request.
     */
    private int pageNum = 1;
    /**
     * Taken from the reply's isMore field equal to "1"; it starts false, so scrolling cannot ask
     * for page 2 until a first page has said more exist.
     */
    private boolean isMore = false;
    /** Bumped by RefreshData; see roundHandler. */
    private int reqRound = 0;
    /**
     * Created on the first setAdapter call and reused afterwards.
     */
    private SpListAdapter adapter = null;
	
	/**
	 * Backing data for the adapter; RefreshData clears it and handler appends to it, and row
	 * positions stored in view tags index into it.
	 */
	private ArrayList<spInfo> arrItems = new ArrayList<spInfo>();
	
	/**
	 * Link of the item last picked for copy or share; onActivityResult and call_share read it
	 * after the share sheet returns, because the position is not passed through that intent.
	 */
	private String m_strSelItemUrl = "";
	private int m_nFromType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wode_sp_list);
		m_nFromType = getIntent().getIntExtra("IT_KEY_FROME_TYPE", 0);
		initView();
		initListViewListener();
		initImagePath();
		
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		IntentFilter it = new IntentFilter("com.elvorio.wsy.broadcast.sucai_refresh");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceive, it);
	}
	
	//---初始化显示控件--
	private void initView()
    {
		findViewById(R.id.btnBack).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.tvTitle)).setText(R.string.label_shangpin_liebiao);
    	
    	this.waitingBox = (RelativeLayout) findViewById(R.id.section_progress);
        // Brings the progress overlay above the list so the spinner is drawn on top of it.
        waitingBox.bringToFront();
        waitingBox.setVisibility(View.GONE);
        
        lvList = (PullToRefreshListView) findViewById(R.id.lvList);
        actualListView = lvList.getRefreshableView();
        // Scrolling stays possible during a pull refresh; the scroll listener still checks the
        // busy flag before loading.
        lvList.setScrollingWhileRefreshingEnabled(true);
    }
	void initListViewListener()
    {
        //在此处理pull refresh事件
		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A request is already in flight, so the pull animation is ended at once instead
                // of starting a second load.
                if (getThread_flag()) {
                    MyUtil.postRefreshComplete(lvList);
                    return;
                }
                RefreshData();

            }
        });

        //--接近列表末尾时加载下一页--
        lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
        	@Override
        	public void onScrollStateChanged(AbsListView view, int scrollState) {}
        	
        	@Override
        	public void onScroll(AbsListView view, int firstVisibleItem,
        			int visibleItemCount, int totalItemCount) {
        		if (totalItemCount>0){
				    	// Fires when fewer than three rows remain below the visible ones: with 20
				    	// items, first visible 10 and 8 visible, 10+8+3=21>20, so the next page is
				    	// requested.
				    	if (firstVisibleItem+visibleItemCount+3>totalItemCount) {
				    		// The busy flag keeps the many onScroll calls from sending duplicate
				    		// page requests while one is pending.
				    		if (isMore && !getThread_flag()) {
							GetMoreData();
				    		}
				    	}
        		}
        	}
        });
    }
	private void initImagePath()
	{
		try {
			// The picture is written only when the file is missing; later launches reuse the
			// existing file.
			String cachePath = com.mob.tools.utils.R.getCachePath(this, null);
			strShareImage = cachePath + FILE_NAME;
			File file = new File(strShareImage);
			if(!file.exists()) {
				file.createNewFile();
				// Fills the new file with the default icon as a JPEG at quality 100; any throw
				// here leaves strShareImage null.
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch(Throwable t) {
			t.printStackTrace();
			strShareImage = null;
		}
	}
	private void RefreshData() 
	{
		// The busy flag is set before sending and cleared only in handler's 305 case when the
		// current round's reply arrives.
		setThread_flag(true);
		// Rows vanish at once because the list is emptied and the adapter told before the request
		// goes out.
		arrItems.clear();
		setAdapter();
		pageNum = 1;
		
		MyHttpConnection con = new MyHttpConnection();
	    RequestParams params = new RequestParams();
        params.put("userToken", myglobal.user.getUserToken());
        params.put("installId", MyUtil.readSecurePrefer(mContext, "wsy_getui_cid"));
        params.put("pageNum", 1);
        params.put("platformId", "41");
        // Bumped before roundHandler() captures it, so only this reply is accepted; a pending
        // GetMoreData reply holds the old round and is dropped. Bumping after creating the handler
        // would make this reply stale too.
        reqRound++;
	    con.post(mContext, 305,
	    		params, roundHandler());
		// The spinner is shown only for a full reload; next pages load without it, though handler
		// hides it on every reply.
		showWaitingView();
	}
	private void GetMoreData() 
	{
		if (isMore) {
			// Raised before posting, so after page 1 the request asks for page 2.
			this.pageNum++;
			setThread_flag(true);

			MyHttpConnection con = new MyHttpConnection();
	        RequestParams params = new RequestParams();
	        params.put("userToken", myglobal.user.getUserToken());
	        params.put("installId", MyUtil.readSecurePrefer(mContext, "wsy_getui_cid"));
	        params.put("pageNum", pageNum);
	        params.put("platformId", "41");
	        // Uses the current round, so a refresh started before this reply arrives discards it.
	        con.post(mContext, 305, params, roundHandler());
		}
	}
	
	// Hands handler only the replies of the current round; RefreshData starts a new round, so a
	// page still pending from before it is dropped instead of appended to the reloaded list.
	private Handler roundHandler()
	{
		// Round number captured when the handler is made; on delivery it is compared with reqRound
		// at that moment.
		final int round = reqRound;
		return new Handler() {
			public void handleMessage(Message msg) {
				if (round == reqRound) handler.handleMessage(msg);
			}
		};
	}
	
	/**
	 * The first call attaches the adapter; later calls make the ListView reread arrItems.
	 */
	private void setAdapter()
	{
		if (adapter==null) {
			adapter = new SpListAdapter();
			actualListView.setAdapter(adapter);
		}
		else {
			adapter.notifyDataSetChanged();
		}
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, including right after onCreate, which is how the
		// first page is loaded.
		RefreshData();
	}
	@Override
	public void onClick(View v)
	{
		v.getId();
	}
	
	private void goDetail(int pos)
	{
		// pos comes from the tag that getView set on the tapped view.
		String linkPath = this.arrItems.get(pos).linkPath;
		Intent it = new Intent(this, webviewActivity.class);
		it.putExtra("page_url", linkPath);
		it.putExtra("title", this.arrItems.get(pos).title);
		startActivity(it);
	}
	private void spSave(int pos)
	{
		// An item without images gets a toast; otherwise TaskBaocun saves them with the spinner
		// shown.
		if(arrItems.get(pos).ImageArr.size()<1){
			shortToast(mContext,getString(R.string.msg_meiyou_tupian));
			return;
		}
		new TaskBaocun(true, pos).execute();
	}
	private void spTxt(int pos)
	{
		// The copied text is the description, a newline, then the share URL built from this link,
		// the user's third-party idx and "41".
		m_strSelItemUrl = this.arrItems.get(pos).linkPath;
		MyUtil.copyToClipboard(mContext, arrItems.get(pos).descript 
				+ "\n" + MyUtil.getFenxiangUrl(mContext, m_strSelItemUrl, myglobal.user.getThird_userIdx(), "41"));
		shortToast(mContext, getString(R.string.msg_yifuzhi));
	}
	private void spShare(int pos)
	{
		m_strSelItemUrl = this.arrItems.get(pos).linkPath;
		Intent it = new Intent(this, ActionSheetShareActivity.class);
		it.putExtra("IT_KEY_FROME_TYPE", ActionSheetShareActivity.FROM_TYPE_QRCORD);
		// Request code 421 ties the sheet's answer to the matching branch in onActivityResult.
		startActivityForResult(it, 421);
	}
	private void showImg(String param)
	{
		// Tag format is "row,image": "4,2" opens the viewer for row 4 at its third image. Fewer
		// than two parts are ignored and non-numeric parts are caught and logged.
		String[] strTmp = param.split(",");
		if(strTmp.length>=2){
			try{
				int nPos = Integer.parseInt(strTmp[0]);
				int nSelPos = Integer.parseInt(strTmp[1]);
				allImageView(nPos, nSelPos);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
    private void allImageView(int pos, int selPos) {
		ArrayList<String> arrImgUrl = new ArrayList<String>();
		spInfo info = arrItems.get(pos);
		for(int i=0; i<info.ImageArr.size(); i++){
			if(info.ImageArr.get(i).indexOf("http://")<0){
				arrImgUrl.add(MyHttpConnection.getImageURL(info.ImageArr.get(i)));
			}else{
				arrImgUrl.add(info.ImageArr.get(i));
			}
		}
		//自定义的imageView类
		Intent it = new Intent(mContext, ImageViewActivity.class);
		it.putExtra("call_type", ImageViewActivity.IMAGE_NORMAL);
		// arrImgUrl keeps the order and length of ImageArr, so the image index from the tag is the
		// viewer's starting page.
		it.putExtra("current", selPos);
		it.putExtra("image_list", arrImgUrl);
		startActivity(it);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Only share sheet answers are acted on, and only with RESULT_OK and a live context.
    	if (requestCode == 421 ) {
    		if (resultCode != Activity.RESULT_OK || mContext == null) return;
    		int selected = intent.getIntExtra("selected", 0);
    		if (selected == ActionSheetShareActivity.WECHAT_MOMENT) {
    			call_share(ActionSheetShareActivity.WECHAT_MOMENT);
    			
			} else if (selected == ActionSheetShareActivity.SINA) {
				call_share(ActionSheetShareActivity.SINA);
				
			} else if (selected == ActionSheetShareActivity.QQ) {
				call_share(ActionSheetShareActivity.QQ);
				
			} else if (selected == ActionSheetShareActivity.QZONE) {
				call_share(ActionSheetShareActivity.QZONE);
				
			} else if (selected == ActionSheetShareActivity.WECHAT) {
				call_share(ActionSheetShareActivity.WECHAT);
				
			} else if (selected == ActionSheetShareActivity.BROWSER) {
				// The browser and copy-link options both use the same share URL built from
				// m_strSelItemUrl.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MyUtil.getFenxiangUrl(mContext, m_strSelItemUrl, myglobal.user.getThird_userIdx(), "41")));
				startActivity(browserIntent);
				
			} else if (selected == ActionSheetShareActivity.COPYLINK) {
				MyUtil.copyToClipboard(mContext, MyUtil.getFenxiangUrl(mContext, m_strSelItemUrl, myglobal.user.getThird_userIdx(), "41"));
				
			} else if (selected == ActionSheetShareActivity.REFRESH) {
				
			}
    	}
    	super.onActivityResult(requestCode, resultCode, intent);
    }
    
    /**
     * Needs spShare to have set m_strSelItemUrl first. Title is the app name and content the user
     * name; most branches send the remote image address, while the showShare1 branch and the QZone
     * branch send the local file. Share types matching no branch do nothing.
     */
    private void call_share(int share_type)
	{
    	String linkUrl = MyUtil.getFenxiangUrl(mContext, m_strSelItemUrl, myglobal.user.getThird_userIdx(), "41");
		String stitle = getResources().getString(R.string.app_name);
	
		String sContent = myglobal.user.getUserName();
		String shareImg = "http://app.example:80/YAChatManage/resources/images/icon_app.png";
		
		if(share_type==ActionSheetShareActivity.WECHAT){
			ShareSdkUtil.showShare(this, ShareSdkItem.getInstance()
					.setTitle(stitle).setContent(sContent)
					.setImgUrl(shareImg)
					.setLinkUrl(linkUrl)
					.setPlatform(Wechat.NAME));
		}else if(share_type==ActionSheetShareActivity.WECHAT_MOMENT){
			// This branch puts the bracketed app name followed by the user name into the title.
			ShareSdkUtil.showShare(this, ShareSdkItem.getInstance()
					.setTitle("【"+ stitle+ "】  "+ sContent)
					.setContent(sContent)
					.setImgUrl(shareImg)
					.setLinkUrl(linkUrl)
					.setPlatform(WechatMoments.NAME));
		}else if(share_type==ActionSheetShareActivity.SINA){
			// This branch uses the second item type, with the link written inline in both comment
			// and text and the local image as image and file path.
			ShareSdkUtil.showShare1(this, ShareSdkItem1.getInstance()
					.setTitle(stitle)
					.setComment("【"+ stitle+ "】  "+ sContent + " "+ linkUrl)
					.setText("【"+ stitle+ "】  "+ sContent + " "+ linkUrl)
					.setImagePath(strShareImage)
					.setFilePath(strShareImage)
					.setImgUrl(shareImg)
					.setUrl(linkUrl)
					.setPlatform(SinaWeibo.NAME)
					.setSiteUrl(linkUrl)
					);
		}else if(share_type==ActionSheetShareActivity.QZONE){
			// Here the local file path is passed as the image URL instead of the remote address.
			ShareSdkUtil.showShare(this, ShareSdkItem.getInstance()
					.setTitle(stitle)
					.setContent(sContent)
					.setImgUrl(strShareImage)
					.setLinkUrl(linkUrl)
					.setPlatform(QZone.NAME));
		}else if(share_type==ActionSheetShareActivity.QQ){
			ShareSdkUtil.showShare(this, ShareSdkItem.getInstance()
					.setTitle(stitle)
					.setContent(sContent)
					.setImgUrl(shareImg)
					.setLinkUrl(linkUrl)
					.setPlatform(QQ.NAME));
		}
	}
    
    //----------------异步加载商品列表数据---------------------------------------------
    public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String response = msg.getData().getString("content");
			// Replies arriving without a context are dropped.
			if (mContext==null) return;
			JSONObject jsContentObj = null;
			if (state!=1){
				state = 2;
				try {
					//try parser
					jsContentObj = JSON.parseObject(response);
					if (jsContentObj !=null){
						state = 0;
					}
				} catch (Exception e) {}
			}
			
			switch (type){
				//{"list":[], "msg":"", "result":"1", "isMore":"1"}
				case 305:
					// Runs for every 305 reply of the current round (see roundHandler), success or
					// not, so a failed load still releases the request lock and stops the spinner
					// and pull animation.
					setThread_flag(false);
					hideWaitingView();
					lvList.onRefreshComplete();
					
					if (state==1){
						Toast.makeText(mContext, R.string.error_msg_network, Toast.LENGTH_SHORT).show();
					}else if (state==2){
						Toast.makeText(mContext, R.string.error_msg_content, Toast.LENGTH_SHORT).show();
					}else if (state==0){
						//--成功--
						String result = jsContentObj.getString("result");
						String message = jsContentObj.getString("msg");
						// When MyUtil.processErrorResult returns true nothing more is done here;
						// otherwise result "1" loads the list and any other result toasts msg.
						if(!MyUtil.processErrorResult(mContext, result, message)){
							if(null!=result && result.equals("1")){
								JSONArray jsList = jsContentObj.getJSONArray("list");
								for (int i=0; i<jsList.size(); i++){
									// Items are appended, so page 2 follows page 1; RefreshData's
									// clear is what makes a reload start empty.
									arrItems.add(new spInfo((JSONObject)jsList.get(i)));
								}
								//--set adapter--
								setAdapter();
								//是否允许加载更多数据
								isMore = "1".equals(jsContentObj.getString("isMore"));
							}else{
								Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
							} 
						}
					}
					break;
				default:
		    		break;
			}
		}
	};
	
	//----------------商品条目对象----------------------------------------------------
	public class spInfo
	{
		public String logIdx = "";
		public String adminIdx = "";
		public String title = "";
		public String descript = "";
		public String filePath = "";
		public String images = "";
		public String linkFlag = "";
		public String linkPath = "";
		public String makeDate = "";
		public String platformIdx = "";
		public ArrayList<String> ImageArr = new ArrayList<String>();
		
		spInfo(JSONObject obj){
			logIdx = obj.getString("logIdx");
			adminIdx = obj.getString("adminIdx");
			title = obj.getString("title");
			descript = obj.getString("descript");
			filePath = obj.getString("filePath");
			images = obj.getString("images");
			linkFlag = obj.getString("linkFlag");
			linkPath = obj.getString("linkPath");
			makeDate = obj.getString("makeDate");
			platformIdx = obj.getString("platformIdx");
			//--拆分逗号分隔的图片列表--
			String[] strImages = images.split(",");
			for(int i=0; i<strImages.length; i++){
				if(strImages[i]!=null && !strImages[i].equals("")){
					ImageArr.add(strImages[i]);
				}
			}
		}
	}
	
	/**
	 * Holds a row's child views in the convertView tag so recycled rows skip findViewById.
	 */
	class ViewHolder{ 
        TextView tvTitle;
        TextView tvMakeTime;
        TextView tvDetail;
        TextView tvDescript;
        ImageView ivImage;
        LinearLayout llImageList;
        RelativeLayout rlSpSave;
        RelativeLayout rlSpTxt;
        RelativeLayout rlSpShare;
    }
	/**
	 * Reads arrItems directly; getItem returns null, so clicks work from the position kept in
	 * tags.
	 */
	private class SpListAdapter extends BaseAdapter
	{
        LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		public SpListAdapter() {}
		@Override
		public int getCount() {return arrItems.size();}
		@Override
		public Object getItem(int position) {return null;}
		@Override
		public long getItemId(int position) {return position;}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
           ViewHolder holder;
            // Inflates and fills a holder only when no recycled view is given.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_sp, null);
                holder=new ViewHolder();
                holder.ivImage = (ImageView)convertView.findViewById(R.id.ivImage);
                holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
                holder.tvMakeTime = (TextView)convertView.findViewById(R.id.tvMakeTime);
                holder.tvDetail = (TextView)convertView.findViewById(R.id.tvDetail);
                holder.tvDescript = (TextView)convertView.findViewById(R.id.tvDescript);
                holder.llImageList = (LinearLayout)convertView.findViewById(R.id.llImageList);
                holder.rlSpSave = (RelativeLayout)convertView.findViewById(R.id.rlSpSave);
                holder.rlSpTxt = (RelativeLayout)convertView.findViewById(R.id.rlSpTxt);
                holder.rlSpShare = (RelativeLayout)convertView.findViewById(R.id.rlSpShare);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            spInfo info = arrItems.get(position);
            holder.tvTitle.setText(info.title);
            // makeDate is turned into a long and formatted as year-month-day by MyUtil.
            holder.tvMakeTime.setText(MyUtil.getDateYMD(MyUtil.getLongFromString(info.makeDate)));
            holder.tvDescript.setText(info.descript);
            
            // 跳入详情
            holder.tvDetail.setTag(position);
            // Tags are rewritten on every bind and read at click time, so a recycled row's buttons
            // act on the item now shown.
            holder.tvDetail.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goDetail(MyUtil.getIntFromString(v.getTag().toString()));
				}
			});
            holder.rlSpTxt.setTag(position);
            holder.rlSpTxt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					spTxt(MyUtil.getIntFromString(v.getTag().toString()));
				}
			});
            holder.rlSpSave.setTag(position);
            holder.rlSpSave.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					spSave(MyUtil.getIntFromString(v.getTag().toString()));
				}
			});
            holder.rlSpShare.setTag(position);
            holder.rlSpShare.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					spShare(MyUtil.getIntFromString(v.getTag().toString()));
				}
			});
            
            //--商品图片---
            DebugLog.i("222"+MyHttpConnection.getImageURL(info.filePath));
            showImageByLoader(MyHttpConnection.getImageURL(info.filePath), holder.ivImage, optionsIcon, 0);
            
            //--每行三张图片--
            holder.llImageList.removeAllViews();
            // Image rows were cleared just above because a recycled view still holds the old
            // item's rows. Images go three per inflated row: 7 images give rows at i=0, 3 and 6,
            // and the last row shows only its first cell.
            for(int i=0; i<info.ImageArr.size(); i+=3){
            	View imgView = mInflater.inflate(R.layout.list_item_sp_img, null);
            	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgView.findViewById(R.id.ivImg1).getLayoutParams();
            	// Square cells a third of the screen width minus 30dp: at 1080px and density 3,
            	// 30dp is 90px and each cell is (1080-90)/3=330px.
            	params.width = (myglobal.SCR_WIDTH - MyUtil.convertDipToPixels(mContext, 30)) / 3;
            	params.height = params.width;
            	imgView.findViewById(R.id.ivImg1).setLayoutParams(params);
            	
            	showImageByLoader(MyHttpConnection.getImageURL(info.ImageArr.get(i)), 
            			(ImageView)imgView.findViewById(R.id.ivImg1), optionsIcon, 0);
            	// The "position,index" tag is what showImg parses.
            	imgView.findViewById(R.id.ivImg1).setTag(position+","+i);
            	(imgView.findViewById(R.id.ivImg1)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showImg(v.getTag().toString());
					}
				});
            	// The second and third cells are shown only when an image exists for them and set
            	// GONE otherwise, so a short last row has no empty cells.
            	if(i+1<info.ImageArr.size()){
            		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) imgView.findViewById(R.id.ivImg2).getLayoutParams();
            		params1.width = (myglobal.SCR_WIDTH - MyUtil.convertDipToPixels(mContext, 30)) / 3;
                	params1.height = params1.width;
                	imgView.findViewById(R.id.ivImg2).setLayoutParams(params1);
                	
            		imgView.findViewById(R.id.ivImg2).setVisibility(View.VISIBLE);
            		showImageByLoader(MyHttpConnection.getImageURL(info.ImageArr.get(i+1)), 
                			(ImageView)imgView.findViewById(R.id.ivImg2), optionsIcon, 0);
                	imgView.findViewById(R.id.ivImg2).setTag(position+","+(i+1));
                	(imgView.findViewById(R.id.ivImg2)).setOnClickListener(new View.OnClickListener() {
    					public void onClick(View v) {
    						showImg(v.getTag().toString());
    					}
    				});
            	}else{
            		imgView.findViewById(R.id.ivImg2).setVisibility(View.GONE);
            	}
            	if(i+2<info.ImageArr.size()){
            		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) imgView.findViewById(R.id.ivImg3).getLayoutParams();
            		params1.width = (myglobal.SCR_WIDTH - MyUtil.convertDipToPixels(mContext, 30)) / 3;
                	params1.height = params1.width;
                	imgView.findViewById(R.id.ivImg3).setLayoutParams(params1);
            		
            		imgView.findViewById(R.id.ivImg3).setVisibility(View.VISIBLE);
            		showImageByLoader(MyHttpConnection.getImageURL(info.ImageArr.get(i+2)), 
                			(ImageView)imgView.findViewById(R.id.ivImg3), optionsIcon, 0);
                	imgView.findViewById(R.id.ivImg3).setTag(position+","+(i+2));
                	(imgView.findViewById(R.id.ivImg3)).setOnClickListener(new View.OnClickListener() {
    					public void onClick(View v) {
    						showImg(v.getTag().toString());
    					}
    				});
            	}else{
            		imgView.findViewById(R.id.ivImg3).setVisibility(View.GONE);
            	}
            	
            	holder.llImageList.addView(imgView);
            }
            
            return convertView;
        }
    }
	
	//----------------保存图片--------------------------------------------------------
	private class TaskBaocun extends AsyncTask<Void, Void, Void> 
    {
        /**
         * Set only when an exception is thrown; a missing cached file shows a network toast but
         * still ends with the success toast.
         */
        boolean m_bIsFailed = false;
        boolean m_bShow = true;
        int m_nPos = 0;
        
        public TaskBaocun(boolean bShow, int nPos){
        	m_bShow = bShow;
        	m_nPos = nPos;
        }
        
        @Override
        protected void onPreExecute() {
            if(m_bShow){
        		showWaitingView();
        	}        	
        	m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {  
        		spInfo info = arrItems.get(m_nPos);
        		for(int i=0; i<info.ImageArr.size(); i++){
        			if(info.ImageArr.get(i)==null || info.ImageArr.get(i).equals("")){
        				continue;
        			}
        			
        			DebugLog.i(info.ImageArr.get(i));
        			String m_strImgUrl = MyHttpConnection.getImageURL(info.ImageArr.get(i));
        			DebugLog.i(m_strImgUrl);
        			//--获取缓存路径--
        			File file = imageLoader.getDiscCache().get(m_strImgUrl);
                	if(!file.exists()){
                		// doInBackground runs on a worker thread, so the toast is posted to the UI
                		// thread.
                		runOnUiThread(new Runnable() {
                			public void run() {
                				shortToast(mContext, getString(R.string.error_msg_network));
                			}
                		});
                	}else{
                		//--保存图片--
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
                        // The image's index keeps names distinct when several images are saved
                        // within the same millisecond.
                        final String picname = "sucaiku_" + sdf.format(new Date()) + "_" + i + ".jpg";
                        // Destination folder comes from MyUtil.getMonthPath for the current user.
                        String dir = MyUtil.getMonthPath(SpListActivity.this.mContext, SpListActivity.this.myglobal.user.getUserIdx(), 1, 0L);
                		String path = dir + picname;
                		MyUtil.copy(file.getAbsolutePath(), path);
                		// Asks the media scanner to index the copy so it shows up in the gallery.
                		SpListActivity.this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(path))));
                	}
        		}
        	} catch (final Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // Runs on the UI thread after the copy loop; hides the spinner if shown and toasts
            // failure or success.
            super.onPostExecute(result);
            
            if(m_bShow){
            	hideWaitingView();
            }
            if(m_bIsFailed){
            	shortToast(mContext, getResources().getString(R.string.msg_baocun_shibai));
        	}else{
        		shortToast(mContext, getResources().getString(R.string.msg_baocun_chenggong));
        	}
        }
    }

    private BroadcastReceiver myReceive = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent it) {
    		// Any matching broadcast reloads the list from page 1 through RefreshData.
    		if(it.getAction().equals("com.elvorio.wsy.broadcast.sucai_refresh")){
	    		RefreshData();
    		}
    	}
	};
	@Override
	protected void onDestroy() {
		// Unregisters before super so no refresh is triggered during teardown.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceive);
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下BACK键时不处理
		if ((keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN))
		{
			// Returning false without calling super keeps the base class from seeing the back
			// press, so its default back handling does not start from this event.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
