// Stand-in for the Getui push SDK's GTIntentService: the app's service that the push SDK calls back with
// the device's client id and the messages it receives. Here the tests do the host's part: they create
// the registered service (PushManager.getInstance().getPushIntentService()) and call these.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service
{
	public abstract void onReceiveServicePid(Context context, int pid);

	public abstract void onReceiveClientId(Context context, String clientid);

	public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

	public abstract void onReceiveOnlineState(Context context, boolean online);

	public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

	/** Not bound: the SDK only calls the callbacks above. */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
