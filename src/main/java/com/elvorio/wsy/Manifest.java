package com.elvorio.wsy;

public final class Manifest {
    public static final class permission {
        public static final String qianchenggou = "getui.permission.GetuiService.com.elvorio.qianchenggou";
    }
}
