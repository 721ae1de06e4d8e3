/*
 * Shared constant holder; here only the local database file name.
 */
package com.elvorio.wsy.items;

public class Macro {
	// 本地数据库文件名
	public static final String DB_NAME = "wsy_chat.db";
}
