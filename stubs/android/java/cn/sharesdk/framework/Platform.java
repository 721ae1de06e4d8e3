// Stand-in for ShareSDK's Platform (one social network a share goes to). The app only names the type,
// in PlatformActionListener; each network class below carries the NAME the share is addressed to.
package cn.sharesdk.framework;

public abstract class Platform
{
}
