package com.elvorio.wsy.items;

// 分享菜单项：ActionSheetShareActivity 只把它声明为列表的元素类型。
public class ActionItem {
}
