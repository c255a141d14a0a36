/*
 * Runs SQL through a JdbcTemplate and maps each result row onto a new instance of the given class
 * by matching column names to bean properties. The paged query issues two statements with the same
 * parameters: a count over the statement wrapped as a subquery, then the statement itself with
 * offset and limit appended, and combines both into a Page.
 */
package me.kiwi.frwk.jdbc;

import java.util.List;

import me.kiwi.frwk.jpa.kit.TextFormatter;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

public class JdbcTemplateHelper {

    public static <T> List<T> list(JdbcTemplate jdbcTemplate, String sql, Object[] params, Class<T> clazz) {
        return jdbcTemplate.query(sql, params, new BeanPropertyRowMapper<T>(clazz));
    }


    public static <T> Page<T> queryPage(JdbcTemplate jdbcTemplate, String sql, Object[] params, Pageable pageable, Class<T> clazz) {
        // the count query drops the ordering part of the statement
        int orderIdx = sql.lastIndexOf("order by");
        // Only the last lowercase "order by" is found, and everything from it onward is cut.
        String sqlCnt = orderIdx >= 0 ? sql.substring(0, orderIdx) : sql;
        // The count column is read as an int and then widened to Long.
        Long totalElem = jdbcTemplate.queryForObject(TextFormatter.format("select count(1) as count from ({}) tmp", sqlCnt), params, (rs, rownum) -> {
            return Long.valueOf(rs.getInt("count"));
        });
        // With a zero-based page 2 of size 10, this appends " offset 20 limit 10".
        sql += TextFormatter.format(" offset {} limit {}", pageable.getOffset(), pageable.getPageSize());
        List<T> list = jdbcTemplate.query(sql, params, new BeanPropertyRowMapper<T>(clazz));
        return new PageImpl<T>(list, pageable, totalElem);
    }
}
