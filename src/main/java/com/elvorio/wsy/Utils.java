/*
 * Static helpers: one reads the installed version name, the other sends a blocking form POST and
 * returns the reply body.
 */
package com.elvorio.wsy;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Utils {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any lookup failure falls back to the build-time version name, so this method does
			// not throw.
			return BuildConfig.VERSION_NAME;
		}
	}

	// 同步POST表单，返回应答内容；失败时抛出异常
	public static String postHttpSSL(Context context, String url, List<NameValuePair> params) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			// Any status other than 200 throws, e.g. a 404 becomes an exception with the message
			// "HTTP 404".
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new Exception("HTTP " + response.getStatusLine().getStatusCode());
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// Runs on success and on every throw, releasing the client's connections.
			client.getConnectionManager().shutdown();
		}
	}
}
