package me.kiwi.common;

import me.kiwi.core.Out;

public class BaseController {

    /**
     * 成功返回 封装
     * @param data
     * @return
     */
    protected Out render(Object data) {
        return new Out(data);
    }
}
