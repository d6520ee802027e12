package com.brasanor.huieryun.opensearch.provider.es68;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.entry;

import com.brasanor.huieryun.opensearch.api.IIndicesAdminService;
import com.brasanor.huieryun.opensearch.api.IIndicesMappingCacheService;
import com.brasanor.huieryun.opensearch.api.IOpenSearchService;
import com.brasanor.huieryun.opensearch.api.ISearchIndexService;
import com.brasanor.huieryun.opensearch.enums.ShapeType;
import com.brasanor.huieryun.opensearch.enums.SortOrder;
import com.brasanor.huieryun.opensearch.enums.SuggestType;
import com.brasanor.huieryun.opensearch.exceptions.IndexNotExistsException;
import com.brasanor.huieryun.opensearch.vo.AggResultItem;
import com.brasanor.huieryun.opensearch.vo.FilterFieldVo;
import com.brasanor.huieryun.opensearch.vo.GeoDistanceFieldVo;
import com.brasanor.huieryun.opensearch.vo.GeoShapeFieldVo;
import com.brasanor.huieryun.opensearch.vo.IndexDocContentVo;
import com.brasanor.huieryun.opensearch.vo.IndexDocumentVo;
import com.brasanor.huieryun.opensearch.vo.OSSearchVo;
import com.brasanor.huieryun.opensearch.vo.SearchConditionVo;
import com.brasanor.huieryun.opensearch.vo.SearchIndexDocVo;
import com.brasanor.huieryun.opensearch.vo.SearchResultVo;
import com.brasanor.huieryun.opensearch.vo.SearchSuggestVo;
import com.brasanor.huieryun.opensearch.vo.SuggestResultVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The search starter against the Elasticsearch 6.8 node of .ci/services (127.0.0.1:9200).
 */
class Es68SearchTest {

    /**
     * The two index names share the alias below and the t12_ prefix set in start.
     */
    static final String V1 = "t12_goods_v1";
    static final String V2 = "t12_goods_v2";
    static final String ALIAS = "t12_goods";
    static final String TYPE = "goods";
    /**
     * name is text with a keyword sub-field, kind is a keyword for exact filters, and price is a
     * double for ranges. created is a yyyy-MM-dd date for the month histogram, and location, area
     * and suggest give the geo-point, geo-shape and completion fields the later tests query.
     */
    static final String MAPPING = "{\"properties\":{"
            + "\"name\":{\"type\":\"text\",\"fields\":{\"keyword\":{\"type\":\"keyword\"}}},"
            + "\"kind\":{\"type\":\"keyword\"},\"price\":{\"type\":\"double\"},"
            + "\"created\":{\"type\":\"date\",\"format\":\"yyyy-MM-dd\"},"
            + "\"location\":{\"type\":\"geo_point\"},\"area\":{\"type\":\"geo_shape\"},"
            + "\"suggest\":{\"type\":\"completion\"}}}";

    static ConfigurableApplicationContext context;
    static IIndicesAdminService admin;
    static ISearchIndexService index;
    static IOpenSearchService search;

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    /**
     * Also used to build a second context, so the same settings apply there. The mapping cache
     * setting is what the restart test reads from.
     */
    static ConfigurableApplicationContext start() {
        return new SpringApplicationBuilder(App.class).web(WebApplicationType.NONE).properties(
                "huieryun.opensearchvo.type=es6_8",
                "huieryun.opensearchvo.addresses=http://127.0.0.1:9200",
                "huieryun.opensearchvo.indexPrefix=t12_",
                "huieryun.opensearchvo.timeZone=+08:00",
                "huieryun.opensearchvo.mapping.cache.enable=true").run();
    }

    @BeforeAll
    static void createIndexWithGoods() {
        context = start();
        admin = context.getBean(IIndicesAdminService.class);
        index = context.getBean(ISearchIndexService.class);
        search = context.getBean(IOpenSearchService.class);
        // Leftovers from an interrupted run are dropped so createIndex can succeed and return
        // true.
        for (String name : new String[] {V1, V2}) {
            if (admin.existsIndex(name)) {
                admin.deleteIndex(name);
            }
        }
        assertThat(admin.createIndex(V1, "{\"number_of_shards\":1,\"number_of_replicas\":0}")).isTrue();
        assertThat(admin.putMapping(V1, TYPE, MAPPING)).isTrue();
        assertThat(admin.addIndexAliases(ALIAS, V1)).isTrue();

        // Document 1 is added on its own and the other five in one call, so both the single and
        // the bulk path of addData are used.
        index.addData(doc(goods("1", "apple", "fruit", 3, "2020-01-05", 30.0, 120.0)));
        index.addData(doc(goods("2", "banana", "fruit", 5, "2020-01-20", 30.5, 120.5),
                goods("3", "cherry", "fruit", 12, "2020-02-03", 31.0, 121.0),
                goods("4", "durian", "fruit", 8, "2020-02-10", 32.0, 122.0),
                goods("5", "hammer", "tool", 7, "2020-03-01", 33.0, 123.0),
                goods("6", "saw", "tool", 4, "2020-03-02", 34.0, 124.0)));
        Map<String, Object> area = new HashMap<>();
        area.put("type", "polygon");
        // The ring lists longitude before latitude, as geo_shape coordinates expect, and repeats
        // its first point to close. It spans longitude 119 to 121 and latitude 29 to 31, which
        // contains document 1's point at latitude 30, longitude 120.
        area.put("coordinates", Collections.singletonList(Arrays.asList(Arrays.asList(119.0, 29.0),
                Arrays.asList(121.0, 29.0), Arrays.asList(121.0, 31.0), Arrays.asList(119.0, 31.0), Arrays.asList(119.0, 29.0))));
        // updateData with only the area field adds it to document 1. Later searches still find the
        // document by name, so its other fields remain.
        index.updateData(doc(content("1", "area", area)));
        // Without a refresh the documents just written might not yet be visible to the first
        // searches.
        admin.refreshIndex(V1);
    }

    @AfterAll
    static void dropIndex() {
        admin.deleteIndex(V1);
        context.close();
    }

    @Test
    void autoConfigurationGivesTheEs68ServicesAndLoadsMappingsAtStart() {
        assertThat(admin).isInstanceOf(RestIndicesAdminService.class);
        assertThat(index).isInstanceOf(RestIndexService.class);
        assertThat(search).isInstanceOf(RestSearchService.class);

        // A second context is started against the existing index, and the mapping must already be
        // in its cache. Try-with-resources closes it again.
        try (ConfigurableApplicationContext restarted = start()) {
            Map<String, Object> mapping = restarted.getBean(IIndicesMappingCacheService.class).getMappingFromCache(V1);
            assertThat(mapping).containsKey("properties");
            assertThat((Map<String, Object>) mapping.get("properties")).containsKeys("name", "price", "location");
        }
    }

    @Test
    void indexAdminManagesIndicesAliasesMappingsAndSettings() {
        assertThat(admin.existsIndex(V1)).isTrue();
        assertThat(admin.getIndexNames(ALIAS)).containsExactly(V1);
        assertThat(admin.getMapping(ALIAS, TYPE)).contains("\"kind\"", "\"geo_point\"");
        assertThat(admin.updateIndexSetting(V1, "{\"index.refresh_interval\":\"2s\"}")).isTrue();
        // Six documents are counted through the alias, read while it points only at V1.
        assertThat(admin.getIndexDocCount(ALIAS)).isEqualTo(6);
        assertThat(admin.getIndexDocCounts(ALIAS)).containsExactly(entry(V1, 6L));
        assertThat(admin.getIndexIds(ALIAS, 1, 100)).containsExactlyInAnyOrder("1", "2", "3", "4", "5", "6");
        assertThat(admin.getIndexAliases("t12_")).contains(V1);

        assertThat(admin.createIndex(V2)).isTrue();
        // The alias is moved from V1 to V2 and then back, so the other tests still reach V1
        // through it.
        assertThat(admin.updateAliasesIndexRef(ALIAS, V1, V2)).isTrue();
        assertThat(admin.getIndexNames(ALIAS)).containsExactly(V2);
        assertThat(admin.updateAliasesIndexRef(ALIAS, V2, V1)).isTrue();
        assertThat(admin.deleteIndex(V2)).isTrue();
        assertThat(admin.existsIndex(V2)).isFalse();
    }

    @Test
    void documentsGoInAndOutSinglyInBulkAndByCondition() {
        // Documents p1 to p4 use the kind part, which none of the six goods has, so the
        // condition-based steps below touch only them.
        index.addData(doc(goods("p1", "bolt", "part", 1, "2021-01-01", 1.0, 1.0)));
        index.addData(doc(goods("p2", "nut", "part", 2, "2021-01-01", 1.0, 1.0),
                goods("p3", "screw", "part", 3, "2021-01-01", 1.0, 1.0)));
        assertThat(index.existIndexDocContent(new SearchIndexDocVo(ALIAS, TYPE, "p1"))).isTrue();
        assertThat(index.getIndexDocContent(new SearchIndexDocVo(ALIAS, TYPE, "p2")).get(0).getDocValueMap())
                .containsEntry("name", "nut");

        // upsert: a partial change of one document, then a bulk of a change and a new document
        index.updateData(doc(content("p1", "price", 9)));
        // One call updates p2 and creates p4, which is the upsert case. p4 keeps the double 4 from
        // goods, so it reads back as "4.0", while p1 and p2 read back as the integers 9 and 8.
        index.updateData(doc(content("p2", "price", 8), goods("p4", "washer", "part", 4, "2021-01-01", 1.0, 1.0)));
        admin.refreshIndex(V1);
        SearchIndexDocVo byIds = new SearchIndexDocVo(ALIAS, TYPE);
        byIds.setIds(new String[] {"p1", "p2", "p4"});
        assertThat(prices(index.getIndexDocContent(byIds))).containsExactlyInAnyOrder("p1:9", "p2:8", "p4:4.0");

        // This filter selects the four part documents; it is used first for the bulk change and
        // later for the bulk delete.
        SearchConditionVo parts = new SearchConditionVo(ALIAS, TYPE);
        parts.addEqualFilter("kind", "part");
        Map<String, Object> change = new HashMap<>();
        change.put("price", 0);
        index.updateDataByCondition(parts, change);
        SearchIndexDocVo byKind = new SearchIndexDocVo(ALIAS, TYPE);
        byKind.addEqualFilter("kind", "part");
        assertThat(prices(index.getIndexDocContent(byKind))).containsExactlyInAnyOrder("p1:0", "p2:0", "p3:0", "p4:0");

        // Only the id of the given content matters here; afterwards p4 must no longer exist.
        index.deleteData(doc(content("p4", "name", "washer")));
        assertThat(index.existIndexDocContent(new SearchIndexDocVo(ALIAS, TYPE, "p4"))).isFalse();
        index.deleteDataByCondition(parts);
        admin.refreshIndex(V1);
        assertThat(index.getIndexDocContent(byKind)).isEmpty();
        // After the part documents are deleted and the index refreshed, the count is back to the
        // original six.
        assertThat(admin.getIndexDocCount(ALIAS)).isEqualTo(6);
    }

    @Test
    void searchFiltersRangesSortsAggregatesAndPages() {
        // by the index name whose mapping the admin side cached at putMapping: sort and aggregations must still apply
        OSSearchVo vo = new OSSearchVo();
        vo.setIndexName(V1);
        // Of the fruit prices 3, 5, 12 and 8, the range 2 to 10 keeps apple, banana and durian,
        // and cherry at 12 falls out. Sorted descending this gives durian 8, banana 5, apple 3,
        // with total 3.
        vo.addEqualFilter("kind", "fruit");
        vo.addRangeFilter("price", "2", "10");
        vo.addSort("price", SortOrder.DESC);
        vo.addTermsAgg("name");
        // The result is read under the key created1M, the field name joined with the interval.
        // apple (2020-01-05) and banana (2020-01-20) make 2020-01:2, and durian (2020-02-10) makes
        // 2020-02:1.
        vo.addHistogramAgg("created", "1M", "yyyy-MM");
        SearchResultVo result = search.search(vo);

        assertThat(result.getTotalSize()).isEqualTo(3);
        assertThat(result.getDocValues(row -> (String) row.get("name"))).containsExactly("durian", "banana", "apple");
        assertThat(buckets(result.getAggResultItems("name"))).containsExactly("apple:1", "banana:1", "durian:1");
        assertThat(buckets(result.getAggResultItems("created1M"))).containsExactly("2020-01:2", "2020-02:1");

        // Page 2 of size 2 starts at hit index 2, which in the descending order above is apple
        // alone.
        vo.setPageSize(2);
        vo.setPage(2);
        SearchResultVo page2 = search.search(vo);
        assertThat(page2.getStartIndex()).isEqualTo(2);
        assertThat(page2.getDocValues(row -> (String) row.get("name"))).containsExactly("apple");
    }

    @Test
    void geoDistanceAndGeoShapeFindTheNearOnes() {
        OSSearchVo near = new OSSearchVo();
        near.setIndexName(ALIAS);
        // apple lies at 30.0, 120.0, just by this point, while the nearest other good is half a
        // degree away in both directions. So only apple is within radius 1.
        near.addGeoDistanceQuery(new GeoDistanceFieldVo("location", 30.001, 120.001, 1));
        assertThat(search.search(near).getDocValues(row -> (String) row.get("name"))).containsExactly("apple");

        OSSearchVo inside = new OSSearchVo();
        inside.setIndexName(ALIAS);
        // The point 30.0, 120.0 lies inside the polygon set on document 1, the only document with
        // an area.
        inside.addGeoShapeQuery(new GeoShapeFieldVo("area", ShapeType.POINT, new GeoShapeFieldVo.PointType(30.0, 120.0)));
        assertThat(search.search(inside).getDocValues(row -> (String) row.get("name"))).containsExactly("apple");
    }

    @Test
    void suggestCompletesTheKeyword() {
        SearchSuggestVo vo = new SearchSuggestVo();
        vo.setIndexName(ALIAS);
        vo.setSuggestType(SuggestType.COMPLETION);
        vo.setFieldName("suggest");
        // Among the suggest values, which equal the six names, only banana starts with "ba".
        vo.setKeyWord("ba");
        assertThat(search.searchSuggest(vo)).extracting(SuggestResultVo::getKeyword).containsExactly("banana");
    }

    @Test
    void scrollWalksThroughAllHits() {
        OSSearchVo vo = new OSSearchVo();
        vo.setIndexName(ALIAS);
        // With four hits per page, the first page holds four names and the one scroll call after
        // it holds the remaining two.
        vo.setPageSize(4);
        vo.setUseScroll(true);
        vo.setKeepAlive("1m");
        SearchResultVo result = search.search(vo);
        List<String> names = new ArrayList<>(result.getDocValues(row -> (String) row.get("name")));
        assertThat(names).hasSize(4);
        result = search.searchWithScrollId(result.getScrollId(), "1m");
        names.addAll(result.getDocValues(row -> (String) row.get("name")));
        assertThat(names).containsExactlyInAnyOrder("apple", "banana", "cherry", "durian", "hammer", "saw");
        // The scroll context is closed with the id of the last page instead of waiting for the
        // one-minute keep-alive to end.
        search.closeScrollId(result.getScrollId());
    }

    @Test
    void errorPaths() {
        OSSearchVo missing = new OSSearchVo();
        missing.setIndexName("t12_missing");
        // Searching an index that does not exist must raise IndexNotExistsException.
        assertThatThrownBy(() -> search.search(missing)).isInstanceOf(IndexNotExistsException.class);

        // a bulk with a value the mapping refuses names the failed document
        assertThatThrownBy(() -> index.addData(doc(content("bad1", "price", "cheap"), content("bad2", "price", "dear"))))
                .hasMessageContaining("Add batch index failure").hasMessageContaining("bad1");
        // deleting a document that is not there is no failure
        index.deleteData(doc(content("none", "name", "x")));
        // a document without id is refused before it is sent
        assertThatThrownBy(() -> index.addData(doc(content(null, "name", "x"))))
                .hasMessageContaining(V1);
    }

    /**
     * Every document goes to V1 under type goods. The contents are copied into a new ArrayList.
     */
    static IndexDocumentVo doc(IndexDocContentVo... contents) {
        return new IndexDocumentVo(V1, TYPE, new ArrayList<>(Arrays.asList(contents)));
    }

    /**
     * The value map is a new LinkedHashMap so that goods can add further fields to it.
     */
    static IndexDocContentVo content(String id, String field, Object value) {
        IndexDocContentVo content = new IndexDocContentVo();
        content.setIndexId(id);
        content.setDocValueMap(new LinkedHashMap<>(Collections.singletonMap(field, value)));
        return content;
    }

    static IndexDocContentVo goods(String id, String name, String kind, double price, String created, double lat, double lon) {
        IndexDocContentVo content = content(id, "name", name);
        Map<String, Object> values = content.getDocValueMap();
        values.put("kind", kind);
        values.put("price", price);
        values.put("created", created);
        // The location is the text "lat,lon", one of the forms a geo_point field accepts. The
        // suggest value is the name, which the completion test relies on.
        values.put("location", lat + "," + lon);
        values.put("suggest", name);
        return content;
    }

    static List<String> prices(List<IndexDocContentVo> docs) {
        // Each document becomes id:price, for example "p4:4.0", so a whole result set fits in one
        // order-free assert.
        return docs.stream().map(d -> d.getIndexId() + ":" + d.getDocValueMap().get("price")).collect(Collectors.toList());
    }

    static List<String> buckets(List<AggResultItem> items) {
        // Each bucket becomes value:count, for example "2020-01:2".
        return items.stream().map(i -> i.getFieldValue() + ":" + i.getDocCount()).collect(Collectors.toList());
    }
}
