/*
 * Runs the whole application on a random port against MariaDB, Elasticsearch and Redis. It drives
 * the index builder through its HTTP endpoints and checks the aliases, indices and documents that
 * result. Row changes arrive in two ways: through the MQ producer on the data-change topic, or by
 * calling the data-collect message processor directly, which answers SUCCESS or ERROR at once.
 * reset() runs before each test and leaves five rows (id 1..5, name "n"+id, qty id), no index
 * under the alias and a released Redis build flag. event() builds the three-column change that the
 * data distribution delivers.
 */
package com.brasanor.huieryun.starter.searchindexbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasanor.huieryun.datadistribute.event.Column;
import com.brasanor.huieryun.datadistribute.event.DataDistributeEvent;
import com.brasanor.huieryun.datadistribute.event.DbChangeDataDistributeEvent;
import com.brasanor.huieryun.datadistribute.event.DeleteEvent;
import com.brasanor.huieryun.datadistribute.event.InsertEvent;
import com.brasanor.huieryun.datadistribute.event.UpdateEvent;
import com.brasanor.huieryun.mq.api.IMessageProcessor;
import com.brasanor.huieryun.mq.api.IProducer;
import com.brasanor.huieryun.mq.vo.MessageResponse;
import com.brasanor.huieryun.opensearch.api.IIndicesAdminService;
import com.brasanor.huieryun.opensearch.api.ISearchIndexService;
import com.brasanor.huieryun.opensearch.vo.IndexDocContentVo;
import com.brasanor.huieryun.opensearch.vo.SearchIndexDocVo;
import com.brasanor.huieryun.searchindexbuilder.dto.TableToIndexMappingDto;
import com.brasanor.huieryun.searchindexbuilder.impl.RedisLockClient;
import com.brasanor.huieryun.starter.searchindexbuilder.app.SibItemDto;
import com.brasanor.huieryun.starter.searchindexbuilder.app.SibItemIndexBuilderService;
import com.brasanor.huieryun.starter.searchindexbuilder.app.SibTestApplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The index builder in an application with one table (sib_item) in MariaDB, Elasticsearch and Redis.
 */
@SpringBootTest(classes = SibTestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SearchIndexBuilderTest {

	/**
	 * After a build, the alias points to an index named with this alias, "_" and 14 digits.
	 */
	static final String ALIAS = "sibtest_sibitem";
	/**
	 * Topic the data-change events go to when a test sends them through the producer instead of
	 * calling the processor.
	 */
	static final String TOPIC = "sibtest.datachange";

	@Autowired
	TestRestTemplate rest;
	@Autowired
	JdbcTemplate jdbc;
	@Autowired
	IIndicesAdminService admin;
	@Autowired
	ISearchIndexService searchIndexService;
	@Autowired
	SibItemIndexBuilderService builder;
	@Autowired
	RedisLockClient lock;
	@Autowired
	IProducer producer;
	/**
	 * The data-collect processor, called directly so a test can check its answer to a single event
	 * without waiting.
	 */
	@Autowired
	@Qualifier("dataCollectMessageProcessor")
	IMessageProcessor<DataDistributeEvent> processor;

	@BeforeEach
	void reset() {
		jdbc.execute("CREATE TABLE IF NOT EXISTS sib_item (id BIGINT PRIMARY KEY, name VARCHAR(64), qty INT)");
		jdbc.execute("DELETE FROM sib_item");
		insertRows(5);
		// The wildcard drops both the timestamped indices and the "_old" index a test may create.
		admin.deleteIndex(ALIAS + "*");
		// whileTheFlagIsSetBuildsAreRefusedAndEventsRequeued leaves the flag held, so it must be
		// released before the next test builds.
		lock.unlock();
	}

	@Test
	void dtoScanPutsTheMappingIntoTheBuilderService() {
		TableToIndexMappingDto mapping = builder.getMapping();
		assertSame(SibItemDto.class, mapping.getEntityType());
		assertEquals("sib_item", mapping.getTableName());
		assertEquals(ALIAS, mapping.getIndicesAliasesName());
		assertEquals("sibItemMapper", mapping.getEntityMapperName());
	}

	@Test
	void buildAllSwitchesTheAliasToANewIndexWithAllRows() {
		// An index already under the alias lets the test check that buildall moves the alias and
		// removes the index it replaced.
		admin.createIndex(ALIAS + "_old");
		admin.addIndexAliases(ALIAS, ALIAS + "_old");

		assertEquals("0", get("/indices/buildall").get("resultCode"));

		String[] indices = admin.getIndexNames(ALIAS);
		assertEquals(1, indices.length);
		assertTrue(indices[0].matches(ALIAS + "_\\d{14}"), indices[0]);
		assertFalse(admin.existsIndex(ALIAS + "_old"));
		assertEquals("n3", doc("3").get("name"));

		// Refresh so the document count in /indices/list includes the documents just written.
		admin.refreshIndex(ALIAS);
		List<Map<String, Object>> list = (List<Map<String, Object>>) get("/indices/list").get("data");
		assertEquals(1, list.size());
		Map<String, Object> info = list.get(0);
		assertEquals(indices[0], info.get("indicesName"));
		assertEquals(5, info.get("indicesDocCount"));
		assertEquals(5, info.get("tableRowCount"));
		assertEquals("正常", info.get("statusName"));
	}

	@Test
	void buildOfOneAliasReadsTheTablePageByPage() {
		// seq_6_to_1500 is a virtual table from MariaDB's Sequence engine with values 6..1500.
		// Together with the five rows from reset(), the table holds 1500 rows, far more than fit
		// on one page.
		jdbc.execute("INSERT INTO sib_item SELECT seq, CONCAT('n', seq), seq FROM seq_6_to_1500");

		assertEquals("0", get("/indices/build?aliasesName=" + ALIAS).get("resultCode"));

		admin.refreshIndex(ALIAS);
		// 5 rows from reset() plus 1495 from the sequence give 1500 documents.
		assertEquals(Long.valueOf(1500), admin.getIndexDocCounts(new String[] { ALIAS }).values().iterator().next());
		assertEquals("n1500", doc("1500").get("name"));
	}

	@Test
	void buildOfAnUnknownAliasAnswersAndReleasesTheFlag() {
		Map<String, Object> response = get("/indices/build?aliasesName=nope");

		assertEquals("-1", response.get("resultCode"));
		assertEquals("初始索引库失败！aliasesName=nope不存在！", response.get("resultMsg"));
		// The flag is released even though the build failed, so later builds are not blocked.
		assertFalse(lock.isLock());
	}

	@Test
	void whileTheFlagIsSetBuildsAreRefusedAndEventsRequeued() {
		// Holding the flag makes the application act as if a build were running.
		assertTrue(lock.lock());

		Map<String, Object> response = get("/indices/buildall");
		assertEquals("-1", response.get("resultCode"));
		assertEquals("索引库初始化中，请稍后再试！", response.get("resultMsg"));
		assertSame(MessageResponse.ERROR, processor.process(event(new InsertEvent("test", "sib_item", 0), "7", "n7", true)));
		// Neither the refused build nor the refused event touched the flag the test holds.
		assertTrue(lock.isLock());
	}

	@Test
	void fixErrorRemovesDocumentsWhoseRowsAreGone() {
		assertEquals("0", get("/indices/buildall").get("resultCode"));
		// Refresh so fixerror sees the documents when it scans the index.
		admin.refreshIndex(ALIAS);
		// Row 2 leaves the table and row 9 is added without an event, so the index has one extra
		// key (2) and lacks one (9).
		jdbc.update("DELETE FROM sib_item WHERE id = 2");
		jdbc.update("INSERT INTO sib_item VALUES (9, 'n9', 9)");

		Map<String, Object> data = (Map<String, Object>) get("/indices/fixerror?aliasesName=" + ALIAS).get("data");

		assertEquals(Collections.singletonList("2"), data.get("deletedKeys"));
		assertEquals(Collections.singletonList("9"), data.get("missedKeys"));
		assertTrue(doc("2").isEmpty());
		assertEquals("n1", doc("1").get("name"));
	}

	@Test
	void fixErrorOnAnIndexWithoutDocumentsReportsEveryRowMissed() {
		// The build runs on an empty table, and rows 1 and 2 are inserted only afterward, so
		// fixerror finds both missing.
		jdbc.execute("DELETE FROM sib_item");
		assertEquals("0", get("/indices/buildall").get("resultCode"));
		insertRows(2);

		Map<String, Object> response = get("/indices/fixerror?aliasesName=" + ALIAS);

		assertEquals("0", response.get("resultCode"));
		assertEquals(Arrays.asList("1", "2"), ((Map<String, Object>) response.get("data")).get("missedKeys"));
	}

	@Test
	void rowChangesSentToTheDataChangeTopicReachTheIndex() throws Exception {
		assertEquals("0", get("/indices/buildall").get("resultCode"));

		jdbc.update("INSERT INTO sib_item VALUES (6, 'n6', 6)");
		// The event carries the values just written to the row. It goes through MQ, so the
		// document is polled for instead of read once.
		producer.sendMessage(TOPIC, event(new InsertEvent("test", "sib_item", 0), "6", "n6", true));
		awaitName("6", "n6");

		jdbc.update("UPDATE sib_item SET name = 'm6' WHERE id = 6");
		producer.sendMessage(TOPIC, event(new UpdateEvent("test", "sib_item", 0), "6", "m6", true));
		awaitName("6", "m6");

		jdbc.update("DELETE FROM sib_item WHERE id = 6");
		// A delete reports the row's last values with no column marked changed.
		producer.sendMessage(TOPIC, event(new DeleteEvent("test", "sib_item", 0), "6", "m6", false));
		awaitName("6", null);
	}

	@Test
	void eventsFollowTheTableMatchingAndChangeRules() {
		assertEquals("0", get("/indices/buildall").get("resultCode"));

		// an update that changed no column leaves the document as it is
		processor.process(event(new UpdateEvent("test", "sib_item", 0), "1", "x1", false));
		assertEquals("n1", doc("1").get("name"));
		// a split table (name_<n>) maps to its logical table
		processor.process(event(new UpdateEvent("test", "sib_item_3", 0), "1", "x1", true));
		assertEquals("x1", doc("1").get("name"));
		// a table without mapping is skipped
		assertSame(MessageResponse.SUCCESS, processor.process(event(new InsertEvent("test", "other_item", 0), "8", "n8", true)));
		assertTrue(doc("8").isEmpty());
		// a change the index refuses is not acknowledged
		DbChangeDataDistributeEvent refused = new UpdateEvent("test", "sib_item", 0);
		refused.setColumns(Arrays.asList(new Column("id", "1", false), new Column("qty", "many", true)));
		assertSame(MessageResponse.ERROR, processor.process(refused));
	}

	/**
	 * Polls up to 100 times, 100 ms apart (about 10 seconds), and stops early on a match; a
	 * deleted document is matched with null.
	 */
	private void awaitName(String id, String name) throws InterruptedException {
		for (int i = 0; i < 100 && !Objects.equals(name, doc(id).get("name")); i++) {
			Thread.sleep(100);
		}
		assertEquals(name, doc(id).get("name"));
	}

	private void insertRows(int count) {
		for (int i = 1; i <= count; i++) {
			jdbc.update("INSERT INTO sib_item VALUES (?, ?, ?)", i, "n" + i, i);
		}
	}

	/**
	 * The JSON body comes back as a raw Map, so resultCode, resultMsg and data are read as plain
	 * map entries.
	 */
	private Map<String, Object> get(String path) {
		return rest.getForObject(path, Map.class);
	}

	/**
	 * An empty map for a missing document lets callers read "name" and get null instead of a
	 * NullPointerException.
	 */
	private Map<String, Object> doc(String id) {
		List<IndexDocContentVo> docs = searchIndexService.getIndexDocContent(new SearchIndexDocVo(ALIAS, "sibitem", id));
		return docs.isEmpty() ? Collections.emptyMap() : docs.get(0).getDocValueMap();
	}

	/** a row change as the data distribution hands it on: id, name (changed or not) and qty */
	static DataDistributeEvent event(DbChangeDataDistributeEvent event, String id, String name, boolean nameChanged) {
		// qty repeats the id, as insertRows does; for example event(insert, "6", "n6", true) gives
		// id 6, name n6 marked changed and qty 6 unchanged.
		event.setColumns(Arrays.asList(new Column("id", id, false), new Column("name", name, nameChanged),
				new Column("qty", id, false)));
		return event;
	}
}
