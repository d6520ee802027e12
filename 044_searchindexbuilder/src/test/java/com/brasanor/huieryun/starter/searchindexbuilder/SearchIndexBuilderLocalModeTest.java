/*
 * Checks that inserting, updating and deleting a sib_item row reaches the index through the canal
 * client running inside the application, with no message sent by the test. It first inserts a
 * marker row and waits up to 60 seconds for it, so changes left over from earlier runs have
 * drained. It then drops every index under the alias and rebuilds it. awaitName polls name() every
 * 100 ms, and name() answers null for a missing alias, an unready shard or a missing document.
 * @DirtiesContext closes this context after the class instead of handing it to other tests.
 */
package com.brasanor.huieryun.starter.searchindexbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brasanor.huieryun.opensearch.api.IIndicesAdminService;
import com.brasanor.huieryun.opensearch.api.ISearchIndexService;
import com.brasanor.huieryun.opensearch.vo.IndexDocContentVo;
import com.brasanor.huieryun.opensearch.vo.SearchIndexDocVo;
import com.brasanor.huieryun.searchindexbuilder.api.IIndicesManagerService;
import com.brasanor.huieryun.searchindexbuilder.impl.RedisLockClient;
import com.brasanor.huieryun.starter.searchindexbuilder.app.SibTestApplication;

import java.util.List;
import java.util.Objects;

import org.elasticsearch.ElasticsearchStatusException;
import org.elasticsearch.rest.RestStatus;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;

/**
 * Local mode: the canal client of the same application reads the table's binlog (canal server on 127.0.0.1:11111)
 * and hands the row changes straight to the index builder.
 */
@SpringBootTest(classes = SibTestApplication.class, properties = { "huieryun.searchindexbuilder.synchro.mode=localCall",
		"huieryun.datadistribute.provider=canal", "huieryun.datadistribute.consumer=localCall",
		"huieryun.datadistribute.canal.connectUrl=127.0.0.1:11111", "huieryun.datadistribute.canal.destination=example",
		"huieryun.datadistribute.canal.connectType=simple",
		"huieryun.datadistribute.canal.tableFilterRegex=test\\.sib_item", "huieryun.datadistribute.canal.sleep.time=100" })
@DirtiesContext
class SearchIndexBuilderLocalModeTest {

	// Shares the alias with SearchIndexBuilderTest, so both classes read and drop the same
	// indices.
	static final String ALIAS = SearchIndexBuilderTest.ALIAS;

	@Autowired
	JdbcTemplate jdbc;
	@Autowired
	IIndicesAdminService admin;
	@Autowired
	ISearchIndexService searchIndexService;
	@Autowired
	IIndicesManagerService indicesManagerService;
	@Autowired
	RedisLockClient lock;

	@Test
	void rowChangesReadFromTheBinlogReachTheIndex() throws Exception {
		jdbc.execute("CREATE TABLE IF NOT EXISTS sib_item (id BIGINT PRIMARY KEY, name VARCHAR(64), qty INT)");
		// Clears a build flag another test may have left set; SearchIndexBuilderTest shows that
		// while it is set, builds are refused and events answered with ERROR, so the marker would
		// never arrive.
		lock.unlock();
		// The table is never emptied here, so a millisecond timestamp gives ids that differ from
		// the rows of earlier runs.
		long id = System.currentTimeMillis();
		// changes of earlier runs still held by the canal server come first: wait until they are through
		jdbc.update("INSERT INTO sib_item VALUES (?, 'marker', 0)", id);
		// 600 tenths of a second is 60 seconds, enough for a backlog of old binlog changes.
		awaitName(id, "marker", 600);
		// Dropping and rebuilding after the backlog has drained means each later change lands on
		// an index built from the current table.
		admin.deleteIndex(ALIAS + "*");
		assertEquals("0", indicesManagerService.buildAllIndices().getResultCode());

		jdbc.update("INSERT INTO sib_item VALUES (?, 'l1', 1)", id + 1);
		awaitName(id + 1, "l1", 100);
		jdbc.update("UPDATE sib_item SET name = 'l2' WHERE id = ?", id + 1);
		awaitName(id + 1, "l2", 100);
		jdbc.update("DELETE FROM sib_item WHERE id = ?", id + 1);
		awaitName(id + 1, null, 100);
	}

	// Polls at most tenthsOfSeconds times, 100 ms apart, and stops early on a match; with 100 that
	// is about 10 seconds. The final assert then reports the last value seen.
	private void awaitName(long id, String name, int tenthsOfSeconds) throws InterruptedException {
		for (int i = 0; i < tenthsOfSeconds && !Objects.equals(name, name(id)); i++) {
			Thread.sleep(100);
		}
		assertEquals(name, name(id));
	}

	// Returns the indexed name of the row's document, or null when there is no alias, no started
	// shard or no document, so a deleted row and a missing index look the same.
	private Object name(long id) {
		if (!admin.existsIndex(ALIAS)) {
			return null;
		}
		List<IndexDocContentVo> docs;
		try {
			docs = searchIndexService.getIndexDocContent(new SearchIndexDocVo(ALIAS, "sibitem", String.valueOf(id)));
		} catch (ElasticsearchStatusException e) {
			// the builder has just created the index and its shard is not started yet
			if (e.status() != RestStatus.SERVICE_UNAVAILABLE) {
				throw e;
			}
			return null;
		}
		return docs.isEmpty() ? null : docs.get(0).getDocValueMap().get("name");
	}
}
