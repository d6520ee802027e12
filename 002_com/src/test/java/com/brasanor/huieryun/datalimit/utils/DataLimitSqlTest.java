/*
 * Unit tests, with no Spring context, for SqlUtil rewriting SQL for data limits and for
 * RuleResolver turning a rule text into conditions on the main table's alias.
 */
package com.brasanor.huieryun.datalimit.utils;

import com.brasanor.huieryun.daotest.DaoDocEo;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * 数据权限的SQL改写与规则解析
 */
class DataLimitSqlTest {

    @Test
    void pageHelperCountQueryIsUnwrappedAndRewrapped() throws Exception {
        // The query is wrapped into PageHelper's count form. Only that wrapped form is recognised,
        // not a plain count, and getRealSql gives back the inner query unchanged.
        String count = SqlUtil.getSimpleCountSql("SELECT owner_id FROM dao_doc WHERE dr = ? GROUP BY owner_id", "0");
        assertThat(SqlUtil.isPageHelperCountQuery(count)).isTrue();
        assertThat(SqlUtil.isPageHelperCountQuery("SELECT count(0) FROM dao_doc WHERE dr = ?")).isFalse();
        assertThat(SqlUtil.getRealSql(count)).isEqualTo("SELECT owner_id FROM dao_doc WHERE dr = ? GROUP BY owner_id");
    }

    @Test
    void conditionIsAndedToWhereOfTheAliasedTable() throws Exception {
        assertThat(SqlUtil.getTableAlias("dao_doc", "SELECT d.id FROM dao_doc d JOIN x ON x.id = d.id")).isEqualTo("d");
        // Adds alias m after the backtick-quoted table name, and getTableAlias then finds it.
        String sql = SqlUtil.addTableAlias("dao_doc", "m", "SELECT id FROM `dao_doc` WHERE a = 1 OR b = ?");
        assertThat(SqlUtil.getTableAlias("dao_doc", sql)).isEqualTo("m");
        // The existing WHERE is put in brackets before the AND, so its OR cannot reach across the
        // added condition.
        assertThat(SqlUtil.appendDataLimit(sql, "m.owner_id = 7 OR m.dept_id IN (1, 2)"))
                .isEqualTo("SELECT id FROM `dao_doc` m WHERE (a = 1 OR b = ?) AND (m.owner_id = 7 OR m.dept_id IN (1, 2))");
        // With no WHERE, one is added before LIMIT.
        assertThat(SqlUtil.appendDataLimit("SELECT id FROM dao_doc m LIMIT 10", "m.id < 0"))
                .isEqualTo("SELECT id FROM dao_doc m WHERE (m.id < 0) LIMIT 10");
        // A UNION is rejected with IllegalArgumentException rather than rewritten.
        assertThatThrownBy(() -> SqlUtil.appendDataLimit("SELECT id FROM a UNION SELECT id FROM b", "id < 0"))
                .isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void groupRuleResolvesToMainTableConditions() {
        RuleResolver resolver = new RuleResolver();
        // The top-level OR splits into three conditions. ownerId becomes owner_id, bare columns
        // get the MAIN_TABLE_ALIAS prefix, and a column that already has it stays as it is. The
        // bracketed group remains one condition.
        assertThat(resolver.resolve2Sql(DaoDocEo.class,
                "ownerId = CURRENT_USER_ID OR (dept_id IN (1, 2) AND title LIKE 'a%') OR MAIN_TABLE_ALIAS.id < 0"))
                .containsExactly("MAIN_TABLE_ALIAS.owner_id = CURRENT_USER_ID",
                        "(MAIN_TABLE_ALIAS.dept_id IN (1, 2) AND MAIN_TABLE_ALIAS.title LIKE 'a%')",
                        "MAIN_TABLE_ALIAS.id < 0");
        assertThatThrownBy(() -> resolver.resolve2Sql(DaoDocEo.class, "owner_id = = 1"))
                .isInstanceOf(IllegalArgumentException.class);
    }
}
