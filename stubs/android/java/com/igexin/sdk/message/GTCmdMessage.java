// Stand-in for the Getui push SDK's GTCmdMessage: the result of a command, told apart by its action
// (10009 set tag, 10006 feedback).
package com.igexin.sdk.message;

public class GTCmdMessage extends GTPushMessage
{
	private int action;

	public int getAction()
	{
		return action;
	}
}
