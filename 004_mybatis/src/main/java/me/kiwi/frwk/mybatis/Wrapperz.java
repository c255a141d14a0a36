/*
 * Static helpers that return new empty MyBatis-Plus query and update wrappers, typed by the class
 * passed in.
 */
package me.kiwi.frwk.mybatis;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;

public class Wrapperz{

    /**
     * The class argument only fixes T; the returned wrapper holds no entity.
     */
    public static <T> QueryWrapper<T> query(Class<T> clz) {
        return Wrappers.query();
    }

    public static <T> UpdateWrapper<T> update(Class<T> clz) {
        return new UpdateWrapper<T>();
    }

}
