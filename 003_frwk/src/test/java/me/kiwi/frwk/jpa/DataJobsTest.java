/*
 * Runs against a live PostgreSQL database, with Hibernate creating the schema at startup and
 * dropping it at shutdown. It covers JdbcTemplateHelper row mapping and paging over raw SQL, and
 * the BaseRepositoryImpl additions through a nested repository interface. Each test starts from an
 * empty fruit table.
 */
package me.kiwi.frwk.jpa;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.util.Collections;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import me.kiwi.frwk.jdbc.JdbcTemplateHelper;
import me.kiwi.frwk.jpa.repository.BaseRepository;
import me.kiwi.frwk.jpa.repository.BaseRepositoryImpl;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * JdbcTemplateHelper and BaseRepository on PostgreSQL (127.0.0.1, port PGPORT or 5432, user postgres).
 */
@SpringBootTest(classes = DataJobsTest.App.class, properties = {
        "spring.datasource.url=jdbc:postgresql://127.0.0.1:${PGPORT:5432}/postgres",
        "spring.datasource.username=postgres", "spring.jpa.hibernate.ddl-auto=create-drop" })
class DataJobsTest {

    @Autowired
    private FruitRepository repository;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    // Emptying the table before each test keeps the counts exact, such as the total of 5 and
    // hasSize(2).
    @BeforeEach
    void clear() {
        repository.deleteAll();
    }

    @Test
    void jdbcListMapsRowsAndQueryPageGivesAMiddlePageAndTheTotal() {
        // The names go in out of order, so the query's "order by name" is what decides the page
        // contents. Every row has price 1 and sort_order 1.
        for (String name : new String[] { "e", "c", "a", "d", "b" }) {
            // sort_order is the snake-case column name that Hibernate's Spring Boot naming gives
            // the sortOrder field.
            jdbcTemplate.update("insert into fruit (name, price, sort_order) values (?, ?, ?)", name, 1, 1);
        }
        // Only the row named c matches, and it is expected to map to a Fruit with name c and price
        // 1.
        List<Fruit> all = JdbcTemplateHelper.list(jdbcTemplate, "select * from fruit where name = ?", new Object[] { "c" }, Fruit.class);
        assertThat(all).extracting(Fruit::getName, Fruit::getPrice).containsExactly(tuple("c", 1));

        // Sorted a to e, page index 1 of size 2 skips a and b and holds c and d, while the total
        // still counts all 5 rows.
        Page<Fruit> page = JdbcTemplateHelper.queryPage(jdbcTemplate, "select * from fruit where sort_order = ? order by name",
                new Object[] { 1 }, PageRequest.of(1, 2), Fruit.class);
        assertThat(page.getTotalElements()).isEqualTo(5);
        assertThat(page.getContent()).extracting(Fruit::getName).containsExactly("c", "d");
    }

    @Test
    void baseRepositoryMergesListsByMapAndSupportsItsEntity() {
        // The returned instance carries the generated id; the later merge and findById use that
        // instance, not the one passed in.
        Fruit apple = repository.merge(new Fruit("apple", 3));
        repository.merge(new Fruit("pear", 3));
        apple.setPrice(5);
        // Merging the managed apple again updates its price to 5 instead of inserting another row.
        repository.merge(apple);

        assertThat(repository.findById(apple.getId())).get().extracting(Fruit::getPrice).isEqualTo(5);
        // After the update, only pear still has price 3.
        assertThat(repository.listByMap(Fruit.class, Collections.singletonMap("price", 3))).extracting(Fruit::getName).containsExactly("pear");
        // An empty map adds no condition, so both rows come back.
        assertThat(repository.listByMap(Fruit.class, Collections.emptyMap())).hasSize(2);
        assertThat(repository.support(Fruit.class.getName())).isTrue();
        assertThat(repository.support("java.lang.String")).isFalse();
    }

    @SpringBootApplication(scanBasePackages = "me.kiwi")
    @EnableJpaRepositories(repositoryBaseClass = BaseRepositoryImpl.class, considerNestedRepositories = true)
    static class App {
    }

    interface FruitRepository extends BaseRepository<Fruit, Long> {
    }

    // The entity name fruit also becomes the table name that the raw SQL uses; ids come from an
    // identity column.
    @Entity(name = "fruit")
    public static class Fruit {
        @Id
        @GeneratedValue(strategy = GenerationType.IDENTITY)
        private Long id;
        private String name;
        private Integer price;
        /**
         * Has no getter or setter; in these tests it gets a value only through the raw SQL
         * inserts.
         */
        private Integer sortOrder;

        public Fruit() {
        }

        Fruit(String name, Integer price) {
            this.name = name;
            this.price = price;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getPrice() {
            return price;
        }

        public void setPrice(Integer price) {
            this.price = price;
        }
    }
}
