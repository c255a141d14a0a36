/*
 * Success reply: getCode is always true and getData returns the value given to the constructor.
 */
package me.kiwi.core;

/**
 * 成功返回对象：code 为 true，data 为数据
 */
public class Out {

    private final Object data;

    public Out(Object data) {
        this.data = data;
    }

    public boolean getCode() {
        return true;
    }

    public Object getData() {
        return data;
    }
}
