package com.elvorio.wsy.items;

// 分享菜单项
public class ActionItem {
}
