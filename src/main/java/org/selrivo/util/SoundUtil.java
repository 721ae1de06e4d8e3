package org.selrivo.util;

// 声音工具
public class SoundUtil {
}
