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
    private Dao4DemoDas das;

    @Autowired
    private Dao4DemoMapper mapper;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private ICacheService cacheService;

    @BeforeEach
    void clean() {
        jdbc.update("DELETE FROM dao4_demo");
        cacheService.delCacheByPattern("Dao4DemoEo*");
    }

    @AfterEach
    void logout() {
        DaoTestApp.login(null, null, null);
    }

    @Test
    void readByIdAndLogicKeyIsCachedAndWriteEvicts() {
        Dao4DemoEo eo = Dao4DemoEo.of("C-1", "first", 1);
        das.insert(eo);

        assertThat(das.selectByPrimaryKey(eo.getId()).getName()).isEqualTo("first");
        assertThat(das.selectByLogicKey("C-1").getName()).isEqualTo("first");
        jdbc.update("UPDATE dao4_demo SET name = 'changed behind' WHERE id = ?", eo.getId());
        // 第二次读取来自缓存
        assertThat(das.selectByPrimaryKey(eo.getId()).getName()).isEqualTo("first");
        assertThat(das.selectByLogicKey("C-1").getName()).isEqualTo("first");

        Dao4DemoEo change = new Dao4DemoEo();
        change.setId(eo.getId());
        change.setCode("C-1");
        change.setName("second");
        das.updateSelective(change);
        assertThat(das.selectByPrimaryKey(eo.getId()).getName()).isEqualTo("second");
        assertThat(das.selectByLogicKey("C-1").getName()).isEqualTo("second");

        // 不存在的id缓存空对象，读到null
        assertThat(das.selectByPrimaryKey(-1L)).isNull();
        assertThat(das.selectByPrimaryKey(-1L)).isNull();
    }

    @Test
    void deleteByLogicKeyEvictsIdCache() {
        Dao4DemoEo eo = Dao4DemoEo.of("K-1", "k1", 1);
        das.insert(eo);
        assertThat(das.selectByPrimaryKey(eo.getId()).getName()).isEqualTo("k1");
        das.deleteByLogicKey("K-1");
        assertThat(das.selectByPrimaryKey(eo.getId())).isNull();

        Dao4DemoEo other = Dao4DemoEo.of("K-2", "k2", 2);
        das.insert(other);
        assertThat(das.selectByPrimaryKey(other.getId()).getName()).isEqualTo("k2");
        das.logicDeleteByLogicKey("K-2");
        assertThat(das.selectByPrimaryKey(other.getId())).isNull();
    }

    @Test
    void crudPageAndBatch() {
        das.insertBatch(Arrays.asList(Dao4DemoEo.of("B-1", "b1", 10), Dao4DemoEo.of("B-2", "b2", 20),
                Dao4DemoEo.of("B-3", "b3", 30)));
        Dao4DemoEo byAmount = new Dao4DemoEo();
        byAmount.setSqlFilters(Collections.singletonList(new SqlFilter("amount", SqlFilter.Operator.ge, 20)));
        assertThat(das.select(byAmount)).extracting(Dao4DemoEo::getCode).containsExactlyInAnyOrder("B-2", "B-3");
        assertThat(das.count(byAmount)).isEqualTo(2);

        PageInfo<Dao4DemoEo> page = das.selectPage(new Dao4DemoEo(), 2, 2);
        assertThat(page.getTotal()).isEqualTo(3);
        assertThat(page.getList()).hasSize(1);
        assertThat(das.filter().eq("code", "B-3").list()).extracting(Dao4DemoEo::getName).containsExactly("b3");

        List<Dao4DemoEo> all = das.selectAll();
        all.forEach(eo -> eo.setAmount(eo.getAmount() + 1));
        assertThat(das.updateBatchByIds(all)).isEqualTo(3);
        assertThat(jdbc.queryForList("SELECT amount FROM dao4_demo ORDER BY amount", Integer.class)).containsExactly(11, 21, 31);

        // update 会把空值字段也更新
        Dao4DemoEo full = das.selectByLogicKey("B-1");
        full.setAmount(null);
        das.update(full);
        assertThat(das.selectByPrimaryKeyWithoutCache(full.getId()).getAmount()).isNull();

        Dao4DemoEo b2 = das.selectByLogicKey("B-2");
        das.logicDeleteById(b2.getId());
        assertThat(das.selectByPrimaryKey(b2.getId())).isNull();
        assertThat(jdbc.queryForObject("SELECT dr FROM dao4_demo WHERE id = ?", Integer.class, b2.getId())).isEqualTo(1);

        das.deleteById(full.getId());
        assertThat(jdbc.queryForObject("SELECT count(*) FROM dao4_demo WHERE id = ?", Integer.class, full.getId())).isZero();

        Dao4DemoEo byCode = new Dao4DemoEo();
        byCode.setCode("B-3");
        das.delete(byCode);
        assertThat(jdbc.queryForObject("SELECT count(*) FROM dao4_demo WHERE code = 'B-3'", Integer.class)).isZero();
        assertThat(das.selectAll().stream().map(Dao4DemoEo::getCode).collect(Collectors.toList())).isEmpty();
    }

    @Test
    void deleteWithoutConditionIsRefused() {
        das.insert(Dao4DemoEo.of("D-1", "d1", 1));
        das.delete(new Dao4DemoEo());
        das.logicDeleteByExample(new Dao4DemoEo());
        assertThatThrownBy(() -> mapper.delete(new Dao4DemoEo())).isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> mapper.deleteById((Long) null)).isInstanceOf(IllegalArgumentException.class);
        assertThat(jdbc.queryForObject("SELECT count(*) FROM dao4_demo WHERE dr = 0", Integer.class)).isEqualTo(1);
    }
}
