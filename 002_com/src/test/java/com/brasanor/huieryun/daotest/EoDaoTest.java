/*
 * Spring Boot integration tests for DaoDemoDas on the dao_demo table. They cover insert, select,
 * update, delete and logical delete, plus paging, batch writes and reads cached by id and by logic
 * key. Each test starts with an empty table and no cache entries under keys matching "DaoDemoEo*",
 * and clears the login afterwards. JdbcTemplate changes rows behind the Das to show when a value
 * comes from the cache. It also reads rows directly to check what the Das really wrote.
 */
package com.brasanor.huieryun.daotest;

import com.brasanor.eo.SqlFilter;
import com.brasanor.huieryun.cache.api.ICacheService;
import com.github.pagehelper.PageInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * 任务1：EO的Das(ComBaseDas子类)在MariaDB上的增删改查，按id/逻辑主键的读缓存及写时清除
 */
@SpringBootTest(classes = DaoTestApp.class)
class EoDaoTest {
    @Autowired
    private DaoDemoDas das;

    @Autowired
    private DaoDemoMapper mapper;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private ICacheService cacheService;

    @BeforeEach
    void clean() {
        jdbc.update("DELETE FROM dao_demo");
        // Drops the entries cached by an earlier test, so no read below is served from them.
        cacheService.delCacheByPattern("DaoDemoEo*");
    }

    @AfterEach
    void logout() {
        // Resets the current login with all nulls, so no user or tenant carries over into the next
        // test.
        DaoTestApp.login(null, null, null);
    }

    @Test
    void readByIdAndLogicKeyIsCachedAndWriteEvicts() {
        DaoDemoEo eo = DaoDemoEo.of("C-1", "first", 1);
        das.insert(eo);

        assertThat(das.selectByPrimaryKey(eo.getId()).getName()).isEqualTo("first");
        assertThat(das.selectByLogicKey("C-1").getName()).isEqualTo("first");
        // Changes the row outside the Das, so the next two reads can only return "first" if they
        // come from the cache.
        jdbc.update("UPDATE dao_demo SET name = 'changed behind' WHERE id = ?", eo.getId());
        // 第二次读取来自缓存
        assertThat(das.selectByPrimaryKey(eo.getId()).getName()).isEqualTo("first");
        assertThat(das.selectByLogicKey("C-1").getName()).isEqualTo("first");

        // Only id, code and name are set. Both reads below expect "second", so the update must
        // evict the entry under the id and the one under the code.
        DaoDemoEo change = new DaoDemoEo();
        change.setId(eo.getId());
        change.setCode("C-1");
        change.setName("second");
        das.updateSelective(change);
        assertThat(das.selectByPrimaryKey(eo.getId()).getName()).isEqualTo("second");
        assertThat(das.selectByLogicKey("C-1").getName()).isEqualTo("second");

        // 不存在的id缓存空对象，读到null
        assertThat(das.selectByPrimaryKey(-1L)).isNull();
        // Repeated so that the second lookup meets the cached empty entry, and it must still come
        // back as null rather than as that entry.
        assertThat(das.selectByPrimaryKey(-1L)).isNull();
    }

    @Test
    void deleteByLogicKeyEvictsIdCache() {
        DaoDemoEo eo = DaoDemoEo.of("K-1", "k1", 1);
        das.insert(eo);
        assertThat(das.selectByPrimaryKey(eo.getId()).getName()).isEqualTo("k1");
        // Deleting by code must also evict the entry cached under the id, or the next read would
        // still return "k1".
        das.deleteByLogicKey("K-1");
        assertThat(das.selectByPrimaryKey(eo.getId())).isNull();

        DaoDemoEo other = DaoDemoEo.of("K-2", "k2", 2);
        das.insert(other);
        assertThat(das.selectByPrimaryKey(other.getId()).getName()).isEqualTo("k2");
        // The logical delete keeps the row, but the id lookup after it must return null all the
        // same.
        das.logicDeleteByLogicKey("K-2");
        assertThat(das.selectByPrimaryKey(other.getId())).isNull();
    }

    @Test
    void crudPageAndBatch() {
        das.insertBatch(Arrays.asList(DaoDemoEo.of("B-1", "b1", 10), DaoDemoEo.of("B-2", "b2", 20),
                DaoDemoEo.of("B-3", "b3", 30)));
        DaoDemoEo byAmount = new DaoDemoEo();
        // amount >= 20 matches 20 and 30, so only B-2 and B-3 are selected and counted.
        byAmount.setSqlFilters(Collections.singletonList(new SqlFilter("amount", SqlFilter.Operator.ge, 20)));
        assertThat(das.select(byAmount)).extracting(DaoDemoEo::getCode).containsExactlyInAnyOrder("B-2", "B-3");
        assertThat(das.count(byAmount)).isEqualTo(2);

        // Page 2 of size 2 over 3 rows: the total is 3 and only the third row is on the page.
        PageInfo<DaoDemoEo> page = das.selectPage(new DaoDemoEo(), 2, 2);
        assertThat(page.getTotal()).isEqualTo(3);
        assertThat(page.getList()).hasSize(1);
        assertThat(das.filter().eq("code", "B-3").list()).extracting(DaoDemoEo::getName).containsExactly("b3");

        List<DaoDemoEo> all = das.selectAll();
        // 10, 20 and 30 become 11, 21 and 31, and the batch update reports 3 updated rows.
        all.forEach(eo -> eo.setAmount(eo.getAmount() + 1));
        assertThat(das.updateBatchByIds(all)).isEqualTo(3);
        assertThat(jdbc.queryForList("SELECT amount FROM dao_demo ORDER BY amount", Integer.class)).containsExactly(11, 21, 31);

        // update 会把空值字段也更新
        DaoDemoEo full = das.selectByLogicKey("B-1");
        full.setAmount(null);
        das.update(full);
        // Read without the cache, so the null comes from the row itself.
        assertThat(das.selectByPrimaryKeyWithoutCache(full.getId()).getAmount()).isNull();

        DaoDemoEo b2 = das.selectByLogicKey("B-2");
        // The row stays with dr = 1, as the JDBC query checks, yet selectByPrimaryKey returns
        // null.
        das.logicDeleteById(b2.getId());
        assertThat(das.selectByPrimaryKey(b2.getId())).isNull();
        assertThat(jdbc.queryForObject("SELECT dr FROM dao_demo WHERE id = ?", Integer.class, b2.getId())).isEqualTo(1);

        das.deleteById(full.getId());
        assertThat(jdbc.queryForObject("SELECT count(*) FROM dao_demo WHERE id = ?", Integer.class, full.getId())).isZero();

        DaoDemoEo byCode = new DaoDemoEo();
        byCode.setCode("B-3");
        // Deletes by the code set on the example. B-1 was deleted, B-2 logically deleted and B-3
        // deleted, so selectAll, which skips dr = 1, finds nothing.
        das.delete(byCode);
        assertThat(jdbc.queryForObject("SELECT count(*) FROM dao_demo WHERE code = 'B-3'", Integer.class)).isZero();
        assertThat(das.selectAll().stream().map(DaoDemoEo::getCode).collect(Collectors.toList())).isEmpty();
    }

    @Test
    void deleteWithoutConditionIsRefused() {
        das.insert(DaoDemoEo.of("D-1", "d1", 1));
        // Both Das calls with an empty example return without error and remove nothing. The mapper
        // rejects the same delete and a null id with IllegalArgumentException, so the one row
        // remains with dr = 0.
        das.delete(new DaoDemoEo());
        das.logicDeleteByExample(new DaoDemoEo());
        assertThatThrownBy(() -> mapper.delete(new DaoDemoEo())).isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> mapper.deleteById((Long) null)).isInstanceOf(IllegalArgumentException.class);
        assertThat(jdbc.queryForObject("SELECT count(*) FROM dao_demo WHERE dr = 0", Integer.class)).isEqualTo(1);
    }
}
