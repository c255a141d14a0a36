package me.kiwi.kit;

public class FileKit {

    /**
     * key 转为相对存储根目录的路径，如 "/avatar/1/a.png" 为 "avatar/1/a.png"
     */
    public static String relatePath(String key) {
        return key.replaceFirst("^/+", "");
    }
}
