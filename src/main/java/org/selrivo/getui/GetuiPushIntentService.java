/*
 * Receives push payloads from the Getui push SDK and turns them into local chat state, broadcasts
 * and system notifications. onReceiveMessageData decodes the payload as text and hands it to
 * processMsg, which branches on the JSON "type" field. Chat and platform pushes carry only an
 * index, so an inner TaskGetInfo fetches the full record over HTTP, stores it through DBUtil and
 * then broadcasts and notifies. Group, friend-request and material pushes are handled inline.
 * Every path relies on mContext and myglobal, which are set at the start of onReceiveMessageData,
 * so that method must run before any other work here.
 */
package org.selrivo.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvorio.wsy.R;
import com.elvorio.wsy.Utils;
import com.elvorio.wsy.UtilsMe;
import com.elvorio.wsy.items.MessageItem;
import com.elvorio.wsy.items.NewsItem;
import com.elvorio.wsy.items.PlatformMsgItem;
import com.elvorio.wsy.items.PlatformNewsItem;
import com.elvorio.wsy.notifyActionActivity;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.selrivo.DebugLog;
import org.selrivo.MyGlobal;
import org.selrivo.MyUtil;
import org.selrivo.db.DBAdapter;
import org.selrivo.db.DBUtil;
import org.selrivo.util.SoundUtil;

/**
 * The push SDK calls the overridden callbacks. The client id saved in onReceiveClientId is read
 * back later as the "installId" request parameter, so each server fetch depends on that callback
 * having run at least once.
 */
public class GetuiPushIntentService extends GTIntentService {
    private static final String TAG = "GetPushIntentService";
    /**
     * Base notification ids. displayNotificationMessage adds a random offset from 0 to 9999 to
     * these, so the ids actually posted fall between 19851 and 29852 and the three ranges overlap.
     */
    public static final int BackgroundNotificationID = 19851;
    public static final int ForegroundNotificationID = 19852;
    public static final int BlankNotificationID = 19853;
    /**
     * Resolved again at the start of each onReceiveMessageData call; displayNotificationMessage
     * posts through it.
     */
    private NotificationManager notificationManager;
    /**
     * Shared application object, holding the logged-in user, the DB adapter, the open chat window
     * and the block and mute lists. It stays null until the first payload arrives.
     */
    MyGlobal myglobal = null;
    SoundUtil soundUtil;
    Context mContext;

    /**
     * Values of the "type" field in a push payload, compared in processMsg and also stored as
     * NewsItem.pushType so that notifyActionActivity receives the kind of the item.
     */
    public static final int MSG_CHAT_FRIEND = 100;
    public static final int MSG_CHAT_GROUP = 101;
    public static final int MSG_CHAT_PLATFORM = 102;
    public static final int MSG_FORCE_LOGOUT = 103;
    public static final int MSG_GROUP_OUT = 104;
    public static final int MSG_GROUP_IN = 105;
    public static final int MSG_FORCE_DISSOLVE = 106;
    public static final int MSG_SUCAIKU = 108; //素材库

    public static final int MSG_HAOYOU_SHENQING = 109; //添加好友申请
    public static final int MSG_HAOYOU_TONGYI = 110;// 好友申请同意

    public GetuiPushIntentService() {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    /**
     * Runs once for each transparent message. It caches the context and application object in
     * fields, sends the receipt and dispatches the payload, but only when the stored user has a
     * non-empty token.
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {

        // These must be assigned before processMsg, because processMsg, createNotification and
        // every TaskGetInfo callback read mContext and myglobal instead of taking them as
        // parameters.
        mContext = context;
        myglobal = (MyGlobal) mContext.getApplicationContext();

        this.notificationManager=(NotificationManager)mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 发送第三方回执
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

        // A null payload is dropped silently, although the feedback receipt above has already been
        // sent.
        if (payload != null) {
            // Decoded with the platform default charset; the JSON parser in processMsg reads the
            // resulting string.
            String data = new String(payload);
            // If the process was restarted and the in-memory user is missing or has an empty
            // phone, the user is reloaded from storage, and isCrashedDating records that this
            // reload happened.
            if (myglobal.user == null || myglobal.user.getUserPhone() == null || myglobal.user.getUserPhone().length() < 1) {
                MyUtil.loadUserInfo(mContext);
                myglobal.isCrashedDating = true;
            }

            // Messages are handled only for a logged-in user with a token, because every fetch in
            // TaskGetInfo sends "userToken". The DB adapter is opened lazily here, since DBUtil
            // calls further down may run before any activity has opened it.
            if (myglobal.user.getUserToken() != null && myglobal.user.getUserToken().length() >= 1) {
                if (myglobal.dbAdp == null) {
                    myglobal.dbAdp = new DBAdapter(mContext);
                    myglobal.dbAdp.open();
                }
                processMsg(data);
            }
        }
    }

    /**
     * Persists the push client id. TaskGetInfo.onPreExecute reads the same key and sends it as
     * "installId".
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        MyUtil.saveSecurePrefer(context, "wsy_getui_cid", clientid);
    }

    /**
     * 客户端在线状态变化
     * online 为true表示在线，false表示离线
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    /**
     * 指令执行结果，只处理设置标签结果和第三方回执结果
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        int action = cmdMessage.getAction();

        // Selects the handler from the numeric action and casts to the matching command-message
        // subclass. Any other action is ignored.
        if (action == 10009) {  //设置标签结果
            setTagResult((SetTagCmdMessage) cmdMessage);
        } else if ((action == 10006)) {    //第三方回执结果
            feedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = String.valueOf(setTagCmdMsg.getCode());

        switch (Integer.valueOf(code)) {
            default:
                break;
        }
    }

    private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();
    }

    /**
     * Parses the push JSON and branches on "type". An empty or unparsable message, or an unknown
     * type, does nothing, because the whole body is wrapped in a catch that only prints the stack
     * trace.
     */
    private void processMsg(String msg) {
        if (MyUtil.isEmpty(msg)) {
            return;
        }
        try{
            String name, friendIdx, message, msgIdx;
            String groupIdx,userIdx,groupName,chatType,kind;
            String platformId;
            String userName;
            JSONObject jsContentObj = JSON.parseObject(msg);
            if (jsContentObj != null) {
                // "type" arrives as a string and is converted with MyUtil.getIntFromString. A
                // value such as "101" selects the group-chat branch.
                int pushType = MyUtil.getIntFromString(jsContentObj.getString("type"));
                if (pushType == MSG_CHAT_FRIEND) {  //私聊
                    name = jsContentObj.getString("name");
                    friendIdx = jsContentObj.getString("friendIdx");
                    message = jsContentObj.getString("message");
                    msgIdx = jsContentObj.getString("msgIdx");
                    chatType = jsContentObj.getString("chatType");

                    // A friend-chat push carries only the message index, so the full message is
                    // fetched asynchronously with request type 11. Storing it and notifying happen
                    // later in onPostExecute case 11.
                    TaskGetInfo task = new TaskGetInfo(11, "");
                    task.setParam(msgIdx, "", chatType);
                    task.execute();
                } else if (pushType == MSG_CHAT_GROUP) {    //群聊
                    name = jsContentObj.getString("name");
                    groupIdx = jsContentObj.getString("groupIdx");
                    message = jsContentObj.getString("message");
                    msgIdx = jsContentObj.getString("msgIdx");
                    chatType = jsContentObj.getString("chatType");

                    // Type 16 also sends groupIdx, so the group fetch is keyed by both message and
                    // group.
                    TaskGetInfo task = new TaskGetInfo(16, "");
                    task.setParam(msgIdx, groupIdx, chatType);
                    task.execute();
                } else if (pushType == MSG_CHAT_PLATFORM) { //平台聊天
                    name = jsContentObj.getString("name");
                    platformId = jsContentObj.getString("platformId");
                    message = jsContentObj.getString("message");
                    msgIdx = jsContentObj.getString("msgIdx");
                    kind = jsContentObj.getString("kind");
                    // Platform messages are fetched only when platformId equals "41". The sender
                    // name from the push is passed along because the type-17 response handler uses
                    // it as the notification prefix.
                    if("41".equals(platformId)){
                        TaskGetInfo task = new TaskGetInfo(17, name);
                        task.setParam(msgIdx, "", "");
                        task.execute();
                    }
                } else if (pushType == MSG_FORCE_LOGOUT) {  //强制下线
                    // The logout broadcast is sent only while a main activity exists, and only
                    // when the push is addressed to the current user's index, compared as a long.
                    if(myglobal.mainActivity != null) {
                        userIdx = jsContentObj.getString("userIdx");
                        message = jsContentObj.getString("message");

                        if (myglobal.user.getUserIdx() == MyUtil.getLongFromString(userIdx)) {
                            Intent it = new Intent("com.elvorio.wsy.action.ForceLogout");
                            mContext.sendBroadcast(it);
                        }
                    }

                } else if (pushType == MSG_GROUP_OUT) {//被踢出群
                    platformId = jsContentObj.getString("platformId");
                    userIdx = jsContentObj.getString("userIdx");
                    groupIdx = jsContentObj.getString("groupIdx");
                    message = jsContentObj.getString("message");
                    chatType = jsContentObj.getString("chatType");
                    // The group is cleared only for pushes with platformId "41" whose userIdx is
                    // the current user's, so a removal of another member is ignored.
                    if ("41".equals(platformId)) {
                        if(myglobal.user.getUserIdx() == MyUtil.getLongFromString(userIdx)){
                            clearGroup(MyUtil.getLongFromString(groupIdx), MyUtil.getIntFromString(chatType));
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (pushType == MSG_GROUP_IN) {//增加群
                    platformId = jsContentObj.getString("platformId");
                    groupIdx = jsContentObj.getString("groupIdx");
                    groupName = jsContentObj.getString("groupName");
                    chatType = jsContentObj.getString("chatType");
                    if ("41".equals(platformId)) {
                        // Builds a synthetic news row for the joined group. The timestamp comes
                        // from the device clock, since the payload has no message date.
                        NewsItem newsItem = new NewsItem();
                        newsItem.isGroup = 1;
                        newsItem.userIdx = myglobal.user.getUserIdx();
                        newsItem.targetIdx = MyUtil.getLongFromString(groupIdx);
                        newsItem.fileType = 0;
                        newsItem.name = groupName;
                        newsItem.content = "加入聊天";
                        newsItem.extra = "";
                        newsItem.msgDate = "" + MyUtil.getNowTimestamp();
                        newsItem.chatType = MyUtil.getIntFromString(chatType);
                        newsItem.pushType = MSG_GROUP_IN;
                        // The news row is stored before the RedrawMessageCount broadcast, so that
                        // receivers which recount unread items see it.
                        DBUtil.addNews(mContext, newsItem, 0);
                        Intent it = new Intent("com.elvorio.wsy.action.RedrawMessageCount");
                        mContext.sendBroadcast(it);

                        // Chat notifications read "voiceMode" and "vibrateMode", whereas platform
                        // messages in TaskGetInfo read "PTSetSound" and "PTSetVibrate".
                        boolean setSound = MyUtil.getBooleanPreferences(mContext, "voiceMode");
                        boolean setVibrate = MyUtil.getBooleanPreferences(mContext, "vibrateMode");
                        createNotification("新消息到了！", groupName + ": 加入聊天", newsItem, setVibrate, setSound);
                    }
                } else if (pushType == MSG_FORCE_DISSOLVE) { //解散的群
                    platformId = jsContentObj.getString("platformId");
                    groupIdx = jsContentObj.getString("groupIdx");
                    message = jsContentObj.getString("message");
                    chatType = jsContentObj.getString("chatType");

                    // A dissolved group is cleared for every recipient with platformId "41", with
                    // no per-user check, unlike MSG_GROUP_OUT.
                    if ("41".equals(platformId)) {
                        clearGroup(MyUtil.getLongFromString(groupIdx), MyUtil.getIntFromString(chatType));
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }
                } else if(pushType == MSG_SUCAIKU) {    // 素材库更新
                    platformId = jsContentObj.getString("platformId");
                    message = jsContentObj.getString("message");

                    if ("41".equals(platformId)) {

                        // This item carries only its pushType, so the activity opened from the
                        // notification can tell a material-library update apart from a chat.
                        NewsItem item = new NewsItem();
                        item.pushType = MSG_SUCAIKU;

                        // This broadcast and the friend ones below go through
                        // LocalBroadcastManager and reach only receivers registered in this
                        // process. The other actions use Context.sendBroadcast.
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                        localBroadcastManager.sendBroadcast(new Intent("com.elvorio.wsy.broadcast.sucai_refresh"));

                        boolean setSound = MyUtil.getBooleanPreferences(mContext, "voiceMode");
                        boolean setVibrate = MyUtil.getBooleanPreferences(mContext, "vibrateMode");
                        createNotification("新消息到了！", message, item, setVibrate, setSound);
                    }

                } else if(pushType == MSG_HAOYOU_SHENQING) {
                    platformId = jsContentObj.getString("platformId");  //平台标识
                    long lUserIdx = jsContentObj.getLongValue("userIdx");   //申请好友用户索引
                    userName = jsContentObj.getString("userName");  //申请好友名称
                    long lFriendIdx = jsContentObj.getLongValue("friendIdx");   //被申请好友索引

                    if ("41".equals(platformId)) {
                        // The request is handled only when the current user is the one being
                        // asked. For example, with friendIdx 7 and the logged-in user 7, the badge
                        // goes from 2 to 3 and a notification shows.
                        if(myglobal.user.getUserIdx() == lFriendIdx) {
                            NewsItem item = new NewsItem();
                            item.targetIdx = lUserIdx;
                            item.pushType = MSG_HAOYOU_SHENQING;

                            // A read-modify-write of the stored badge count. Two requests handled
                            // at the same time could both read the same old value.
                            UtilsMe.setXinpengyouBadge(mContext, UtilsMe.getXinpengyouBadge(mContext) + 1);

                            Intent it = new Intent("com.elvorio.wsy.broadcast.xinpengyou_shenqing");
                            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                            localBroadcastManager.sendBroadcast(it);

                            boolean setSound = MyUtil.getBooleanPreferences(mContext, "voiceMode");
                            boolean setVibrate = MyUtil.getBooleanPreferences(mContext, "vibrateMode");
                            createNotification("新消息到了！", userName + ":" + "好友邀请", item, setVibrate, setSound);
                        }
                    }
                } else if(pushType == MSG_HAOYOU_TONGYI) {
                    platformId = jsContentObj.getString("platformId");
                    long lUserIdx = jsContentObj.getLongValue("userIdx");   //申请好友用户索引
                    userName = jsContentObj.getString("userName");
                    long lFriendIdx = jsContentObj.getLongValue("friendIdx");   //被申请好友索引

                    if ("41".equals(platformId)) {
                        // An acceptance is handled only when the logged-in user matches friendIdx.
                        // It then refreshes the friend list and notifies.
                        if(myglobal.user.getUserIdx() == lFriendIdx) {
                            NewsItem item = new NewsItem();
                            item.targetIdx = lUserIdx;
                            item.pushType = MSG_HAOYOU_TONGYI;

                            Intent it = new Intent("com.elvorio.wsy.broadcast.haoyou_liebiao_refresh");
                            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                            localBroadcastManager.sendBroadcast(it);

                            boolean setSound = MyUtil.getBooleanPreferences(mContext, "voiceMode");
                            boolean setVibrate = MyUtil.getBooleanPreferences(mContext, "vibrateMode");
                            createNotification("新消息到了！", userName + ":" + "好友邀请同意", item, setVibrate, setSound);
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Any exception, including one from a missing field or a wrong JSON type, ends
            // handling of this push and nothing is retried.
            e.printStackTrace();
        }
    }

    /**
     * Removes a group's messages for the current user, passing isGroup 1, updates its news row,
     * then tells the message count, the group list and the chat settings screen to refresh.
     */
    void clearGroup(long groupIdx, int chatType) {
        DBUtil.clearMessageList(mContext, myglobal.user.getUserIdx(), 1, groupIdx, null, chatType);
        DBUtil.updateNewsItem(mContext, myglobal.user.getUserIdx(), 1, groupIdx, chatType, true);
        Intent it = new Intent("com.elvorio.wsy.action.RedrawMessageCount");
        mContext.sendBroadcast(it);

        it = new Intent("com.elvorio.wsy.action.GroupListRefresh");
        mContext.sendBroadcast(it);

        it = new Intent("com.elvorio.wsy.action.ChatSettingClose");
        mContext.sendBroadcast(it);

        // If the chat window is currently showing this same group, its handler is sent code 502 so
        // the screen reacts to the group being gone.
        if (myglobal.chatWindow != null && myglobal.chat_item != null && myglobal.chat_item.isGroup == 1 && myglobal.chat_item.targetIdx == groupIdx) {
            MyUtil.gotoHandler(502, 0, null, myglobal.chatWindow.handler);
        }
    }

    /**
     * The item is wrapped in a Parcelable extra and opens notifyActionActivity. Case 36 passes a
     * null item, so that extra may be absent or null.
     */
    public void createNotification(String title, String content, NewsItem item, boolean vibrate, boolean playSound) {
        Intent intent = new Intent();
        intent.setClass(mContext, notifyActionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        intent.putExtras(bundle);

        // A main activity in myglobal selects the foreground id. Both branches first call
        // CancelNotification, which uses cancelAll and removes every notification this app has
        // posted before the new one is shown.
        if (myglobal.mainActivity != null) {
            CancelNotification(mContext, BackgroundNotificationID);
            displayNotificationMessage(title, content, vibrate, playSound, intent, "示例推送", ForegroundNotificationID);
        } else {
            CancelNotification(mContext, ForegroundNotificationID);
            displayNotificationMessage(title, content, vibrate, playSound, intent, "示例推送", BackgroundNotificationID);
        }
    }

    /**
     * Builds and posts one notification. notificationId picks the intent flags, the PendingIntent
     * update mode and the base of the posted id, while notificationTag is the same fixed string
     * for every call made in this document.
     */
    private void displayNotificationMessage(String title, String content, boolean vibrate, boolean playSound, Intent notificationIntent, String notificationTag,
                                            int notificationId) {
        // With CLEAR_TOP and SINGLE_TOP, an existing notifyActionActivity on top of the task gets
        // the new intent instead of a second instance being created.
        if (notificationId != BlankNotificationID) {
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        PendingIntent myPendingIntent = null;
        // All PendingIntents use request code 0 and the same target activity, so Android treats
        // them as one. UPDATE_CURRENT overwrites the extras of that shared intent, and
        // CANCEL_CURRENT cancels the earlier one and creates a new one.
        if (notificationId == ForegroundNotificationID) {
            myPendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (notificationId == BackgroundNotificationID) {
            myPendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            // The blank id gets an empty Intent, so tapping it launches nothing.
            myPendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);
        }
        // Uses the support builder, which takes no channel id. setAutoCancel removes the
        // notification once it is tapped.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        Notification n = builder.setContentIntent(myPendingIntent).setSmallIcon(R.drawable.notify_icon).setTicker(title).setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setContentTitle(title).setContentText(content).build();

        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.defaults |= Notification.DEFAULT_LIGHTS;
        if (vibrate) {
            // Android reads this pattern as alternating off and on durations: it waits 100 ms,
            // vibrates 100 ms, pauses 200 ms, then vibrates 500 ms.
            n.vibrate = new long[] { 100, 100, 200, 500 };
        }
        if (playSound) {
            n.defaults |= Notification.DEFAULT_SOUND;
            n.sound = Uri.parse("file:///android_asset/alrim.mp3");
        }

        // 随机偏移通知ID，使每条通知单独显示
        int randNum = new Random().nextInt(10000);
        // Each post gets a fresh id, so a new notification does not replace the previous one with
        // the same tag. For example, randNum 42 with the foreground base gives id 19894.
        if (notificationId == ForegroundNotificationID) {
            notificationManager.notify(notificationTag, randNum + ForegroundNotificationID, n);
        } else if (notificationId == BackgroundNotificationID) {
            notificationManager.notify(notificationTag, randNum + BackgroundNotificationID, n);
        } else {
            notificationManager.notify(notificationTag, randNum + BlankNotificationID, n);
        }
    }

    /**
     * Looks up NotificationManager from the given context rather than using the cached field.
     */
    private void CancelNotification(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll works at the app level and does not use notifyId.
        nMgr.cancelAll();
    }

    /**
     * One request per instance, since AsyncTask runs only once. m_nType selects the parameters,
     * the endpoint and the response handling: 11 is a friend message, 16 a group message, 17 a
     * platform message and 36 the article list of a platform message.
     */
    private class TaskGetInfo extends AsyncTask<Void, Void, Void> {

        /**
         * Built in onPreExecute on the UI thread and read in doInBackground. The types not listed
         * there send only the token and installId.
         */
        List<NameValuePair> m_paramList;
        boolean m_bIsFailed = false;
        int m_nType;
        boolean m_bShow = true;
        String m_strRep = "";
        /**
         * The sender name shown in platform notifications, passed on from type 17 to the chained
         * type 36 task.
         */
        String m_strName = "";
        String m_strMsgIdx = "";
        String m_strGroupIdx = "";
        String m_strChatType = "";
        /**
         * For type 17 it holds the parsed platform message. For type 36 the caller sets it before
         * execute, so the fetched articles can be linked to their parent row.
         */
        PlatformMsgItem pingtaiMsgItem;

        public TaskGetInfo(int type, String name) {
            m_nType = type;
            m_strName = name;
        }

        /**
         * Must be called before execute, because onPreExecute copies these values into the
         * request. For type 36 the first argument is sent as "newsIdx", not "msgIdx".
         */
        public void setParam(String msgIdx, String groupIdx, String chatType) {
            m_strMsgIdx = msgIdx;
            m_strGroupIdx = groupIdx;
            m_strChatType = chatType;
        }

        /**
         * Reads user and preferences on the UI thread. The installId comes from the client id
         * saved in onReceiveClientId.
         */
        @Override
        protected void onPreExecute() {
            m_paramList = new ArrayList<NameValuePair>();
            m_paramList.add(new BasicNameValuePair("userToken", myglobal.user.getUserToken()));
            m_paramList.add(new BasicNameValuePair("installId", MyUtil.readSecurePrefer(mContext, "wsy_getui_cid")));
            if (m_nType == 11) {
                m_paramList.add(new BasicNameValuePair("msgIdx", m_strMsgIdx));
                m_paramList.add(new BasicNameValuePair("chatType", m_strChatType));
            } else if (m_nType == 16) {
                m_paramList.add(new BasicNameValuePair("msgIdx", m_strMsgIdx));
                m_paramList.add(new BasicNameValuePair("groupIdx", m_strGroupIdx));
                m_paramList.add(new BasicNameValuePair("chatType", m_strChatType));
            } else if (m_nType == 17) {
                m_paramList.add(new BasicNameValuePair("msgIdx", m_strMsgIdx));
                m_paramList.add(new BasicNameValuePair("platformId", "41"));
            } else if (m_nType == 36) {
                m_paramList.add(new BasicNameValuePair("newsIdx", m_strMsgIdx));
            }
            m_bIsFailed = false;
        }

        /**
         * Maps the type to its endpoint and posts the parameters. Any exception sets m_bIsFailed
         * and leaves m_strRep as an empty string. A type not listed keeps an empty URL.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                String strUrl = "";
                if (m_nType == 11) {
                    strUrl = "http://api.example:80/YAChatManage/clientAPI/getFriendChatInfo";
                } else if (m_nType == 16) {
                    strUrl = "http://api.example:80/YAChatManage/clientAPI/getGroupChatInfo";
                } else if (m_nType == 17) {
                    strUrl = "http://api.example:80/YAChatManage/clientAPI/getPlatformMsgInfo";
                } else if (m_nType == 36) {
                    strUrl = "http://api.example:80/YAChatManage/clientAPI/getNewsInfo";
                }
                m_strRep = Utils.postHttpSSL(mContext, strUrl, m_paramList);
            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        /**
         * Runs on the UI thread, so the DB writes, broadcasts and notifications below all happen
         * there.
         */
        @Override
        protected void onPostExecute(Void vresult) {
            super.onPostExecute(vresult);
            // state 0 means a parsed JSON object, 1 a failed request, and 2 a response that is
            // null or does not parse. Each case acts only on state 0.
            int state = m_bIsFailed ? 1 : 0;
            if (mContext != null){
                JSONObject jsContentObj = null;
                if (state != 1) {
                    try {
                        jsContentObj = JSON.parseObject(m_strRep);
                        if (jsContentObj != null) {
                            state = 0;
                        } else {
                            state = 2;
                        }
                    } catch (Exception e) {
                        state = 2;
                    }
                }

                // Each case requires "result" to equal "1" and a non-null "msgInfo" (or "newsInfo"
                // for 36) before anything is stored.
                switch (m_nType) {
                    case 11: {
                        if (state == 0) {
                            String result = jsContentObj.getString("result");
                            DebugLog.i("aaa");
                            if (result != null && result.equals("1")) {
                                JSONObject msgInfo = jsContentObj.getJSONObject("msgInfo");
                                if (msgInfo != null) {
                                    MessageItem msgItem = new MessageItem();
                                    msgItem.setPropertys(msgInfo, myglobal.user.getUserIdx());
                                    // Only messages sent by someone else to the current user are
                                    // stored, and senders listed in arrBlockFriend, matched by the
                                    // decimal string of their index, are dropped.
                                    if (msgItem.senderIdx != myglobal.user.getUserIdx() && msgItem.receiverIdx == myglobal.user.getUserIdx()) {
                                        if (!myglobal.arrBlockFriend.contains("" + msgItem.senderIdx)) {
                                            String senderName = MyUtil.getStrFromObj(msgInfo.get("senderName"));
                                            // All later steps depend on the insert succeeding, so
                                            // a message whose insert fails produces no broadcast,
                                            // news row or notification.
                                            boolean isSuccess = DBUtil.addMessage(mContext, msgItem);
                                            if (isSuccess) {
                                                MessageItem msgItemNull = new MessageItem();
                                                // A second item built with setPropertysNull is used
                                                // only to refresh the names stored on earlier
                                                // message and news rows.
                                                msgItemNull.setPropertysNull(msgInfo, myglobal.user.getUserIdx());
                                                DBUtil.updateMessageName(mContext, msgItemNull);
                                                DBUtil.updateNewsName(mContext, msgItemNull);

                                                Intent it = new Intent("com.elvorio.wsy.action.NewChatMessage");
                                                it.putExtra("msgItem", msgItem);
                                                mContext.sendBroadcast(it);

                                                NewsItem item = new NewsItem();
                                                item.isGroup = msgItem.isGroup;
                                                item.userIdx = msgItem.userIdx;
                                                item.targetIdx = (myglobal.user.getUserIdx() == msgItem.senderIdx) ? msgItem.receiverIdx : msgItem.senderIdx;
                                                item.fileType = msgItem.fileType;
                                                item.name = senderName;
                                                item.content = msgItem.content;
                                                item.extra = msgItem.extra;
                                                item.msgDate = msgItem.msgDate;
                                                item.friendComment = msgItem.friendComment;

                                                // Media messages are shown as placeholders in the
                                                // notification text. For example, fileType 2 gives
                                                // "[音频]" and an unknown type keeps the raw content.
                                                String message = item.content;
                                                if (item.fileType == 1) message = "[图片]";
                                                else if (item.fileType == 2) message = "[音频]";
                                                else if (item.fileType == 3) message = "[视频]";
                                                else if (item.fileType == 4) message = "[位置]";
                                                item.chatType = msgItem.chatType;
                                                item.pushType = MSG_CHAT_FRIEND;
                                                boolean setSound = MyUtil.getBooleanPreferences(mContext, "voiceMode");
                                                boolean setVibrate = MyUtil.getBooleanPreferences(mContext, "vibrateMode");

                                                // If the open chat window is a different
                                                // conversation, the news row is added with -1 and a
                                                // notification always shows. If it is this
                                                // conversation, the row is added with 0 and a
                                                // notification shows only when the app is in the
                                                // background.
                                                if (myglobal.chatWindow != null && myglobal.chat_item != null) {
                                                    if (myglobal.chat_item.isGroup != item.isGroup || myglobal.chat_item.targetIdx != item.targetIdx) {
                                                        DBUtil.addNews(mContext, item, -1);

                                                        createNotification("新消息到了！", senderName + ": " + message, item, setVibrate, setSound);
                                                    } else {

                                                        DBUtil.addNews(mContext, item, 0);
                                                        if (MyUtil.isAppIsInBackground(mContext)) {
                                                            createNotification("新消息到了！", senderName + ": " + message, item, setVibrate, setSound);
                                                        }
                                                    }
                                                } else {
                                                    DBUtil.addNews(mContext, item, -1);

                                                    createNotification("新消息到了！", senderName + ": " + message, item, setVibrate, setSound);
                                                }

                                                it = new Intent("com.elvorio.wsy.action.RedrawMessageCount");
                                                mContext.sendBroadcast(it);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                    case 16: {
                        if (state == 0) {
                            String result = jsContentObj.getString("result");
                            DebugLog.i("bbb");
                            if (result != null && result.equals("1")) {
                                JSONObject msgInfo = jsContentObj.getJSONObject("msgInfo");
                                if (msgInfo != null) {
                                    MessageItem msgItem = new MessageItem();
                                    msgItem.setPropertys2(msgInfo, myglobal.user.getUserIdx());
                                    // Group messages skip only the user's own messages; the
                                    // receiver check and block list used for friend messages do
                                    // not apply here.
                                    if (msgItem.senderIdx != myglobal.user.getUserIdx()) {
                                        String groupName = MyUtil.getStrFromObj(msgInfo.get("groupName"));
                                        boolean isSuccess = DBUtil.addMessage(mContext, msgItem);
                                        if (isSuccess) {
                                            MessageItem msgItem2Null = new MessageItem();
                                            msgItem2Null.setPropertys2Null(msgInfo, myglobal.user.getUserIdx());
                                            DBUtil.updateMessageName(mContext, msgItem2Null);
                                            DBUtil.updateNewsName(mContext, msgItem2Null);

                                            Intent it = new Intent("com.elvorio.wsy.action.NewChatMessage");
                                            it.putExtra("msgItem", msgItem);
                                            mContext.sendBroadcast(it);

                                            NewsItem item = new NewsItem();
                                            item.isGroup = msgItem.isGroup;
                                            item.userIdx = msgItem.userIdx;
                                            // For group messages receiverIdx is the group, so
                                            // targetIdx compared with chat_item.targetIdx below
                                            // identifies the open group.
                                            item.targetIdx = msgItem.receiverIdx;
                                            item.fileType = msgItem.fileType;
                                            item.name = groupName;
                                            item.content = msgItem.content;
                                            item.extra = msgItem.extra;
                                            item.msgDate = msgItem.msgDate;
                                            item.friendComment = msgItem.friendComment;

                                            String message = item.content;
                                            if (item.fileType == 1) message = "[图片]";
                                            else if (item.fileType == 2) message = "[音频]";
                                            else if (item.fileType == 3) message = "[视频]";
                                            else if (item.fileType == 4) message = "[位置]";
                                            item.chatType = msgItem.chatType;
                                            item.pushType = MSG_CHAT_GROUP;
                                            boolean setSound = MyUtil.getBooleanPreferences(mContext, "voiceMode");
                                            boolean setVibrate = MyUtil.getBooleanPreferences(mContext, "vibrateMode");

                                            if (myglobal.chatWindow != null && myglobal.chat_item != null) {
                                                if (myglobal.chat_item.isGroup != item.isGroup || myglobal.chat_item.targetIdx != item.targetIdx) {
                                                    DBUtil.addNews(mContext, item, -1);

                                                    // Groups listed in arrNoNotifyGroup are still stored
                                                    // and counted, but they never produce a notification
                                                    // on any of the three paths.
                                                    if(!myglobal.arrNoNotifyGroup.contains("" + item.targetIdx)){
                                                        createNotification("新消息到了！", groupName + ": " + message, item, setVibrate, setSound);
                                                    }
                                                } else {
                                                    DBUtil.addNews(mContext, item, 0);
                                                    if (MyUtil.isAppIsInBackground(mContext)) {
                                                        if(!myglobal.arrNoNotifyGroup.contains("" + item.targetIdx))
                                                            createNotification("新消息到了！", groupName + ": " + message, item, setVibrate, setSound);
                                                    }
                                                }
                                            } else {
                                                DBUtil.addNews(mContext, item, -1);

                                                if(!myglobal.arrNoNotifyGroup.contains("" + item.targetIdx))
                                                    createNotification("新消息到了！", groupName + ": " + message, item, setVibrate, setSound);
                                            }

                                            it = new Intent("com.elvorio.wsy.action.RedrawMessageCount");
                                            mContext.sendBroadcast(it);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                    case 17: {
                        if (state == 0) {
                            String result = jsContentObj.getString("result");
                            DebugLog.i("ccc");

                            if (result != null && result.equals("1")) {
                                JSONObject msgInfo = jsContentObj.getJSONObject("msgInfo");

                                if (msgInfo != null) {
                                    pingtaiMsgItem = new PlatformMsgItem();
                                    pingtaiMsgItem.setPropertys(msgInfo, myglobal.user.getUserIdx());

                                    boolean isSuccess = DBUtil.addPlatformMessage(mContext, pingtaiMsgItem);
                                    if (isSuccess) {
                                        // A fileType 10 message is an article bundle. Its content
                                        // holds the news index, which is fetched through a chained
                                        // type 36 task, and the notification is deferred until
                                        // that task finishes.
                                        if (pingtaiMsgItem.fileType == 10) {
                                            // 图文消息：再请求图文详情
                                            PlatformMsgItem lastItem = DBUtil.getLastPlatformMessage(mContext, myglobal.user.getUserIdx());
                                            if (lastItem != null) {
                                                // Takes the local Idx of the row just inserted, read
                                                // back as the last platform message, so the articles
                                                // saved in case 36 can set parentIdx to it.
                                                pingtaiMsgItem.Idx = lastItem.Idx;
                                            }
                                            TaskGetInfo task = new TaskGetInfo(36, m_strName);
                                            task.pingtaiMsgItem = pingtaiMsgItem;
                                            task.setParam(pingtaiMsgItem.content, "", "");
                                            task.execute();
                                        } else {

                                            String message = pingtaiMsgItem.content;
                                            if (pingtaiMsgItem.fileType == 1) message = "[图片]";
                                            else if (pingtaiMsgItem.fileType == 2) message = "[音频]";
                                            else if (pingtaiMsgItem.fileType == 3) message = "[视频]";
                                            else if (pingtaiMsgItem.fileType == 4) message = "[位置]";
                                            else if (pingtaiMsgItem.fileType == 5) message = "[评价]";

                                            // Notifies and increments pingtaiNewCount only when
                                            // the platform tab is not showing or the app is in the
                                            // background. The NewPingtaiMessage broadcast below is
                                            // sent in every case.
                                            if (!myglobal.pingtaiTab || MyUtil.isAppIsInBackground(mContext)) {
                                                boolean PTSetSound = MyUtil.getBooleanPreferences(mContext, "PTSetSound");
                                                boolean PTSetVibrate = MyUtil.getBooleanPreferences(mContext, "PTSetVibrate");

                                                NewsItem item = new NewsItem();
                                                item.pushType = MSG_CHAT_PLATFORM;
                                                createNotification("新消息到了！", m_strName + ": " + message, item, PTSetVibrate, PTSetSound);

                                                myglobal.pingtaiNewCount++;
                                                Intent it = new Intent("com.elvorio.wsy.action.RedrawPingtaiMessageCount");
                                                mContext.sendBroadcast(it);
                                            }

                                            Intent it = new Intent("com.elvorio.wsy.action.NewPingtaiMessage");
                                            it.putExtra("msgItem", pingtaiMsgItem);
                                            mContext.sendBroadcast(it);

                                        }
                                    }

                                }
                            }
                        }
                    }
                    break;
                    case 36: {
                        if (state == 0) {
                            String result = jsContentObj.getString("result");
                            String message = jsContentObj.getString("msg");
                            // Continues only when MyUtil.processErrorResult returns false for this
                            // result and "msg".
                            if (!MyUtil.processErrorResult(mContext, result, message)) {
                                if (result != null && result.equals("1")) {
                                    PlatformNewsItem item;
                                    ArrayList<PlatformNewsItem> arrNews = new ArrayList<PlatformNewsItem>();
                                    // Each element of "newsInfo" is stored one row at a time as it
                                    // is parsed. A missing array gives an empty list, but the
                                    // parent message still broadcasts.
                                    JSONArray jsMyItemArray = (JSONArray) jsContentObj.get("newsInfo");
                                    if (jsMyItemArray != null) {
                                        for (int i = 0; i < jsMyItemArray.size(); i++) {
                                            JSONObject jsMyItemObj = (JSONObject) jsMyItemArray.get(i);
                                            item = new PlatformNewsItem();
                                            item.setPropertys(jsMyItemObj, myglobal.user.getUserIdx());
                                            // pingtaiMsgItem is null only if the caller did not
                                            // set it. Its articles are then stored without a
                                            // parent and no broadcast follows.
                                            if(pingtaiMsgItem != null) {
                                                item.parentIdx = pingtaiMsgItem.Idx;
                                            }
                                            arrNews.add(item);

                                            DBUtil.addPlatformNewsMessage(mContext, item);
                                        }
                                    }
                                    if (pingtaiMsgItem != null) {
                                        pingtaiMsgItem.arrNews = arrNews;

                                        if(!myglobal.pingtaiTab || MyUtil.isAppIsInBackground(mContext)) {
                                            boolean PTSetSound = MyUtil.getBooleanPreferences(mContext, "PTSetSound");
                                            boolean PTSetVibrate = MyUtil.getBooleanPreferences(mContext, "PTSetVibrate");
                                            // Passes a null item, so tapping this notification
                                            // opens notifyActionActivity without an "item" extra.
                                            createNotification("新消息到了！", m_strName + ": [图文]", null, PTSetVibrate, PTSetSound);

                                            myglobal.pingtaiNewCount++;
                                            Intent it = new Intent("com.elvorio.wsy.action.RedrawPingtaiMessageCount");
                                            mContext.sendBroadcast(it);

                                        }

                                        // Sends the parent message and its article list together,
                                        // so receivers get the complete bundle in one broadcast.
                                        Intent it = new Intent("com.elvorio.wsy.action.NewPingtaiMessage");
                                        it.putExtra("msgItem", pingtaiMsgItem);
                                        it.putExtra("arrNews", pingtaiMsgItem.arrNews);
                                        mContext.sendBroadcast(it);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

}
