/*
 * Data-permission tests: queries on dao_doc through DaoDocDas are expected to get extra conditions
 * from the rules of the user set with DaoTestApp.login. Stub beans mark dao_doc as the controlled
 * table and return rules by user id, and one rule calls DeptFunctions.deptsOf. Each test reloads
 * four rows (title, owner, dept): t1 7/10, t2 8/20, t3 9/10, t4 7/30. After each test the user is
 * logged out.
 */
package com.brasanor.huieryun.daotest;

import com.brasanor.huieryun.datalimit.dto.UserDataLimitRuleDto;
import com.brasanor.huieryun.datalimit.service.IDataLimitRuleQueryService;
import com.brasanor.huieryun.datalimit.service.IMetaDataQueryService;
import com.brasanor.rest.RestResponse;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * 任务5：数据权限，受控表的查询按当前用户的规则(含函数规则)追加条件
 */
@SpringBootTest(classes = {DaoTestApp.class, DataLimitTest.RuleServices.class})
class DataLimitTest {
    @Autowired
    private DaoDocDas das;

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeEach
    void fill() {
        // Every row is deleted first, so the inserted rows are the only data and the expected
        // title sets are exact.
        jdbc.update("DELETE FROM dao_doc");
        das.insertBatch(Arrays.asList(DaoDocEo.of("t1", 7L, 10L), DaoDocEo.of("t2", 8L, 20L),
                DaoDocEo.of("t3", 9L, 10L), DaoDocEo.of("t4", 7L, 30L)));
    }

    @AfterEach
    void logout() {
        // Clearing the login stops one test's user from limiting the queries of the next test.
        DaoTestApp.login(null, null, null);
    }

    @Test
    void userSeesOnlyRowsItsRulesAllow() {
        assertThat(titlesFor(7L)).containsExactlyInAnyOrder("t1", "t4");
        // The page total is also limited: user 7 owns only t1 and t4.
        assertThat(das.selectPage(new DaoDocEo(), 1, 10).getTotal()).isEqualTo(2);
        // 函数规则：本部门(函数返回10) 或 本人
        assertThat(titlesFor(8L)).containsExactlyInAnyOrder("t1", "t2", "t3");
        // 只在其他场景有规则：看不到任何数据
        assertThat(titlesFor(9L)).isEmpty();
        // exist 不受数据权限限制
        DaoDocEo t1 = new DaoDocEo();
        t1.setTitle("t1");
        // User 9 still holds the login here. exist ignores the limit, while count applies it and
        // gives zero.
        assertThat(das.exist(t1)).isTrue();
        assertThat(das.count(t1)).isZero();
        // 没有任何规则：不受限
        assertThat(titlesFor(10L)).containsExactlyInAnyOrder("t1", "t2", "t3", "t4");
    }

    @Test
    void ruleWithoutGroupsDeniesAll() {
        // User 11's rule has no surrounding brackets, unlike the other rules, and the test expects
        // it to deny every row.
        assertThat(titlesFor(11L)).isEmpty();
    }

    @Test
    void rulesOfACallThatFailedDoNotLimitTheNextQuery() {
        DaoTestApp.login(7L, "u7", null);
        DaoDocEo existing = das.select(new DaoDocEo()).get(0);
        // Inserting a row that already exists fails on the key. The next query, for user 10, must
        // still see all rows.
        assertThatThrownBy(() -> das.insert(existing)).isInstanceOf(DuplicateKeyException.class);
        assertThat(titlesFor(10L)).containsExactlyInAnyOrder("t1", "t2", "t3", "t4");
    }

    @Test
    void pageHelperPageAndCountAreLimited() {
        DaoTestApp.login(7L, "u7", null);
        // With a page size of 1, the total still counts only user 7's two rows. Both belong to
        // owner 7, so the one row returned has owner 7.
        PageHelper.startPage(1, 1);
        Page<DaoDocEo> page = (Page<DaoDocEo>) das.select(new DaoDocEo());
        assertThat(page.getTotal()).isEqualTo(2);
        assertThat(page).extracting(DaoDocEo::getOwnerId).containsExactly(7L);
    }

    private List<String> titlesFor(Long userId) {
        DaoTestApp.login(userId, "u" + userId, null);
        return das.select(new DaoDocEo()).stream().map(DaoDocEo::getTitle).collect(java.util.stream.Collectors.toList());
    }

    @TestConfiguration
    static class RuleServices {
        @Bean
        IMetaDataQueryService metaDataQueryService() {
            // The method reference makes dao_doc the only table name that reports as controlled.
            return "dao_doc"::equals;
        }

        @Bean
        IDataLimitRuleQueryService dataLimitRuleQueryService() {
            // Users 7, 8 and 11 get one rule each and user 9 gets a flag for another scene. Any
            // other id, such as 10, gets an empty DTO, which is expected to mean no limit.
            return (userId, tableName) -> {
                UserDataLimitRuleDto dto = new UserDataLimitRuleDto();
                if (userId == 7L) {
                    dto.setRuleList(Collections.singletonList("[ownerId = CURRENT_USER_ID]"));
                } else if (userId == 8L) {
                    dto.setRuleList(Collections.singletonList(
                            "[dept_id IN FUN_START deptFunctions.deptsOf(CURRENT_USER_ID) FUN_END OR owner_id = CURRENT_USER_ID]"));
                } else if (userId == 11L) {
                    dto.setRuleList(Collections.singletonList("ownerId = CURRENT_USER_ID"));
                } else if (userId == 9L) {
                    dto.setHasOtherSceneRule(true);
                }
                return dto;
            };
        }

        @Bean
        DeptFunctions deptFunctions() {
            return new DeptFunctions();
        }
    }

    /**
     * 规则中调用的函数：用户所在部门
     */
    static class DeptFunctions {
        public RestResponse<List<Long>> deptsOf(Long userId) {
            // Only user 8 maps to department 10. This is why user 8 sees t1 and t3 through the
            // department as well as its own t2.
            return new RestResponse<>(userId == 8L ? Collections.singletonList(10L) : Collections.emptyList());
        }
    }
}
