/*
 * Tests the query guard on dao_item. A SELECT without an id, code or limit is cut to 1000 rows,
 * while count and paged queries are not. An UPDATE without an id condition is written to the log.
 * Each test reloads the table through JDBC, and the log is captured to check for the warning.
 */
package com.brasanor.huieryun.daotest;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * 任务4：查询保护(没有id/code/limit的SELECT追加LIMIT 1000，没有id条件的UPDATE告警)
 */
@SpringBootTest(classes = DaoTestApp.class)
@ExtendWith(OutputCaptureExtension.class)
class QueryLimitTest {
    @Autowired
    private DaoItemService service;

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeEach
    void fill() {
        jdbc.update("DELETE FROM dao_item");
        List<Object[]> rows = new ArrayList<>();
        // 1001 rows, one more than the limit, so a cut to 1000 is visible; ids run 1 to 1001 and
        // qty is i % 7.
        for (long i = 1; i <= 1001; i++) {
            rows.add(new Object[]{i, "n" + i, (int) (i % 7)});
        }
        jdbc.batchUpdate("INSERT INTO dao_item (id, name, qty, tenant_id) VALUES (?, ?, ?, -1)", rows);
    }

    @Test
    void selectWithoutConditionGetsLimit() {
        assertThat(service.find(new QueryWrapper<>())).hasSize(1000);
        // 已分页(含LIMIT)的查询与count查询不再追加
        assertThat(service.count(new QueryWrapper<>())).isEqualTo(1001);
        // Page 2 of size 1000 holds only row 1001, so the page's own limit is the only one
        // applied.
        assertThat(service.page(2L, 1000L, new QueryWrapper<>()).getRecords()).hasSize(1);
    }

    @Test
    void updateWithoutIdIsLogged(CapturedOutput output) {
        DaoItem byId = new DaoItem();
        byId.setId(1L);
        byId.setQty(100);
        // An update by id must not log the warning.
        service.update(byId);
        assertThat(output).doesNotContain("Update without ID condition");

        DaoItem change = new DaoItem();
        change.setQty(99);
        // An update by name alone logs the warning with the mapper's name in front, but still
        // runs: row n2 (id 2) gets qty 99.
        service.update(change, new UpdateWrapper<DaoItem>().eq("name", "n2"));
        assertThat(output).contains("DaoItemMapper.update Update without ID condition!");
        assertThat(service.find(2L).getQty()).isEqualTo(99);
    }
}
