package org.selrivo.util;

// 声音工具：推送服务只把它声明为字段，没有调用任何成员。
public class SoundUtil {
}
