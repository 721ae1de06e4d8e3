// Stand-in for ShareSDK's WechatMoments platform (WeChat Moments); NAME addresses a share to it.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform
{
	public static final String NAME = "WechatMoments";
}
