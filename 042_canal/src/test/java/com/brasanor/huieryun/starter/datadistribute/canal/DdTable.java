/*
 * Wraps a MariaDB table together with two row ids unique to this run. The constructor creates the
 * table. insertUpdateDelete issues the statements that yield seven row events. isMine lets the
 * tests ignore events from other tables or earlier runs, and column fetches a column from an event
 * by name.
 */
package com.brasanor.huieryun.starter.datadistribute.canal;

import com.brasanor.huieryun.datadistribute.event.Column;
import com.brasanor.huieryun.datadistribute.event.DbChangeDataDistributeEvent;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 测试表test.&lt;name&gt;（MariaDB），本次运行的两行id为a、b：插入、改名、逻辑删除a、删除两行。
 * 各测试都按canal实例的默认过滤test\.dd_.*订阅，客户端订阅前写入的行也不被滤掉
 */
class DdTable {

    final String name;
    /**
     * Milliseconds times ten leaves room for b = a + 1. For example, 1000 ms gives a = 10000 and b
     * = 10001, while a run one millisecond later starts at 10010, so ids of separate runs do not
     * collide.
     */
    final long a = System.currentTimeMillis() * 10;
    final long b = a + 1;

    DdTable(String name) throws SQLException {
        this.name = name;
        // IF NOT EXISTS lets repeated runs reuse the table; each run deletes its own rows at the
        // end.
        sql("CREATE TABLE IF NOT EXISTS " + name + " (id BIGINT PRIMARY KEY, name VARCHAR(20), dr INT DEFAULT 0)");
    }

    /**
     * Order matters: both rows are inserted, both are renamed to a2 and b2, only a gets dr = 1
     * (the DELOGIC event), and then both rows are deleted, a with dr 1 and b with dr 0.
     */
    void insertUpdateDelete() throws SQLException {
        sql("INSERT INTO " + name + " (id, name, dr) VALUES (" + a + ", 'a', 0), (" + b + ", 'b', 0)");
        sql("UPDATE " + name + " SET name = CONCAT(name, '2') WHERE id IN (" + a + ", " + b + ")");
        sql("UPDATE " + name + " SET dr = 1 WHERE id = " + a);
        sql("DELETE FROM " + name + " WHERE id IN (" + a + ", " + b + ")");
    }

    /** 本次运行的行的事件 */
    boolean isMine(Object event) {
        // Non-row-change events and events from other tables are rejected before any column is
        // read.
        if (!(event instanceof DbChangeDataDistributeEvent) || !name.equals(((DbChangeDataDistributeEvent) event).getTableName())) {
            return false;
        }
        // Column values are strings, so the ids are compared in their decimal string form.
        String id = column((DbChangeDataDistributeEvent) event, "id").getValue();
        return id.equals(String.valueOf(a)) || id.equals(String.valueOf(b));
    }

    /**
     * Takes the first column with that name. When it is absent, the AssertionError names the whole
     * event, so a test fails with that event in its message.
     */
    static Column column(DbChangeDataDistributeEvent event, String name) {
        return event.getColumns().stream().filter(c -> c.getName().equals(name)).findFirst()
                .orElseThrow(() -> new AssertionError("no column " + name + " in " + event));
    }

    /**
     * Opens a fresh connection per statement and closes it through try-with-resources. Under
     * JDBC's default auto-commit, each statement is committed, and so reaches the binlog, on its
     * own.
     */
    private static void sql(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
             Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }
}
