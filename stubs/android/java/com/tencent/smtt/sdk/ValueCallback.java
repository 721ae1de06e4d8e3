// Stand-in for the Tencent X5 browser SDK's ValueCallback (a value handed back to the page, e.g. a chosen file).
package com.tencent.smtt.sdk;

public interface ValueCallback<T>
{
	void onReceiveValue(T value);
}
