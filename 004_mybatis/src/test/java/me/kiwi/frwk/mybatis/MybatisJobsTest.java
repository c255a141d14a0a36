/*
 * Spring Boot test that rebuilds the mp_item table through JdbcTemplate and then checks a mapper's
 * insert, select, update and count calls, each filtered by a condition built with Wrapperz. The
 * mapper, entity and boot class are nested here so the test brings its own context. The table is
 * created before any mapper call because every later step reads the rows inserted first.
 */
package me.kiwi.frwk.mybatis;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import org.apache.ibatis.annotations.Mapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A mapper extending BaseMapper, with conditions from Wrapperz, on PostgreSQL (127.0.0.1, port PGPORT or 5432, user postgres).
 */
@SpringBootTest(classes = MybatisJobsTest.App.class, properties = {
        "spring.datasource.url=jdbc:postgresql://127.0.0.1:${PGPORT:5432}/postgres", "spring.datasource.username=postgres" })
class MybatisJobsTest {

    @Autowired
    private ItemMapper mapper;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void mapperInsertsSelectsAndUpdatesByWrapperzConditions() {
        jdbcTemplate.execute("drop table if exists mp_item");
        // bigserial makes the database assign each id, which pairs with IdType.AUTO on Item.id.
        jdbcTemplate.execute("create table mp_item (id bigserial primary key, name varchar(20), qty int)");
        // The three inserts leave two rows named a and one named b, all with qty 1, which the
        // counts below rely on.
        for (String name : new String[] { "a", "b", "a" }) {
            mapper.insert(new Item(name, 1));
        }

        assertThat(mapper.selectList(Wrapperz.query(Item.class).eq("name", "a"))).hasSize(2).allMatch(item -> item.id != null);
        // Only the single b row matches, so exactly one row is expected to change.
        assertThat(mapper.update(new Item(null, 7), Wrapperz.update(Item.class).eq("name", "b"))).isEqualTo(1);
        assertThat(mapper.selectList(Wrapperz.query(Item.class).eq("qty", 7))).extracting(item -> item.name).containsExactly("b");
        // The two a rows were not updated and keep qty 1, giving a count of 2.
        assertThat(mapper.selectCount(Wrapperz.query(Item.class).eq("qty", 1))).isEqualTo(2);
    }

    // Scanning me.kiwi also picks up components outside this test's package.
    @SpringBootApplication(scanBasePackages = "me.kiwi")
    static class App {
    }

    @Mapper
    interface ItemMapper extends BaseMapper<Item> {
    }

    @TableName("mp_item")
    public static class Item {
        @TableId(type = IdType.AUTO)
        public Long id;
        public String name;
        public Integer qty;

        public Item() {
        }

        /**
         * id is left null so the database fills it on insert.
         */
        Item(String name, Integer qty) {
            this.name = name;
            this.qty = qty;
        }
    }
}
