/*
 * Holds app-wide constants: the server base and the client API endpoints built from it, server
 * status codes and the response field names that carry them, and image size codes. It also holds
 * storage paths, the preference file name, intent extra keys, broadcast action names, media and QR
 * code kinds, and share link prefixes. Everything is static final, so the values are fixed when
 * the class loads.
 */
package com.elvorio.wsy;

import android.os.Environment;

public class GlobalConst {
	// ............................... 服务器域名 ........................................... //
	public static final String SERVER_ADDR 			= "http://api.server.example:80/";
	/**
	 * Path segment shared by the API root, the resource root and the download link, so changing it
	 * moves them all together.
	 */
	public static final String YACHATMANAGE_VERSION	= "YAChatManage/";
	/**
	 * Each API_ constant appends a server method name to this root. For example, API_YONGHU_ZILIAO
	 * is SERVER_API followed by getUserInfo.
	 */
	public static final String SERVER_API 			= SERVER_ADDR + YACHATMANAGE_VERSION + "clientAPI/";
	/**
	 * Resource root built from the same base and path segment as the API root.
	 */
	public static final String SERVER_RESOURCE 		= SERVER_ADDR + YACHATMANAGE_VERSION + "resources/";
	
	// ............................... 传输域名 ................................ //
	public static final String API_YONGHU_ZILIAO 			= SERVER_API + "getUserInfo";						// 用户资料获取
	/**
	 * This and the next constant carry the same avatar label but name different server methods,
	 * uploadUserImage and uploadUserPortrait, so choose by method name rather than by label.
	 */
	public static final String API_USER_TOUXIANG 			= SERVER_API + "uploadUserImage";					// 用户头像
	public static final String API_USER_PORTRAIT 			= SERVER_API + "uploadUserPortrait";				// 用户头像
	public static final String API_UPDATE_USERINFO_ONE 		= SERVER_API + "updateUserInfo";					// 修改用户详细信息

	/**
	 * The server method looks up a member by phone number; the label names the screen that uses
	 * it.
	 */
	public static final String API_GET_MEMBER_BY_PHONE 		= SERVER_API + "getMemberByPhone";					// 切换到用户页面
	public static final String API_QUN_ZILIAO				= SERVER_API + "getGroupInfo";						// 群资料获取
	public static final String API_YONGHU_PINGBI 			= SERVER_API + "setMsgFriendBlack";					// 用户屏蔽
	public static final String API_TUANDUI_YONGHU_ZILIAO	= SERVER_API + "getFriendInfo";						// 团队用户资料获取
	/**
	 * Blocking a team member has its own method, separate from the friend block in
	 * API_YONGHU_PINGBI.
	 */
	public static final String API_TUANDUI_YONGHU_PINGBI  	= SERVER_API + "setBlockFriend";						// 团队屏蔽用户
	
	public static final String API_TOUSU_YONGHU 			= SERVER_API + "setUserReport";						// 投诉用户
	public static final String API_TOUSU_QUN 				= SERVER_API + "setGroupReport";					// 投诉群
	
	/**
	 * Labelled as registration, but it calls setUserInfo, which differs from
	 * API_UPDATE_USERINFO_ONE and its updateUserInfo.
	 */
	public static final String API_USER_INFO 				= SERVER_API + "setUserInfo";						// 用户注册
	public static final String API_TUANDUI_LIEBIAO 			= SERVER_API + "getFriendList";						// 团队列表取得
	public static final String API_QUN_LIEBIAO 				= SERVER_API + "getGroupList";						// 群列表取得
	
	public static final String API_TUANDUI_QUN_LIEBIAO 		= SERVER_API + "getGroupContactList";				// 团队群列表取得
	public static final String API_HAOYOU_LIEBIAO 			= SERVER_API + "getMsgFriendList";					// 好友列表取得
	public static final String API_QUN_CHENGYUAN_LIEBIAO	= SERVER_API + "getGroupMember";					// 群成员列表取得
	public static final String API_HAOYOU_SHENQING_LIEBIAO	= SERVER_API + "requestMsgFriendList";				// 好友申请列表
	public static final String API_YIPINGBI_HAOYOU 			= SERVER_API + "getMsgFriendBlackList";				// 屏蔽好友列表
	public static final String API_SPLASH_GONGGAO 			= SERVER_API + "getSplashInfo";						// 启动页公告信息
	/**
	 * Team-member block list, the counterpart of the friend block list in API_YIPINGBI_HAOYOU.
	 */
	public static final String API_YIPINGBI_TUANDAI_HAOYOU	= SERVER_API + "getFriendBlockList";				// 屏蔽团队成员

	public static final String API_HAOYOUQUN_CHUANGJIAN 	= SERVER_API + "makeMsgGroup";						// 好友创建群
	public static final String API_TUANDUI_CHUANGJIAN 		= SERVER_API + "makeGroup";							// 团队建群
	public static final String API_SHANCHU_PENGYOU 			= SERVER_API + "removeMyMsgFriend";					// 好友删除
	public static final String API_HAOYOU_SHENQING_TONGYI 	= SERVER_API + "permitAddMsgFriend";				// 好友申请同意
	public static final String API_JIA_HAOYOU 				= SERVER_API + "requestAddMsgFriend";				// 加好友
	
	public static final String API_TONGXUNLU 				= SERVER_API + "getMemberFromPhoneNums";			// 通讯录对比
	public static final String API_BEIZHU_SHEZHI 			= SERVER_API + "setMsgFriendComment";				// 好友备注设置
	
	public static final String API_QUN_JIESAN 				= SERVER_API + "dissolveGroup";						// 群解散
	public static final String API_QUN_MINGCHENG 			= SERVER_API + "setGroupName";						// 群更改名字
	public static final String API_QUN_GONGGAO 				= SERVER_API + "setGroupNews";						// 群更改公告
	public static final String API_QUN_TOUXIANG 			= SERVER_API + "uploadGroupIcon";					// 群头像
	/**
	 * One endpoint covers both leaving a group and being removed from it, according to its label.
	 */
	public static final String API_QUN_TUICHU 				= SERVER_API + "outGroup";							// 退群或移除群
	/**
	 * Adding and deleting friend-group members share one endpoint.
	 */
	public static final String API_QUN_HAOYOU_CHENGYUAN_TIANJIA = SERVER_API + "addDelMsgGroupUser";			// 群好友成员添加删除
	/**
	 * Team-group counterpart of the friend-group member add and delete endpoint.
	 */
	public static final String API_QUN_TUANDUI_CHENGYUAN_TIANJIA = SERVER_API + "addDelGroupUser";
	
	public static final String API_LIAOTIAN_QINGKONG_FRIEND	= SERVER_API + "setFriendChatNoAll";				// 清空和好友单人的聊天记录
	public static final String API_LIAOTIAN_QINGKONG_GROUP	= SERVER_API + "setGroupChatNoAll";					// 清空群聊天记录
	public static final String API_TUANDUI_QUN_SHANCHU 		= SERVER_API + "deleteGroupContact";				// 删除团队群
	
	/**
	 * Moments images can be sent through this batch endpoint or through the single-image one
	 * below.
	 */
	public static final String API_PENGYOUQUN_TUPIAN_MULTI 	= SERVER_API + "uploadMultiImage";					// 朋友圈图片(多张)
	public static final String API_PENGYOUQUN_TUPIAN_SINGLE = SERVER_API + "uploadSingleImage";					// 朋友圈图片(单张)
	public static final String API_PENGYOUQUN_FABU 			= SERVER_API + "createAction";						// 朋友圈发布
	public static final String API_PENGYOUQUN_LIEBIAO 		= SERVER_API + "getActionList";						// 朋友圈列表
	public static final String API_PENGYOUQUN_SHANCHU 		= SERVER_API + "removeAction";						// 朋友圈删除
	public static final String API_PENGYOUQUN_PINGLUN	 	= SERVER_API + "setActionComment";					// 朋友圈评论
	public static final String API_PENGYOUQUN_ZAN 			= SERVER_API + "setActionLike";						// 朋友圈点赞
	public static final String API_PENGYOUQUN_XINGQING 		= SERVER_API + "getActionInfo";						// 朋友圈详情
	public static final String API_PENGYOUQUN_GEREN 		= SERVER_API + "getMyActionList";					// 朋友圈个人主页列表
	
	public static final String API_PENGYOUQUN_ACTION_DELETE	= SERVER_API + "deleteActionTemp";					// 朋友圈列表，动态拉取时下拉时
	public static final String API_BUKAN_PENGYOUQUAN 		= SERVER_API + "getMyActionBlackList";				// 不看朋友圈列表
	public static final String API_BURANGKAN_PENGYOUQUAN 	= SERVER_API + "setShowMeAction";					// 不让看朋友圈
	public static final String API_PENGYOUQUN_ACTION_COUNT 	= SERVER_API + "getCommentCount";					// 动态更新个数
	
	public static final String API_PINGTAI_PINGJIA 			= SERVER_API + "setPlatformZan";					// 评分(真正就是赞)
	public static final String API_PINGTAI_ZAIXIAN_STATE	= SERVER_API + "checkAdminKehuTime";				// 客户服务在线状态检测
	
	public static final String API_TAB_INFO               	= SERVER_API + "getTabMenuInfo";             		// 获得精品素材、个人中心模块开关或模块名称属性(如是否显示、文字变更等)

	public static final String API_TAB_LIST_INFO           	= SERVER_API + "getTabMenuList";             		// 获得个人中心链接列表

	public static final String API_YINCANG_SHOUJIHAO_4		= SERVER_API + "setPhoneHidden";					// 隐藏手机号
	
	/**
	 * Endpoint named for fetching a cropped image.
	 */
	public static final String API_IMG_CROP 				= SERVER_API + "getCropImage";
	
	public static final String API_PENGYOUQUN_ACTION		= SERVER_API + "getCommentList";					// 朋友圈评论列表
	
	/**
	 * Built from the base and the path segment, not from SERVER_API, so it sits outside the
	 * clientAPI root.
	 */
	public static final String URL_APP_DOWNLOAD				= SERVER_ADDR + YACHATMANAGE_VERSION + "App/download";
	
	// ........................................ 返回状态 ..................................... //
	public static final String RESULT_OK = "1";
	public static final String RESULT_ERROR_PARAM = "-1";
	public static final String RESULT_ERROR_DONGJIE = "-102";
	public static final String RESULT_ERROR_BUCUNZAI = "-103";
	public static final String RESULT_ERROR_OTHER = "-104";
	
	// ....................................... 返回状态字段 ...................................... //
	public static final String _STATUS = "result";

	// ....................................... 返回信息字段 ...................................... //
	public static final String _MSG = "msg";

	// ....................................... ContactsList 群类型 ...................................... //
	public static final int GROUP_TUANDUI = 0;
	public static final int GROUP_HAOYOU = 1;	

	// ....................................... 图片尺寸 ...................................... //
	public static final int IMG_RAW = 0;
	/**
	 * The numbered size codes carry their value in their names, e.g. IMG_150 is 150.
	 */
	public static final int IMG_50 = 50;
	public static final int IMG_80 = 80;
	public static final int IMG_100 = 100;
	public static final int IMG_150 = 150;
	public static final int IMG_200 = 200;
	public static final int IMG_USER_BANNER = 10;
	public static final int SLIDE_CYCLE_S = 5000;
	
	/**
	 * Read once when the class loads, so the external storage path is fixed for the rest of the
	 * process.
	 */
	public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Dot-prefixed folder under external storage. DIR_TEMP nests under it and ends with a slash,
	 * so a file name can be appended directly.
	 */
	public static final String CACHE_DIR = ROOT_DIR + "/.wsy"; // 我的文件夹
	public static final String DIR_TEMP = CACHE_DIR + "/temp/"; // 临时文件

	// ............................... Shared Preference ........................................ //
	public static final String PREFERENCE_NAME = "preference_wsy";

	// ........................................ Intent key ............................................... //
	public static final String IT_KEY_FROME_TYPE = "IT_KEY_FROME_TYPE";				// 画面类型
	/**
	 * General-purpose extra keys. What each one carries is agreed by the screens that send and
	 * read it.
	 */
	public static final String IT_KEY_ITEM = "IT_KEY_ITEM";
	public static final String IT_KEY_RETURN_RESULT_TYPE = "IT_KEY_RETURN_RESULT_TYPE";
	public static final String IT_KEY_1 = "IT_KEY_1";
	public static final String IT_KEY_2 = "IT_KEY_2";
	public static final String IT_KEY_3 = "IT_KEY_3";
	public static final String IT_KEY_4 = "IT_KEY_4";
	public static final String IT_KEY_5 = "IT_KEY_5";
	public static final String IT_KEY_ARRAY = "IT_KEY_ARRAY";
	public static final String IT_KEY_IDX = "IT_KEY_IDX";
	public static final String IT_KEY_TYPE = "IT_KEY_TYPE";
	public static final String IT_KEY_NAME = "IT_KEY_NAME";
	public static final String IT_KEY_SEARCH_TYPE = "IT_KEY_SEARCH_TYPE";
	public static final String IT_KEY_PAGE_TYPE = "IT_KEY_PAGE_TYPE";
	
	// ........................................ Broadcast . //
	public static final String BROADCAST_YONGHU_HAOYOU_PAGE_CLOSE	= "com.elvorio.wsy.broadcast.yonghu_haoyou_page_close";
	public static final String BROADCAST_XINPENGYOU_SHENQING		= "com.elvorio.wsy.broadcast.xinpengyou_shenqing";
	public static final String BROADCAST_HAOYOU_LIEBIAO_REFRESH		= "com.elvorio.wsy.broadcast.haoyou_liebiao_refresh";
	public static final String BROADCAST_YONGHU_TUANDUI_PAGE_CLOSE	= "com.elvorio.wsy.broadcast.yonghu_tuandui_page_close";
	
	//........................... Broadcast 朋友圈列表刷新 ............................//
	public static final String BROADCAST_PENGYOUQUAN_LIEBIAO_REFRESH= "com.elvorio.wsy.broadcast.pengyouquan_liebiao_refresh";
	
	//........................... Broadcast 素材列表刷新 ............................//
	public static final String BROADCAST_SUCAI_REFRESH= 			"com.elvorio.wsy.broadcast.sucai_refresh";
	
	//........................... Broadcast 朋友圈个人主页列表刷新 ............................//
	public static final String BROADCAST_PENGYOUQUAN_GEREN_LIEBIAO_REFRESH= 	"com.elvorio.wsy.broadcast.pengyouquan_geren_liebiao_refresh";
	
	// ........................................ 媒体文件附件 (0)图片,(1)视频 **************************************** . //
	public static final int MEDIA_TYPE_IMAGE = 0;
	public static final int MEDIA_TYPE_VIDEO = 1;
	
	/**
	 * QR code kinds numbered from 0 to 4 with no gaps.
	 */
	public static final int QRCORD_ANZHUO = 0;
	public static final int QRCORD_PINGGUO = 1;
	public static final int QRCORD_WODE = 2;
	public static final int QRCORD_TUANDAI = 3;
	public static final int QRCORD_LIAOTIANSHI = 4;

	
	// ............................. 平台ID ................................ . //
	public static final String platformId = "206";
	
	// ............................. 返回域名加转发地址  ........................... . //
	public static final String link_url = "http://shop.example/weixinpl/mshop/";
	/**
	 * Ends with the redirect_url= parameter, so the destination is appended directly after it.
	 */
	public static final String redirect_url = "http://shop.example/weixinpl/common_shop/jiushop/forward.php?redirect_url=";
}
