// Stand-in for the Getui push SDK's PushManager. It keeps the application context and the service class
// the app registers, so the host side can find the service to deliver to (getPushIntentService()).
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager
{
	private static PushManager instance;

	private Context mContext;
	private Class<?> mPushIntentService;

	public static synchronized PushManager getInstance()
	{
		if (instance == null) instance = new PushManager();
		return instance;
	}

	public void initialize(Context context)
	{
		mContext = context.getApplicationContext();
	}

	public void registerPushIntentService(Context context, Class<? extends GTIntentService> service)
	{
		if (mContext == null) initialize(context);
		mPushIntentService = service;
	}

	/** The service class registered by the app, null before registerPushIntentService. */
	public Class<?> getPushIntentService()
	{
		return mPushIntentService;
	}

	/** A receipt for a delivered message; accepted once the SDK is initialized and the ids are known. */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid)
	{
		if (mContext == null || taskid == null || messageid == null) return false;
		Log.i("PushManager", "feedback " + taskid + "/" + messageid + " " + actionid);
		return true;
	}
}
