/*
 * Runs DaoItemService against the dao_item table. The first test takes one set of items through
 * create, find, save, count, a filtered and sorted page, and remove. The second expects page to
 * refuse column names it does not know. clean empties the table before each test, so every count
 * depends only on what that test writes.
 */
package com.brasanor.huieryun.daotest;

import com.baomidou.mybatisplus.core.exceptions.MybatisPlusException;
import com.brasanor.huieryun.core.model.page.Conditions;
import com.brasanor.huieryun.core.model.page.Filter;
import com.brasanor.huieryun.core.model.page.Page;
import com.brasanor.huieryun.core.model.page.Pageable;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * 任务2：Entity的Das/Service(BaseMpDasImpl/BaseMpServiceImpl子类)的增删改查与按Pageable分页
 */
@SpringBootTest(classes = DaoTestApp.class)
class EntityDaoTest {
    @Autowired
    private DaoItemService service;

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeEach
    void clean() {
        jdbc.update("DELETE FROM dao_item");
    }

    @Test
    void createSaveFindCountPageRemove() {
        // The single-item create returns the new id; the list form returns only whether it
        // succeeded.
        Long appleId = service.create(DaoItem.of("apple", 3));
        assertThat(appleId).isNotNull();
        assertThat(service.create(Arrays.asList(DaoItem.of("banana", 5), DaoItem.of("cherry", 7),
                DaoItem.of("apricot", 9)))).isTrue();

        DaoItem apple = service.find(appleId);
        assertThat(apple.getName()).isEqualTo("apple");
        apple.setQty(4);
        // save on an item that has an id updates it and returns the same id. On an item without an
        // id (date, below) it inserts and returns the new id.
        assertThat(service.save(apple)).isEqualTo(appleId);
        assertThat(service.find(appleId).getQty()).isEqualTo(4);
        Long dateId = service.save(DaoItem.of("date", 1));
        assertThat(service.find(dateId).getName()).isEqualTo("date");

        // The example's qty is null and is expected not to filter, so only the name selects
        // banana.
        assertThat(service.find(DaoItem.of("banana", null))).extracting(DaoItem::getQty).containsExactly(5);
        // apple, banana, cherry, apricot and date make 5 rows.
        assertThat(service.count(new DaoItem())).isEqualTo(5);

        Pageable pageable = new Pageable();
        pageable.setCurrent(1L);
        pageable.setSize(2L);
        // cherry (7) fails the name filter. The 3 rows that match, at page size 2, make 2 pages;
        // qty descending puts apricot (9) and banana (5) on page 1 and apple (4) on page 2.
        pageable.getFilters().add(new Filter("name", Conditions.like, "a"));
        pageable.getFilters().add(new Filter("qty", Conditions.ge, 4));
        pageable.getDescs().add("qty");
        Page<DaoItem> page = service.page(pageable);
        // apple(4) apricot(9) banana(5) date(1)×: qty>=4 且名字含a => apricot, banana, apple
        assertThat(page.getTotal()).isEqualTo(3);
        assertThat(page.getPages()).isEqualTo(2);
        assertThat(page.getRecords()).extracting(DaoItem::getName).containsExactly("apricot", "banana");

        // Removing by example deletes cherry and removing by id deletes date, which leaves 3 rows.
        assertThat(service.remove(DaoItem.of("cherry", null))).isTrue();
        assertThat(service.remove(dateId)).isTrue();
        assertThat(service.count(new DaoItem())).isEqualTo(3);
    }

    @Test
    void pageRefusesUnknownColumn() {
        Pageable pageable = new Pageable();
        // An unknown sort column, here carrying extra SQL, must raise MybatisPlusException; so
        // must a filter on the unknown column nope.
        pageable.getAscs().add("qty; drop table dao_item");
        assertThatThrownBy(() -> service.page(pageable)).isInstanceOf(MybatisPlusException.class);
        Pageable byFilter = new Pageable();
        byFilter.getFilters().add(new Filter("nope", Conditions.eq, 1));
        assertThatThrownBy(() -> service.page(byFilter)).isInstanceOf(MybatisPlusException.class);
    }
}
