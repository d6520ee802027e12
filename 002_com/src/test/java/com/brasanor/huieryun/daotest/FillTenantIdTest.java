/*
 * Integration tests for fields filled on write (creator, updater, times, dr, tenant), generated
 * ids and tenant conditions. They cover DaoDemoDas, DaoItemService and DaoDocDas. DaoTestApp.login
 * sets the current user, whose name and tenant go into the filled fields and into the tenant
 * condition added to reads, counts and deletes. Each test empties the three tables first and
 * resets the login afterwards.
 */
package com.brasanor.huieryun.daotest;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * 任务3：公共字段填充(创建/修改人与时间、dr、租户)、租户条件、分布式ID
 */
@SpringBootTest(classes = DaoTestApp.class)
class FillTenantIdTest {
    @Autowired
    private DaoDemoDas demoDas;

    @Autowired
    private DaoItemService itemService;

    @Autowired
    private DaoDocDas docDas;

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeEach
    void clean() {
        jdbc.update("DELETE FROM dao_demo");
        jdbc.update("DELETE FROM dao_item");
        jdbc.update("DELETE FROM dao_doc");
    }

    @AfterEach
    void logout() {
        DaoTestApp.login(null, null, null);
    }

    @Test
    void insertFillsSystemFieldsTenantAndId() {
        // User 1 in tenant 5: the inserts below must carry this user's name as creator and
        // updater, and tenant 5.
        DaoTestApp.login(1L, "alice", 5L);
        DaoDemoEo first = DaoDemoEo.of("F-1", "f1", 1);
        DaoDemoEo second = DaoDemoEo.of("F-2", "f2", 2);
        demoDas.insert(first);
        demoDas.insert(second);
        // Ids are generated on insert, positive and rising in insert order.
        assertThat(first.getId()).isPositive();
        assertThat(second.getId()).isGreaterThan(first.getId());

        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM dao_demo WHERE id = ?", first.getId());
        // dr is filled with 0 and tenant_id with the logged-in tenant as a Long.
        assertThat(row).containsEntry("create_person", "alice").containsEntry("update_person", "alice")
                .containsEntry("dr", 0).containsEntry("tenant_id", 5L);
        assertThat(row.get("create_time")).isNotNull();
        assertThat(row.get("update_time")).isNotNull();

        // The service path gets the same fills, under the item's createBy, tenantId and createTime
        // properties.
        Long itemId = itemService.create(DaoItem.of("pear", 1));
        DaoItem item = itemService.find(itemId);
        assertThat(item.getCreateBy()).isEqualTo("alice");
        assertThat(item.getTenantId()).isEqualTo(5L);
        assertThat(item.getCreateTime()).isNotNull();

        // Another user in the same tenant: the partial update sets updateBy to them and leaves
        // createBy as it was.
        DaoTestApp.login(2L, "bob", 5L);
        DaoItem change = new DaoItem();
        change.setId(itemId);
        change.setQty(2);
        itemService.update(change);
        assertThat(itemService.find(itemId).getUpdateBy()).isEqualTo("bob");
        assertThat(itemService.find(itemId).getCreateBy()).isEqualTo("alice");
    }

    @Test
    void otherTenantSeesNothingUnlessItNamesTheTenant() {
        DaoTestApp.login(1L, "alice", 5L);
        Long itemId = itemService.create(DaoItem.of("plum", 1));
        demoDas.insert(DaoDemoEo.of("T-1", "t1", 1));
        docDas.insert(DaoDocEo.of("shared", 1L, 1L));

        // A user in tenant 6 sees none of tenant 5's rows, and remove returns false because the
        // delete also gets the tenant condition.
        DaoTestApp.login(3L, "carol", 6L);
        assertThat(itemService.find(itemId)).isNull();
        assertThat(itemService.count(new QueryWrapper<>())).isZero();
        assertThat(demoDas.selectAll()).isEmpty();
        assertThat(itemService.remove(itemId)).isFalse();
        // 忽略租户的表(huieryun.dao.ignore-tenant-tables)不加租户条件
        assertThat(docDas.selectAll()).extracting(DaoDocEo::getTitle).containsExactly("shared");
        // 条件中已有tenant_id时不再追加当前租户
        assertThat(itemService.find(new QueryWrapper<DaoItem>().eq("tenant_id", 5L)))
                .extracting(DaoItem::getName).containsExactly("plum");
    }

    @Test
    void tenantIdByOtherOperatorOrInOrKeepsOwnTenant() {
        DaoTestApp.login(1L, "alice", 5L);
        itemService.create(DaoItem.of("plum", 1));
        DaoTestApp.login(3L, "carol", 6L);
        itemService.create(DaoItem.of("fig", 1));

        // ne on tenant_id does not count as naming the tenant. Tenant 6 is still added, and with
        // tenant_id <> 6 nothing matches.
        assertThat(itemService.find(new QueryWrapper<DaoItem>().ne("tenant_id", 6L))).isEmpty();
        // A tenant_id inside an OR keeps the own-tenant condition too. Only fig from tenant 6
        // returns, although plum matches the name.
        assertThat(itemService.find(new QueryWrapper<DaoItem>().eq("name", "plum").or().eq("tenant_id", 6L)))
                .extracting(DaoItem::getName).containsExactly("fig");
    }
}
