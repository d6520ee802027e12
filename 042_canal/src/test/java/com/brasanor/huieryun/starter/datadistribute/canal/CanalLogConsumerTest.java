/*
 * Checks that, with the canal provider and the log consumer, the row changes made on a test table
 * are printed to standard output in the order they were made. The test writes rows through DdTable
 * and builds one regex per expected event from the run's two ids. It then polls the captured
 * output until every pattern appears in sequence or 20 seconds pass. The patterns are asserted one
 * by one before the combined one, so a failure names the first missing event rather than only the
 * ordering.
 */
package com.brasanor.huieryun.starter.datadistribute.canal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * 消费方式log：canal读到的行变更事件以"event=..."打印到日志
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(properties = {"huieryun.datadistribute.provider=canal", "huieryun.datadistribute.consumer=log",
        "huieryun.datadistribute.canal.connectUrl=127.0.0.1:11111", "huieryun.datadistribute.canal.destination=example",
        "huieryun.datadistribute.canal.connectType=simple",
        "huieryun.datadistribute.canal.tableFilterRegex=test\\.dd_.*", "huieryun.datadistribute.canal.sleep.time=100"})
class CanalLogConsumerTest {

    // Minimal configuration, so that @SpringBootTest auto-configures the data distribution starter
    // purely from the properties above.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Config {
    }

    @Test
    void rowChangesAreLogged(CapturedOutput output) throws Exception {
        // Creating the DdTable creates the table if it is absent; the name dd_log matches the
        // filter test\.dd_.* set in the properties.
        DdTable table = new DdTable("dd_log");
        table.insertUpdateDelete();
        long a = table.a;
        long b = table.b;
        // Regex template: brackets are escaped, any executeTime is accepted through \d+, and %s
        // takes the event type.
        String event = "event=DataDistributeEvent \\[eventType=%s, schemaName=test, tableName=dd_log, executeTime=\\d+\\], ";
        // The order follows insertUpdateDelete. Two inserts print the full rows, and the two
        // renames list only id plus the changed name column with old values. The dr change on a is
        // logged as DELOGIC (0 to 1). The deletes print full rows, with a already at dr=1 and b
        // still at dr=0.
        String[] expected = {
                String.format(event, "INSERT") + "columns= \\[id=" + a + ", name=a, dr=0\\]",
                String.format(event, "INSERT") + "columns= \\[id=" + b + ", name=b, dr=0\\]",
                String.format(event, "UPDATE") + "columns= \\[\\[name=id, value=" + a + ", oldValue=" + a + "\\]\\[name=name, value=a2, oldValue=a\\]\\]",
                String.format(event, "UPDATE") + "columns= \\[\\[name=id, value=" + b + ", oldValue=" + b + "\\]\\[name=name, value=b2, oldValue=b\\]\\]",
                String.format(event, "DELOGIC") + "columns= \\[\\[name=id, value=" + a + ", oldValue=" + a + "\\]\\[name=dr, value=1, oldValue=0\\]\\]",
                String.format(event, "DELETE") + "columns= \\[id=" + a + ", name=a2, dr=1\\]",
                String.format(event, "DELETE") + "columns= \\[id=" + b + ", name=b2, dr=0\\]"};
        // The patterns are joined with a lazy .*? under DOTALL, so they must occur in this order
        // but may have any other log lines between them.
        Pattern all = Pattern.compile(String.join(".*?", expected), Pattern.DOTALL);
        // Deadline of 20 s. The loop below re-reads the whole captured output every 200 ms and
        // exits early once the full sequence is found.
        long end = System.currentTimeMillis() + 20000;
        while (!all.matcher(output.getOut()).find() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        // Each event is checked on its own, with the pattern as the failure message, so a missing
        // event is reported before an ordering problem.
        for (String line : expected) {
            assertTrue(Pattern.compile(line).matcher(output.getOut()).find(), line);
        }
        // Reached only when every single event was found, so a failure here means only the order
        // differs.
        assertTrue(all.matcher(output.getOut()).find(), "events logged out of order");
    }
}
