/*
 * Mapper interface that inherits every MyBatis-Plus BaseMapper method unchanged, typed by entity
 * T.
 */
package me.kiwi.frwk.mybatis;

public interface BaseMapper<T> extends com.baomidou.mybatisplus.core.mapper.BaseMapper<T> {
}
