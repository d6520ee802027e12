/*
 * Implements the search service on the Elasticsearch REST high-level client. init stores the
 * settings and creates the client that the request methods use, so it must run first. search turns
 * an OSSearchVo into a bool query (filters, full-text matches, geo filters), adds paging, sorting,
 * highlighting, aggregations, routing and optional scrolling, sends it, and maps hits and
 * aggregation trees back into a SearchResultVo. Aggregation builders and result wrappers are
 * paired by aggregation name and type, and both sides recurse through sub-aggregations the same
 * way. Scroll continuation, scroll clearing, suggestion search and mapping lookup through aliases
 * are the other request paths.
 */
package com.brasanor.huieryun.opensearch.provider.es68;

import com.brasanor.huieryun.opensearch.api.AbstractOpenSearchService;
import com.brasanor.huieryun.opensearch.enums.LogicalSymbol;
import com.brasanor.huieryun.opensearch.exceptions.IndexNotExistsException;
import com.brasanor.huieryun.opensearch.vo.AggFieldVo;
import com.brasanor.huieryun.opensearch.vo.AggResult;
import com.brasanor.huieryun.opensearch.vo.AggResultItem;
import com.brasanor.huieryun.opensearch.vo.FilterFieldVo;
import com.brasanor.huieryun.opensearch.vo.GeoDistanceFieldVo;
import com.brasanor.huieryun.opensearch.vo.GeoShapeFieldVo;
import com.brasanor.huieryun.opensearch.vo.OSSearchVo;
import com.brasanor.huieryun.opensearch.vo.OpenSearchVo;
import com.brasanor.huieryun.opensearch.vo.QueryFieldVo;
import com.brasanor.huieryun.opensearch.vo.RangeVo;
import com.brasanor.huieryun.opensearch.vo.SearchResultVo;
import com.brasanor.huieryun.opensearch.vo.SearchSuggestVo;
import com.brasanor.huieryun.opensearch.vo.SortFieldVo;
import com.brasanor.huieryun.opensearch.vo.SuggestResultVo;
import com.brasanor.lang.BusinessRuntimeException;
import com.brasanor.util.JacksonUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.join.ScoreMode;
import org.elasticsearch.ElasticsearchStatusException;
import org.elasticsearch.action.search.ClearScrollRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchScrollRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.client.indices.GetMappingsRequest;
import org.elasticsearch.client.indices.GetMappingsResponse;
import org.elasticsearch.common.geo.GeoDistance;
import org.elasticsearch.common.geo.GeoPoint;
import org.elasticsearch.common.geo.ShapeRelation;
import org.elasticsearch.common.geo.builders.PointBuilder;
import org.elasticsearch.common.geo.builders.ShapeBuilder;
import org.elasticsearch.common.text.Text;
import org.elasticsearch.common.unit.DistanceUnit;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.GeoDistanceQueryBuilder;
import org.elasticsearch.index.query.GeoShapeQueryBuilder;
import org.elasticsearch.index.query.MatchQueryBuilder;
import org.elasticsearch.index.query.NestedQueryBuilder;
import org.elasticsearch.index.query.Operator;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.rest.RestStatus;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.Aggregator;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramInterval;
import org.elasticsearch.search.aggregations.bucket.histogram.Histogram;
import org.elasticsearch.search.aggregations.bucket.histogram.ParsedDateHistogram;
import org.elasticsearch.search.aggregations.bucket.nested.InternalNested;
import org.elasticsearch.search.aggregations.bucket.nested.NestedAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.range.InternalRange;
import org.elasticsearch.search.aggregations.bucket.range.Range;
import org.elasticsearch.search.aggregations.bucket.range.RangeAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.aggregations.metrics.stats.Stats;
import org.elasticsearch.search.aggregations.metrics.tophits.TopHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.fetch.subphase.highlight.HighlightBuilder;
import org.elasticsearch.search.fetch.subphase.highlight.HighlightField;
import org.elasticsearch.search.sort.FieldSortBuilder;
import org.elasticsearch.search.sort.GeoDistanceSortBuilder;
import org.elasticsearch.search.sort.NestedSortBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;
import org.elasticsearch.search.suggest.Suggest;
import org.elasticsearch.search.suggest.SuggestBuilder;
import org.elasticsearch.search.suggest.SuggestBuilders;
import org.elasticsearch.search.suggest.SuggestionBuilder;
import org.elasticsearch.search.suggest.phrase.PhraseSuggestionBuilder;
import org.elasticsearch.search.suggest.term.TermSuggestionBuilder;
import org.joda.time.DateTimeZone;
import org.joda.time.tz.DateTimeZoneBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Concrete provider whose protected build and wrap methods are the extension points: a subclass
 * can override a single builder or wrapper, or hook beforeSearch and afterSearch, while search
 * keeps the order in which they are called.
 */
public class RestSearchService extends AbstractOpenSearchService {

    private static final Logger logger = LoggerFactory.getLogger(RestSearchService.class);

    /**
     * Set by init and null before it; every request method dereferences it without a check, so
     * calling one earlier throws NullPointerException. Released by closeSearchClient.
     */
    protected RestHighLevelClient client = null;

    @Override
    protected Logger getLogger() {
        return logger;
    }

    /**
     * 初始化方法，请在开始调用时，必须调用一次此方法。
     *
     * @param openSearchVo
     */
    @Override
    public void init(final OpenSearchVo openSearchVo) {
        // Stored first because later builders read the configured time zone from it, for date
        // histograms and date range filters.
        this.openSearchVo = openSearchVo;
        this.client = RestSearchClientUtils.createClient(openSearchVo);
    }

    /**
     * ES 搜索功能。
     *
     * @param vo
     * @return
     */
    @Override
    public SearchResultVo search(final OSSearchVo vo) {

        if (logger.isDebugEnabled()) {
            logger.debug("ES search \u641c\u7d22\u6570\u636e\u4f20\u5165\u53c2\u6570\uff1aindexName={},osSearchVo={}", vo.getIndexName(), JacksonUtil
                    .toJson(vo));
        }

        // Runs before any clause is built, so the field lookups below (getFieldType in range
        // filters and the meta-name preparation calls) happen after it; the type name is fixed to
        // _doc.
        prepareIndexMapping(vo.getIndexName(), "_doc");


        // Filter, must-not and OR-filter clauses go in first; the match queries and geo filters
        // below are added to this same builder.
        BoolQueryBuilder boolQueryBuilder = buildBoolQuery(vo);

        if (vo.getQueryFields() != null && !vo.getQueryFields().isEmpty()) {
            // Each entry becomes a must or should clause depending on its logical symbol; when the
            // bool also holds a must or filter clause, should clauses are optional and only affect
            // scoring, otherwise at least one must match.
            addQuery(boolQueryBuilder, vo.getQueryFields());
        }

        /*
         * ES Geo 查询方式. 解析
         */
        if (vo.getGeoDistanceFields() != null && !vo.getGeoDistanceFields().isEmpty()) {
            // Geo-distance conditions are added as filter clauses, so they restrict hits without
            // affecting the score.
            addGeoDistanceQuery(vo.getGeoDistanceFields(), boolQueryBuilder);
        }

        /*
         * ES Geo 查询方式. 解析
         */
        if (vo.getGeoShapeFields() != null && !vo.getGeoShapeFields().isEmpty()) {
            // Geo-shape conditions likewise become non-scoring filters on the same bool.
            addGeoShapeQuery(vo.getGeoShapeFields(), boolQueryBuilder);
        }


        // Paging is offset based: startIndex 20 with pageSize 10 returns hits 21 to 30. The
        // 3-second timeout lets shards return partial results instead of running on;
        // fetchSource(false) suppresses _source entirely.
        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder()
                .timeout(new TimeValue(3, TimeUnit.SECONDS))
                .from(vo.getStartIndex())
                .size(vo.getPageSize())
                .explain(false)
                .fetchSource(vo.isFetchSource())
                .query(boolQueryBuilder);

        if (vo.getSortFields() != null && !vo.getSortFields().isEmpty()) {
            // Runs over the sort list before addSort reads getFieldMetaName, isNestedType and
            // isNotFoundField from its entries.
            getMetaNameAndNestedFieldName(vo.getSortFields());
            addSort(vo.getSortFields(), sourceBuilder);

        }


        /*
        设置高亮字段
         */
        if (vo.getHighlightField() != null) {
            // Only one field is highlighted, with default settings; wrapDocValue later replaces
            // that field's source value by its joined fragments.
            HighlightBuilder highlightBuilder = new HighlightBuilder()
                    .field(vo.getHighlightField());

            sourceBuilder.highlighter(highlightBuilder);
        }


        if (vo.getAggFields() != null && !vo.getAggFields().isEmpty()) {
            // Same preparation for aggregation entries; addAgg may also rewrite a NESTED entry to
            // MULTIPLE, and wrapAggResult later dispatches on the rewritten type.
            getMetaNameAndNestedFieldName(vo.getAggFields());
            addAgg(Objects.requireNonNull(vo.getAggFieldAsArray())).forEach(sourceBuilder::aggregation);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("builder={}", sourceBuilder);
        }

        // The request holds a reference to sourceBuilder, so the include/exclude change made below
        // still reaches the request before it is sent.
        SearchRequest request = new SearchRequest(vo.getIndexName()).source(sourceBuilder);

        /*
            设置 routing
         */
        if (null != vo.getRouting()) {
            // Routing limits the search to the shards that the routing value maps to.
            request.routing(vo.getRouting());
        }

        if (vo.isFetchSource()) {
            // Include and exclude patterns replace the plain boolean set above, and are applied
            // only when source is fetched at all.
            sourceBuilder.fetchSource(vo.getIncludeFields(), vo.getExcludeFields());
            if (vo.isUseScroll()) {
                // A scroll context is opened only together with source fetching; useScroll has no
                // effect when fetchSource is false.
                TimeValue timeValue = parseTimeValue(vo.getKeepAlive());
                request.scroll(timeValue);
            }
        }

        // Hook runs on the fully built request, so a subclass can add clauses to boolQueryBuilder
        // or change the request just before it is sent.
        beforeSearch(vo, request, boolQueryBuilder);

        // 开始查询查询
        SearchResponse response;
        try {
            // IOException from the transport is rethrown unchecked; status errors from the cluster
            // pass through as the client's own runtime exceptions.
            response = client.search(request, RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new RuntimeException("\u67e5\u8be2\u5f02\u5e38",e);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("response={}", response);
        }


        // Null when the total hit count is zero, which also drops any aggregation results.
        SearchResultVo result = wrapSearchResultVo(vo, response);

        // Called even when result is null, so overrides must handle a null result.
        afterSearch(vo, response, result);


        return result;
    }


    /**
     * Adds one geo-shape filter per entry. Entries with no shape type are skipped with a warning;
     * only POINT builds a shape, from the entry's point coordinates.
     */
    private void addGeoShapeQuery(List<GeoShapeFieldVo> geoShapeFields, BoolQueryBuilder boolQueryBuilder) {
        geoShapeFields.forEach(geoShapeFieldVo -> {
            if (geoShapeFieldVo.getShapeType() == null) {
                logger.warn("GeoShapeFieldVo shapeType is null!");
                return;
            }

            PointBuilder builder = null;

            switch (geoShapeFieldVo.getShapeType()) {
                case POINT: {
                    GeoShapeFieldVo.PointType pointType = geoShapeFieldVo.getPointType();
                    // PointBuilder takes longitude first, the reverse of GeoPoint in
                    // addGeoDistanceQuery: a point at latitude 31.2, longitude 121.5 is built as
                    // (121.5, 31.2).
                    builder = new PointBuilder(pointType.getLon(), pointType.getLat());
                    break;
                }
                default:
                    break;
            }

            GeoShapeQueryBuilder geoShapeQueryBuilder = null;
            try {
                // The relation is looked up by the constant name of the entry's own enum, so both
                // enums must share names; an unmatched name makes valueOf throw
                // IllegalArgumentException.
                geoShapeQueryBuilder = QueryBuilders.geoShapeQuery(geoShapeFieldVo.getFieldName(), (ShapeBuilder) builder)
                        .relation(ShapeRelation.valueOf(geoShapeFieldVo.getShapeRelation().name()));
            } catch (IOException e) {
                // A build failure is only logged; the null builder checked below then means this
                // entry adds no filter.
                logger.error("", e);
            }

            if (geoShapeQueryBuilder != null) {
                boolQueryBuilder.filter(geoShapeQueryBuilder);
            }
        });
    }

    /**
     * Adds one geo-distance filter per entry, keeping documents whose point lies within the given
     * distance of the entry's latitude and longitude.
     */
    private void addGeoDistanceQuery(List<GeoDistanceFieldVo> geoDistanceFields, BoolQueryBuilder boolQueryBuilder) {
        geoDistanceFields.forEach(geoDistanceFieldVo -> {
            // GeoPoint takes latitude first.
            GeoPoint geoPoint = new GeoPoint(geoDistanceFieldVo.getLat(), geoDistanceFieldVo.getLon());

            // Maps by constant name: a unit name absent from the Elasticsearch enum throws
            // IllegalArgumentException, and a null unit throws NullPointerException.
            DistanceUnit distanceUnit = DistanceUnit.valueOf(geoDistanceFieldVo.getDistanceUnit().name());

            // PLANE computes distance on a flat projection, faster than arc distance but less
            // exact over long distances and near the poles.
            GeoDistanceQueryBuilder geoDistanceQueryBuilder = QueryBuilders.geoDistanceQuery(geoDistanceFieldVo.getFieldName())
                    .point(geoPoint)
                    .distance(geoDistanceFieldVo.getDistance(), distanceUnit)
                    .geoDistance(GeoDistance.PLANE);

            boolQueryBuilder.filter(geoDistanceQueryBuilder);
        });
    }


    private DistanceUnit getDistanceUnit(com.brasanor.huieryun.opensearch.enums.DistanceUnit distanceUnit) {

        DistanceUnit unit = DistanceUnit.KILOMETERS;

        if (distanceUnit == null) {
            return unit;
        }

        switch (distanceUnit) {
            case METERS: {
                unit = DistanceUnit.METERS;
                break;
            }
            case KILOMETERS: {
                unit = DistanceUnit.KILOMETERS;
                break;
            }
            default: {
                break;
            }

        }

        return unit;
    }

    /**
     * Builds the page result: totals and paging from the request, documents when source was
     * fetched, the scroll id when scrolling, and aggregation trees when aggregations were
     * requested.
     */
    protected SearchResultVo wrapSearchResultVo(final OSSearchVo vo, SearchResponse response) {

        SearchHits hits = response.getHits();

        long totalSize = getTotalSize(hits);

        // Zero total hits yields null rather than an empty result, even if aggregations were
        // requested.
        if (totalSize == 0) {
            return null;
        }

        SearchResultVo result = new SearchResultVo();

        result.setTotalSize(totalSize);
        result.setPageSize(vo.getPageSize());
        result.setStartIndex(vo.getStartIndex());

        /* 封装原文档 */
        if (vo.isFetchSource()) {
            result.setDocValues(wrapDocValue(hits));
            if (vo.isUseScroll()) {
                // Stored only for scrolled requests; a caller passes it to searchWithScrollId for
                // the next page.
                result.setScrollId(response.getScrollId());
            }
        }

        /* 封装聚合结果 */
        if (vo.getAggFields() != null && !vo.getAggFields().isEmpty()) {

            Aggregations aggregations = response.getAggregations();

            // A response can carry no aggregations section; then no aggregation results are set.
            if (aggregations != null) {
                result.setAggResults(wrapAggResult(aggregations, Objects.requireNonNull(vo.getAggFieldAsArray())));
            }
        }

        return result;
    }

    /**
     * Builds the non-scoring part of the query. Filter entries yield filter and must-not clauses;
     * OR-filter entries are grouped into one inner bool whose should clauses are added as a single
     * filter, so a hit must satisfy at least one of them.
     */
    protected BoolQueryBuilder buildBoolQuery(final OSSearchVo vo) {

        BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();


        if (vo.getFilterFields() != null && !vo.getFilterFields().isEmpty()) {
            // Prepares the filter entries before buildQFilters reads their meta names, nested
            // paths and not-found flags.
            getMetaNameAndNestedFieldName(vo.getFilterFields());
            if (null != vo.getFilterFieldAsArray()) {
                // The same filter list supplies both arrays; either can be null, in which case its
                // clauses are skipped.
                buildQFilters(vo.getFilterFieldAsArray()).forEach(boolQueryBuilder::filter);
            }
            if (null != vo.getMustNoFilterFieldAsArray()) {
                buildQFilters(vo.getMustNoFilterFieldAsArray()).forEach(boolQueryBuilder::mustNot);
            }
        }


        if (vo.getOrFilterFields() != null && !vo.getOrFilterFields().isEmpty()) {

            getMetaNameAndNestedFieldName(vo.getOrFilterFields());

            BoolQueryBuilder subBoolQueryBuilder = QueryBuilders.boolQuery();
            // An inner bool holding only should clauses requires at least one to match: OR-filters
            // status=1 and status=2 keep documents with either value.
            buildQFilters(Objects.requireNonNull(vo.getOrFilterFieldAsArray())).forEach(subBoolQueryBuilder::should);
            boolQueryBuilder.filter(subBoolQueryBuilder);
        }

        return boolQueryBuilder;
    }

    /**
     * 搜索前的扩展点，可在已构建的boolQueryBuilder之上继续追加过滤条件。
     *
     * @param vo
     * @param searchRequest
     * @param boolQueryBuilder
     */
    protected void beforeSearch(final OSSearchVo vo, final SearchRequest searchRequest, final
    BoolQueryBuilder boolQueryBuilder) {
    }

    /**
     * @param vo
     * @param response SearchResultVo封装后，可以接着对SearchResult进行额外操作。
     * @param result
     */
    protected void afterSearch(final OSSearchVo vo, final SearchResponse response, final SearchResultVo result) {
    }


    /**
     * 海量数据游标搜索
     *
     * @param scrollId  ElasticSearch返回的游标标识。
     * @param keepAlive es 客户端游标标识生命周期
     * @return
     */
    @Override
    public SearchResultVo searchWithScrollId(String scrollId, String keepAlive) {
        logger.debug("\u6e38\u6807\u7ee7\u7eed\u641c\u7d22, scrollId={},keepAlive={}", scrollId, keepAlive);
        // Blank ids are rejected before any request is made.
        if (StringUtils.isBlank(scrollId)) {
            throw new IllegalArgumentException("ElasticSearch\u6e38\u6807\u5b9e\u4f8bId\u4e0d\u80fd\u4e3a\u7a7a\uff01");
        }


        // Each continuation renews the scroll context for the given keep-alive, which
        // parseTimeValue defaults to five hours.
        SearchScrollRequest request =
                new SearchScrollRequest(scrollId)
                        .scroll(parseTimeValue(keepAlive));

        SearchResponse response;
        try {
            response = client.scroll(request, RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new RuntimeException("searchWithScrollId",e);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("response={}", response);
        }

        SearchHits hits = response.getHits();

        // Total hits are read before the empty check but used only when the page has hits.
        long totalSize = getTotalSize(hits);

        // An empty page means the scroll is exhausted: the context is cleared and null is
        // returned, so a caller loops until it gets null.
        if (hits.getHits() == null || hits.getHits().length == 0) {
            closeScrollId(scrollId);
            return null;
        }

        SearchResultVo result = new SearchResultVo();

        result.setTotalSize(totalSize);
        result.setDocValues(wrapDocValue(hits));
        // The id from the response is returned rather than the input one, since the cluster may
        // issue a new id per page.
        result.setScrollId(response.getScrollId());
        return result;
    }


    /**
     * 分析游标有效期字符串
     * 1h -> 1*60*60*1000
     *
     * @param keepAlive
     * @return
     */
    protected TimeValue parseTimeValue(String keepAlive) {
        // Converts keep-alive text into a TimeValue through PATTERN_TIME and getTimeLevel. Blank
        // text and text in which the pattern finds nothing both give five hours.
        TimeValue timeValue;
        if (StringUtils.isNotBlank(keepAlive)) {
            Matcher m = PATTERN_TIME.matcher(keepAlive);
            if (!m.find()) {
                return TimeValue.timeValueHours(5);
            }
            long time = Long.parseLong(m.group(1));
            String timeUnit = m.group(2);
            // The single-argument TimeValue constructor takes milliseconds, so getTimeLevel has to
            // return milliseconds per unit: 30 with a level of 60000 gives 1,800,000 ms, thirty
            // minutes.
            timeValue = new TimeValue(time * getTimeLevel(timeUnit));
        } else {
            timeValue = TimeValue.timeValueHours(5);
        }
        return timeValue;
    }


    /**
     * 关闭搜索游标
     *
     * @param scrollId
     */
    @Override
    public void closeScrollId(String scrollId) {
        logger.debug("\u5173\u95ed\u6e38\u6807, scrollId={}", scrollId);
        // Same blank check as searchWithScrollId.
        if (StringUtils.isBlank(scrollId)) {
            throw new IllegalArgumentException("ElasticSearch\u6e38\u6807\u5b9e\u4f8bId\u4e0d\u80fd\u4e3a\u7a7a\uff01");
        }

        ClearScrollRequest request = new ClearScrollRequest();
        request.addScrollId(scrollId);
        try {
            // IOException is caught and discarded, so the caller returns normally even when the
            // context was not cleared; such a context lapses once its keep-alive runs out.
            client.clearScroll(request, RequestOptions.DEFAULT);
        } catch (IOException e) {
            //关闭失败
        }
    }

    /**
     * 按聚合类型封装聚合结果
     *
     * @param aggregations
     * @param aggFields
     * @return
     */
    protected List<AggResult> wrapAggResult(Aggregations aggregations, final AggFieldVo... aggFields) {

        // Maps each requested aggregation to an AggResult, dispatching on its type to the wrapper
        // that reads the response aggregation under the name the matching builder in addAgg gave
        // it. Bucket wrappers call back in here with a bucket's own aggregations for
        // sub-aggregations.
        List<AggResult> aggResults = new ArrayList<>(aggFields.length);

        for (AggFieldVo aggField : aggFields) {
            AggResult aggResult = new AggResult();
            aggResult.setAggType(aggField.getAggType());
            aggResult.setFieldName(aggField.getFieldName());
            List<AggResultItem> aggResultItems = null;
            // The type may already have been changed from NESTED to MULTIPLE by addAgg, so each
            // entry is read by the wrapper matching the builder actually used.
            switch (aggField.getAggType()) {
                case TERMS: {
                    aggResultItems = wrapTermsAggResult(aggregations, aggField);
                    break;
                }
                case RANGE: {
                    aggResultItems = wrapRangAggResult(aggregations, aggField);
                    break;
                }
                case NESTED: {
                    aggResultItems = wrapNestedAggResult(aggregations, aggField);
                    break;
                }
                case STATS: {
                    aggResultItems = wrapStatsAggResult(aggregations, aggField);
                    break;
                }
                case MULTIPLE: {
                    aggResultItems = wrapMultipleAggResult(aggregations, aggField);
                    break;
                }
                case DATE: {
                    // Date histograms are named by the date field name, so that name replaces the
                    // field name in the result.
                    aggResult.setFieldName(aggField.getDateFiledName());
                    aggResultItems = wrapDateHistogramAggResult(aggregations, aggField);
                    break;
                }
                case TOPHITS:{
                    aggResultItems = wrapTopHitsAggResult(aggregations, aggField);
                    break;
                }
                default: {

                }
            }

            // A type matching no case leaves the item list null.
            aggResult.setAggResultItems(aggResultItems);
            aggResults.add(aggResult);
        }
        return aggResults;
    }



    /**
     * Reads the stats aggregation named after the field into one item with count, min, max,
     * average and sum; the count is stored as the doc count.
     */
    protected List<AggResultItem> wrapStatsAggResult(Aggregations aggregations, AggFieldVo aggField){
        Stats stats = aggregations.get(aggField.getFieldName());

        List<AggResultItem> aggResultItems = new ArrayList<AggResultItem>(1);
        AggResultItem aggResultItem = new AggResultItem();
        aggResultItem.setAvgValue(stats.getAvg());
        aggResultItem.setDocCount(stats.getCount());
        aggResultItem.setMaxValue(stats.getMax());
        aggResultItem.setMinValue(stats.getMin());
        aggResultItem.setSumValue(stats.getSum());
        aggResultItems.add(aggResultItem);
        return aggResultItems;
    }


    /**
     * Reads the two-level terms tree built by buildMultipleAgg: outer buckets by field value, each
     * holding the inner terms aggregation named after the sub-field, whose buckets become the
     * item's single subAggResult.
     */
    protected List<AggResultItem> wrapMultipleAggResult(Aggregations aggregations,
                                                        AggFieldVo aggField) {
        Terms termsAgg;
        try {
            // A wrong-typed aggregation under this name throws ClassCastException at the
            // assignment, which yields an empty list instead.
            termsAgg = aggregations.get(aggField.getFieldName());
        } catch (Exception e) {
            return new ArrayList<>(0);
        }

        List<AggResultItem> aggResultItems = new ArrayList<>(termsAgg.getBuckets().size());
        for (Terms.Bucket bucket : termsAgg.getBuckets()) {
            AggResultItem aggResultItem = new AggResultItem();
            aggResultItem.setFieldValue(bucket.getKeyAsString());
            aggResultItem.setDocCount(bucket.getDocCount());


            // Each outer bucket is expected to carry this inner aggregation, since
            // buildMultipleAgg attaches it to the outer terms aggregation.
            Terms leafAgg = bucket.getAggregations().get(aggField.getSubFieldName());

            //必须是子待嵌套子聚合
            AggResult subAggResult = new AggResult();
            subAggResult.setFieldName(aggField.getSubFieldName());

            List<AggResultItem> leafAggResultItems = new ArrayList<>(leafAgg
                    .getBuckets().size());
            for (Terms.Bucket subBucket : leafAgg.getBuckets()) {
                AggResultItem leafAggResultItem = new AggResultItem();
                leafAggResultItem.setFieldValue(subBucket.getKeyAsString());
                leafAggResultItem.setDocCount(subBucket.getDocCount());

                leafAggResultItems.add(leafAggResultItem);
            }

            subAggResult.setAggResultItems(leafAggResultItems);
            aggResultItem.setSubAggResult(subAggResult);

            // Sub-aggregations attached by addAgg sit beside the inner terms aggregation in the
            // same bucket and are wrapped recursively into subAggResults.
            if(aggField.getSubAggFieldVos() != null && bucket.getAggregations() != null){
                List<AggResult> subAggResults = wrapAggResult(bucket.getAggregations(),
                        aggField.getSubAggFieldVos().toArray(new AggFieldVo[]{}));
                if(subAggResults != null && !subAggResults.isEmpty()){
                    aggResultItem.setSubAggResults(subAggResults);
                }
            }

            aggResultItems.add(aggResultItem);
        }
        return aggResultItems;
    }

    /**
     * Reads the tree built by buildNestedAgg: a nested aggregation named
     * nestedFieldName_fieldName_subFieldName holding a terms aggregation named after the field,
     * whose buckets each hold a terms aggregation named after the sub-field. Example: path items,
     * field color and sub-field size give the name items_color_size.
     */
    protected List<AggResultItem> wrapNestedAggResult(Aggregations aggregations, AggFieldVo aggField) {

        InternalNested nestedAgg = aggregations.get(aggField.getNestedFieldName() + "_" + aggField.getFieldName() + "_" + aggField.getSubFieldName());

        Terms subAgg = nestedAgg.getAggregations().get(aggField.getFieldName());
        List<AggResultItem> aggResultItems = new ArrayList<>(subAgg
                .getBuckets().size());
        for (Terms.Bucket bucket : subAgg.getBuckets()) {
            AggResultItem aggResultItem = new AggResultItem();
            aggResultItem.setFieldValue(bucket.getKeyAsString());
            aggResultItem.setDocCount(bucket.getDocCount());

            // Leaf buckets of the sub-field become the item's single subAggResult, keyed by bucket
            // text with doc counts.
            Terms leafAgg = bucket.getAggregations().get(aggField.getSubFieldName());

                    //必须是子待嵌套子聚合
                    AggResult subAggResult = new AggResult();
                    subAggResult.setFieldName(aggField.getSubFieldName());

                    List<AggResultItem> leafAggResultItems = new ArrayList<>(leafAgg
                            .getBuckets().size());
                    for (Terms.Bucket subBucket : leafAgg.getBuckets()) {
                        AggResultItem leafAggResultItem = new AggResultItem();
                        leafAggResultItem.setFieldValue(subBucket.getKeyAsString());
                        leafAggResultItem.setDocCount(subBucket.getDocCount());

                        leafAggResultItems.add(leafAggResultItem);
                    }

                    subAggResult.setAggResultItems(leafAggResultItems);
                    aggResultItem.setSubAggResult(subAggResult);

            aggResultItems.add(aggResultItem);
        }

        return aggResultItems;
    }

    /**
     * Each range bucket becomes an item keyed by buildRangAggKey with its doc count;
     * sub-aggregations are wrapped recursively from the bucket's own aggregations.
     */
    protected List<AggResultItem> wrapRangAggResult(Aggregations aggregations,
                                                    AggFieldVo aggField) {

        Range rang;
        try {
            // A wrong-typed aggregation under this name gives an empty list.
            rang = aggregations.get(aggField.getFieldName());
        } catch (Exception e) {
            return new ArrayList<>(0);
        }
        List<AggResultItem> aggResultItems = new ArrayList<>(rang
                .getBuckets().size());
        for (Range.Bucket bucket : rang.getBuckets()) {
            AggResultItem aggResultItem = new AggResultItem();
            aggResultItem.setFieldValue(buildRangAggKey(bucket));
            aggResultItem.setDocCount(bucket.getDocCount());

            if (aggField.getSubAggFieldVos() != null && bucket.getAggregations() != null) {
                List<AggResult> subAggResults = wrapAggResult(bucket.getAggregations(),
                        aggField.getSubAggFieldVos().toArray(new AggFieldVo[]{}));
                if (subAggResults != null && !subAggResults.isEmpty()) {
                    aggResultItem.setSubAggResults(subAggResults);
                }
            }

            aggResultItems.add(aggResultItem);
        }

        return aggResultItems;
    }

    /**
     * 从到值返回时，已InternalRange类为基准，低版本返回字符串，还需格式化
     *
     * @param bucket
     * @return
     */
    protected String buildRangAggKey(final Range.Bucket bucket) {
        // Buckets of any other class return only their from value as text. For InternalRange
        // buckets the key is from-to with * for an unbounded side: from 10 to 20.5 gives 10-20.5,
        // and no lower bound with to 100 gives *-100.
        if (!bucket.getClass().equals(InternalRange.Bucket.class)) {
            return bucket.getFromAsString();
        }

        StringBuilder sb = new StringBuilder();

        Double from = (Double) bucket.getFrom();
        // new BigDecimal(double) prints the exact binary value, so 10.0 prints as 10 while 0.1
        // prints its full binary expansion.
        sb.append(Double.isInfinite(from) ? "*" : new BigDecimal(from).toString());
        sb.append("-");
        Double to = (Double) bucket.getTo();
        sb.append(Double.isInfinite(to) ? "*" : new BigDecimal(to).toString());

        return sb.toString();
    }


    /**
     * 封装TopHits聚合结果
     *
     * @param aggregations
     * @param aggField
     * @return
     */
    protected List<AggResultItem> wrapTopHitsAggResult(Aggregations aggregations,
                                                       final AggFieldVo aggField) {
        // Reads the top-hits aggregation named after the field; each returned hit becomes one item
        // with doc count 1, its value being that field read from the hit's source.
        TopHits agg;
        try {
            agg = aggregations.get(aggField.getFieldName());
        } catch (Exception e) {
            return new ArrayList<AggResultItem>(0);
        }

        if (agg != null && agg.getHits() != null) {
            // The aggregation's total can exceed the number of hits returned; here it serves as
            // the zero check and the list's initial capacity.
            long totalSize = getTotalSize(agg.getHits());

            if (totalSize == 0) {
                logger.warn("wrap topHits agg result,fieldName={}", aggField.getFieldName());
                return new ArrayList<AggResultItem>(0);
            }

            List<AggResultItem> aggResultItems = new ArrayList<AggResultItem>((int)totalSize);

            for(SearchHit searchHit : agg.getHits().getHits()){
                AggResultItem item = new AggResultItem();
                // String.valueOf turns a field absent from the source into the text null.
                item.setFieldValue(String.valueOf(searchHit.getSourceAsMap().get(aggField.getFieldName())));
                if(aggField.isFetchSource()){
                    // The whole source map is attached only when the entry asked for source.
                    item.setDocValue(searchHit.getSourceAsMap());
                }
                item.setDocCount(1L);
                aggResultItems.add(item);
            }

            return aggResultItems;
        }
        logger.warn("wrap topHits agg result,fieldName={}", aggField.getFieldName());
        return new ArrayList<AggResultItem>(0);
    }


    /**
     * Terms buckets become items keyed by bucket text with doc counts; a missing, wrong-typed or
     * bucketless aggregation gives an empty list.
     */
    protected List<AggResultItem> wrapTermsAggResult(Aggregations aggregations,
                                                     final AggFieldVo aggField) {
        Terms agg;
        try {
            agg = aggregations.get(aggField.getFieldName());
        } catch (Exception e) {
            return new ArrayList<AggResultItem>(0);
        }

        if (agg == null || agg.getBuckets() == null || agg.getBuckets().size() == 0) {
            logger.warn("wrap terms agg result,fieldName={}", aggField.getFieldName());
            return new ArrayList<AggResultItem>(0);
        }

        List<AggResultItem> aggResultItems = new ArrayList<AggResultItem>(agg
                .getBuckets().size());
        for (Terms.Bucket bucket : agg.getBuckets()) {
            AggResultItem aggResultItem = new AggResultItem();
            aggResultItem.setFieldValue(bucket.getKeyAsString());
            aggResultItem.setDocCount(bucket.getDocCount());

            // Sub-aggregations attached in addAgg are unwrapped from the bucket's own aggregations
            // through the same wrapAggResult dispatch.
            if (aggField.getSubAggFieldVos() != null && bucket.getAggregations() != null) {
                List<AggResult> subAggResults = wrapAggResult(bucket.getAggregations(),
                        aggField.getSubAggFieldVos().toArray(new AggFieldVo[]{}));
                if (subAggResults != null && !subAggResults.isEmpty()) {
                    aggResultItem.setSubAggResults(subAggResults);
                }
            }

            aggResultItems.add(aggResultItem);
        }
        return aggResultItems;
    }


    /**
     * Reads the histogram named by the date field name, cast to the parsed type the REST client
     * produces for date histograms.
     */
    protected List<AggResultItem> wrapDateHistogramAggResult(Aggregations aggregations,
                                                             final AggFieldVo aggField) {
        ParsedDateHistogram agg;
        try {
            agg = aggregations.get(aggField.getDateFiledName());
        } catch (Exception e) {
            return new ArrayList<AggResultItem>(0);
        }

        if (agg == null || agg.getBuckets() == null || agg.getBuckets().size() == 0) {
            logger.warn("wrap terms agg result,fieldName={}", aggField.getDateFiledName());
            return new ArrayList<>(0);
        }

        List<AggResultItem> aggResultItems = new ArrayList<>(agg.getBuckets().size());
        for (Histogram.Bucket bucket : agg.getBuckets()) {
            //如果分段没有值，就过滤
            if(bucket.getDocCount() == 0){
                // Date histograms return empty buckets between the first and last filled ones by
                // default, so zero-count buckets are dropped: daily counts 3, 0, 5 give two items.
                continue;
            }

            AggResultItem aggResultItem = new AggResultItem();
            aggResultItem.setFieldValue(bucket.getKeyAsString());
            aggResultItem.setDocCount(bucket.getDocCount());

            if (aggField.getSubAggFieldVos() != null && bucket.getAggregations() != null) {
                List<AggResult> subAggResults = wrapAggResult(bucket.getAggregations(),
                        aggField.getSubAggFieldVos().toArray(new AggFieldVo[]{}));
                if (subAggResults != null && !subAggResults.isEmpty()) {
                    aggResultItem.setSubAggResults(subAggResults);
                }
            }

            aggResultItems.add(aggResultItem);
        }
        return aggResultItems;
    }

    /**
     * 封装文档结果
     *
     * @param hits
     * @return
     */
    protected List<Map<String, Object>> wrapDocValue(SearchHits hits) {
        // Turns each hit into its source map, overwrites every highlighted field with its
        // fragments joined without a separator, and adds the hit's score under _score.
        SearchHit[] searchHits = hits.getHits();
        List<Map<String, Object>> docValue = new ArrayList<>(searchHits.length);
        for (SearchHit searchHit : searchHits) {
            Map<String, HighlightField> highlightFields = searchHit.getHighlightFields();
            Map<String, Object> item = searchHit.getSourceAsMap();

            if (!highlightFields.isEmpty()) {
                for (String key : highlightFields.keySet()) {
                    StringBuilder highlightFieldStringBuilder = new StringBuilder();
                    for (Text text : highlightFields.get(key).fragments()) {
                        highlightFieldStringBuilder.append(text.string());
                    }
                    // Highlighting a field title whose fragments are a and b stores ab in title,
                    // replacing the source text.
                    item.put(key, highlightFieldStringBuilder.toString());
                }
            }
            // The score is NaN when scores are not tracked, for example when hits are sorted by a
            // field.
            item.put("_score", searchHit.getScore());
            docValue.add(item);
        }

        return docValue;
    }

    /**
     * 生成聚合实体
     *
     * @param aggFields
     * @return
     */
    protected List<AggregationBuilder> addAgg(final AggFieldVo[] aggFields) {

        // Builds one aggregation builder per entry, skipping entries marked not found and entries
        // whose type matches no case. Sub-aggregation entries are built by a recursive call and
        // attached to their parent, so the tree matches what wrapAggResult later walks.
        List<AggregationBuilder> aggregationBuilders = new ArrayList<AggregationBuilder>(aggFields.length);

        for (AggFieldVo aggField : aggFields) {

            if (aggField.isNotFoundField()) {
                continue;
            }

            // A NESTED request on a field that is not nested is rewritten in place to MULTIPLE;
            // the change stays on the entry, so wrapAggResult reads it with wrapMultipleAggResult.
            if (aggField.getAggType().equals(AggFieldVo.AggType.NESTED) && !aggField.isNestedType()) {
                aggField.setAggType(AggFieldVo.AggType.MULTIPLE);
            }

            AggregationBuilder aggBuilder = null;
            switch (aggField.getAggType()) {
                case TERMS: {
                    aggBuilder = buildTermsAgg(aggField);
                    break;
                }
                case RANGE: {
                    aggBuilder = buildRangeAgg(aggField);
                    break;
                }
                case NESTED: {
                    //仅支持解决了一层嵌套的Nested查询，如果多层，需自行扩展
                    aggBuilder = buildNestedAgg(aggField);
                    break;
                }
                case STATS: {
                    // Stats aggregation named after, and computed on, the plain field name rather
                    // than the meta name.
                    aggBuilder = AggregationBuilders
                            .stats(aggField.getFieldName())
                            .field(aggField.getFieldName());
                    break;
                }
                case MULTIPLE: {
                    aggBuilder = buildMultipleAgg(aggField);
                    break;
                }
                case DATE: {
                    aggBuilder = buildDateHistogramAgg(aggField);
                    break;
                }
                case TOPHITS: {
                    aggBuilder = buildTopHitsAgg(aggField);
                    break;
                }
                default: {
                    break;
                }
            }

            if (aggBuilder != null) {
                if (aggField.getSubAggFieldVos() != null) {

                    //仅处理一级子聚合
                    List<AggFieldVo> subAggFields = new ArrayList<AggFieldVo>(aggField.getSubAggFieldVos().size());
                    // The copy is a new list over the same entries, which are prepared before the
                    // recursive addAgg reads them.
                    subAggFields.addAll(aggField.getSubAggFieldVos());
                    getMetaNameAndNestedFieldName(subAggFields);

                    // Each recursive call handles its entries' own sub-entries the same way, and
                    // its builders are attached under this one.
                    List<AggregationBuilder> subAggBuilders = addAgg(aggField.getSubAggFieldVos().toArray(new AggFieldVo[]{}));
                    if (subAggBuilders != null && !subAggBuilders.isEmpty()) {
                        for(AggregationBuilder subAggBuilder : subAggBuilders){
                            aggBuilder.subAggregation(subAggBuilder);
                        }
                    }

                }

                aggregationBuilders.add(aggBuilder);
            }
        }

        return aggregationBuilders;
    }

    /**
     * TopHits
     *
     * @param aggField
     * @return
     */
    protected AggregationBuilder buildTopHitsAgg(AggFieldVo aggField) {
        // Top hits sorted on the meta-name field in the entry's order, returning up to size hits
        // per bucket. With fetchSource the entry's include and exclude patterns shape the source;
        // otherwise the source is limited to the meta-name field. Order maps by constant name, as
        // in addSort.
        if (aggField.isFetchSource()) {
            return AggregationBuilders.topHits(aggField.getFieldName()).sort(aggField.getFieldMetaName(),
                    SortOrder.valueOf(aggField.getOrder().name())).size(aggField.getSize()).fetchSource(aggField.getIncludeFields(), aggField.getExcludeFields());
        } else {
            return AggregationBuilders.topHits(aggField.getFieldName()).sort(aggField.getFieldMetaName(),
                    SortOrder.valueOf(aggField.getOrder().name())).size(aggField.getSize()).fetchSource(aggField.getFieldMetaName(), null);
        }
    }

    /**
     * 日期聚合
     *
     * @param aggField
     * @return
     */
    protected AggregationBuilder buildDateHistogramAgg(AggFieldVo aggField) {
        //处理日期
        DateHistogramAggregationBuilder dateAgg = AggregationBuilders.dateHistogram(aggField.getDateFiledName());


        // Buckets are computed on the meta-name field with the entry's interval expression, such
        // as 1d, and keys are printed in the entry's format.
        dateAgg.field(aggField.getFieldMetaName());
        dateAgg.dateHistogramInterval(new DateHistogramInterval(aggField.getDateIntervalExpression()));
        dateAgg.format(aggField.getDataFormate());

        /*
          日期聚合设置时区
         */
        String timeZoneStr = this.openSearchVo.getTimeZone();
        // A blank configured zone leaves bucket boundaries in UTC, the Elasticsearch default.
        if (StringUtils.isNotBlank(timeZoneStr)) {
            setTimeZone(dateAgg, timeZoneStr);
        }

        return dateAgg;
    }

    /**
     * 多个聚合嵌套每个聚合
     *
     * @param aggField
     * @return
     */
    protected AggregationBuilder buildMultipleAgg(AggFieldVo aggField) {
        // Outer terms aggregation on the field with an inner terms aggregation on the sub-field,
        // both at the same size; wrapMultipleAggResult reads them back by field name and sub-field
        // name.
        TermsAggregationBuilder teamAgg = AggregationBuilders.terms(
                aggField.getFieldName()).field(
                aggField.getFieldMetaName());
        teamAgg.size(aggField.getSize());
        // Breadth-first collection prunes outer buckets to the top ones before child aggregations
        // are computed for them.
        teamAgg.collectMode(Aggregator.SubAggCollectionMode.BREADTH_FIRST);
        // Sizes below 1000 use the map execution hint; 1000 and above keep the default.
        if (aggField.getSize() < 1000) {
            teamAgg.executionHint("map");
        }

        //必须是子待嵌套子聚合
        TermsAggregationBuilder subTermAgg = AggregationBuilders.terms(
                aggField.getSubFieldName()).field(
                aggField.getSubFieldMetaName());
        subTermAgg.size(aggField.getSize());
        subTermAgg.collectMode(Aggregator.SubAggCollectionMode.BREADTH_FIRST);
        if (aggField.getSize() < 1000) {
            subTermAgg.executionHint("map");
        }

        teamAgg.subAggregation(subTermAgg);
        return teamAgg;
    }

    /**
     * 返回嵌套聚合
     *
     * @param aggField
     * @return
     */
    protected AggregationBuilder buildNestedAgg(AggFieldVo aggField) {
        // Nested aggregation over the nested path, named nestedFieldName_fieldName_subFieldName;
        // wrapNestedAggResult rebuilds the same name to find it.
        NestedAggregationBuilder nestedAgg = AggregationBuilders.nested(aggField.getNestedFieldName() + "_" + aggField.getFieldName() + "_" + aggField.getSubFieldName(), aggField.getNestedFieldName());

        TermsAggregationBuilder subTermAgg = AggregationBuilders.terms(
                aggField.getFieldName()).field(
                aggField.getFieldMetaName());
        subTermAgg.size(aggField.getSize());
        subTermAgg.collectMode(Aggregator.SubAggCollectionMode.BREADTH_FIRST);
        if (aggField.getSize() < 1000) {
            subTermAgg.executionHint("map");
        }

        //必须是子待嵌套子聚合
        TermsAggregationBuilder leafTermAgg = AggregationBuilders.terms(
                aggField.getSubFieldName()).field(
                aggField.getSubFieldMetaName());
        leafTermAgg.size(aggField.getSize());
        leafTermAgg.collectMode(Aggregator.SubAggCollectionMode.BREADTH_FIRST);
        if (aggField.getSize() < 1000) {
            leafTermAgg.executionHint("map");
        }

        subTermAgg.subAggregation(leafTermAgg);

        // The finished tree is nested(path), then terms on the field, then terms on the sub-field,
        // each level at the entry's size.
        nestedAgg.subAggregation(subTermAgg);

        return nestedAgg;
    }


    /**
     * 返回范围聚合
     *
     * @param aggField
     * @return
     */
    protected AggregationBuilder buildRangeAgg(AggFieldVo aggField) {
        // Range aggregation named after the field and computed on its meta name, with one range
        // per RangeVo in array order.
        RangeAggregationBuilder rangAgg = AggregationBuilders.range(aggField
                .getFieldName());
        rangAgg.field(aggField.getFieldMetaName());

        for (int i = 0; i < aggField.getRangs().length; i++) {
            RangeVo range = aggField.getRangs()[i];
            // Each range includes from and excludes to, so with 0-10 and 10-20 the value 10 lands
            // in the second.
            rangAgg.addRange(range.getFromValue(), range.getToValue());
        }

        return rangAgg;
    }

    /**
     * 返回词组聚合
     *
     * @param aggField
     * @return
     */
    protected AggregationBuilder buildTermsAgg(AggFieldVo aggField) {
        // Single-level terms aggregation named after the field and computed on its meta name, with
        // the same size, collect mode and hint rules as buildMultipleAgg.
        TermsAggregationBuilder teamAgg = AggregationBuilders.terms(
                aggField.getFieldName()).field(
                aggField.getFieldMetaName());
        teamAgg.size(aggField.getSize());
        teamAgg.collectMode(Aggregator.SubAggCollectionMode.BREADTH_FIRST);
        if (aggField.getSize() < 1000) {
            teamAgg.executionHint("map");
        }
        return teamAgg;
    }

    /**
     * 添加排序参数
     *
     * @param sortFields
     * @param builder
     */
    protected void addSort(final List<SortFieldVo> sortFields, final SearchSourceBuilder builder) {
        // Appends sorts in list order, so earlier entries take precedence and later ones break
        // ties. Entries marked not found are skipped.
        for (SortFieldVo sortFiled : sortFields) {

            if (sortFiled.isNotFoundField()) {
                continue;
            }

            if (sortFiled.isGeoDistanceSort()) {
                // Geo sorts order hits by planar distance from the entry's latitude and longitude
                // in its unit; unit and order map by constant name.
                DistanceUnit distanceUnit = DistanceUnit.valueOf(sortFiled.getDistanceUnit().name());

                GeoDistanceSortBuilder geoDistanceSortBuilder = SortBuilders.geoDistanceSort(sortFiled.getFieldMetaName(), sortFiled.getLat(), sortFiled.getLon())
                        .unit(distanceUnit)
                        .order(SortOrder.valueOf(sortFiled.getOrder().name()))
                        .geoDistance(GeoDistance.PLANE);

                builder.sort(geoDistanceSortBuilder);
            } else {
                // With a meta name the sort uses it, plus the nested path for nested fields;
                // without one it falls back to the raw field name.
                if (sortFiled.getFieldMetaName() != null) {
                    FieldSortBuilder fieldSortBuilder = SortBuilders.fieldSort(sortFiled.getFieldMetaName())
                            .order(SortOrder.valueOf(sortFiled.getOrder().name()));

                    // The nested path makes the sort value come from the nested objects under that
                    // path.
                    if (sortFiled.isNestedType()) {
                        NestedSortBuilder nestedSort = new NestedSortBuilder(sortFiled.getNestedFieldName());
                        fieldSortBuilder.setNestedSort(nestedSort);
                    }

                    builder.sort(fieldSortBuilder);
                } else {
                    builder.sort(sortFiled.getFieldName(), SortOrder.valueOf(sortFiled.getOrder().name()));
                }
            }
        }
    }

    /**
     * 构建查询信息
     *
     * @param boolQueryBuilder
     * @param queryFields
     */
    protected void addQuery(BoolQueryBuilder boolQueryBuilder, List<QueryFieldVo> queryFields) {

        // Turns each query entry into match clauses on the top-level bool. An entry with several
        // fields matches when any of its fields matches, through an inner should bool; AND entries
        // become must clauses, all others should clauses.
        for (QueryFieldVo queryField : queryFields) {

            // An entry needs at least one field; an empty array reaches index 0 below and throws
            // ArrayIndexOutOfBoundsException.
            if (queryField.getQueryFields().length > 1) {
                BoolQueryBuilder subBoolQueryBuilder = QueryBuilders.boolQuery();

                for (String queryFieldName : queryField.getQueryFields()) {
                    MatchQueryBuilder matchQuery = genMatchQuery(queryFieldName, queryField.getKeyWord(), queryField.getBoost(), queryField.isEscape());
                    matchQuery.cutoffFrequency(1);
                    // Operator AND requires every analysed term of the keyword in the field: brown
                    // fox matches only text that holds both terms.
                    matchQuery.operator(Operator.AND);
                    matchQuery.fuzzyTranspositions(false);
                    subBoolQueryBuilder.should(matchQuery);
                }

                if (queryField.getLogicalSymbol().equals(LogicalSymbol.AND)) {
                    //AND OR
                    boolQueryBuilder.must(subBoolQueryBuilder);
                } else {
                    boolQueryBuilder.should(subBoolQueryBuilder);
                }

            } else {
                MatchQueryBuilder matchQuery = genMatchQuery(queryField.getQueryFields()[0], queryField.getKeyWord(), queryField.getBoost(), queryField.isEscape());
                matchQuery.cutoffFrequency(1);
                matchQuery.operator(Operator.AND);
                matchQuery.fuzzyTranspositions(false);

                if (queryField.getLogicalSymbol().equals(LogicalSymbol.AND)) {
                    //AND OR
                    boolQueryBuilder.must(matchQuery);
                } else {
                    boolQueryBuilder.should(matchQuery);
                }
            }
        }
    }

    /**
     * @param queryFieldName
     * @param keyWord
     * @param boots
     * @param escape
     * @return
     */
    protected MatchQueryBuilder genMatchQuery(String queryFieldName, String keyWord, float boots, boolean escape) {
        // Escaping backslash-escapes Lucene query-syntax characters in the keyword, so a+b becomes
        // a\+b; the boost multiplies this clause's score.
        if (escape) {
            return QueryBuilders.matchQuery(queryFieldName, QueryParser.escape(keyWord))
                    .boost(boots);
        } else {
            return QueryBuilders.matchQuery(queryFieldName, keyWord)
                    .boost(boots);
        }
    }

    /**
     * 构建过滤条件信息
     *
     * @param filterFields
     * @return
     */
    protected List<QueryBuilder> buildQFilters(FilterFieldVo[] filterFields) {

        // Builds one clause per filter entry, grouping nested-field conditions on the same path
        // into one nested query. Entries marked not found are skipped unless COMPOUND; a COMPOUND
        // entry builds no clause itself and contributes only through its sub-filters.
        List<QueryBuilder> filters = new ArrayList<>(filterFields.length);

        // Per-call map from nested path to the nested query currently in filters, so merging
        // happens only among entries of the same array.
        Map<String, QueryBuilder> nestedQueries = new HashMap<>();

        for (FilterFieldVo filterField : filterFields) {


            if (filterField.isNotFoundField() && !filterField.getFilterType().equals(FilterFieldVo.FilterType.COMPOUND)) {
                continue;
            }


            QueryBuilder queryBuilder = null;

            switch (filterField.getFilterType()) {
                case EXISTS: {
                    QueryBuilder subQuery = QueryBuilders.existsQuery(filterField.getFieldMetaName());

                    queryBuilder = addFilterQuery(filters, nestedQueries, filterField, subQuery);
                    break;
                }
                case TERM: {
                    // TERM matches the exact value and TERMS any of the listed values, both
                    // without analysis.
                    QueryBuilder subQuery = QueryBuilders.termQuery(filterField.getFieldMetaName(), filterField.getEqualValue());

                    queryBuilder = addFilterQuery(filters, nestedQueries, filterField, subQuery);
                    break;
                }
                case TERMS: {
                    QueryBuilder subQuery = QueryBuilders.termsQuery(filterField.getFieldMetaName(), filterField.getInValues());

                    queryBuilder = addFilterQuery(filters, nestedQueries, filterField, subQuery);
                    break;
                }
                case RANGE: {

                    RangeQueryBuilder rq = QueryBuilders.rangeQuery(filterField.getFieldMetaName());

                    // An empty from or to leaves that side open: only fromValue 10 gives values at
                    // or above 10. Both bounds are inclusive by default.
                    if (StringUtils.isNotEmpty(filterField.getFromValue())) {
                        rq.from(filterField.getFromValue());
                    }
                    if (StringUtils.isNotEmpty(filterField.getToValue())) {
                        rq.to(filterField.getToValue());
                    }

                    /*
                       ES DATE TYPE, 指定时区
                     */
                    String filedType = getFieldType(filterField.getFieldName());
                    String timeZoneStr = this.openSearchVo.getTimeZone();
                    // The time zone is applied only to date fields, whose type is looked up by the
                    // plain field name, and only when a zone is configured.
                    if (StringUtils.isNotBlank(timeZoneStr) && (filedType != null && filedType.equalsIgnoreCase("date"))) {
                        rq.timeZone(timeZoneStr);
                    }

                    queryBuilder = addFilterQuery(filters, nestedQueries, filterField, rq);
                    break;
                }
                case REGEXP: {
                    // Regexp, wildcard and prefix conditions all use equalValue as given, matched
                    // against indexed terms without analysis.
                    QueryBuilder subQuery = QueryBuilders.regexpQuery(filterField.getFieldMetaName(), filterField.getEqualValue());
                    queryBuilder = addFilterQuery(filters, nestedQueries, filterField, subQuery);
                    break;
                }
                case WILDCARD: {
                    QueryBuilder subQuery = QueryBuilders.wildcardQuery(filterField.getFieldMetaName(), filterField.getEqualValue());
                    queryBuilder = addFilterQuery(filters, nestedQueries, filterField, subQuery);
                    break;
                }
                case PREFIX: {
                    QueryBuilder subQuery = QueryBuilders.prefixQuery(filterField.getFieldMetaName(), filterField.getEqualValue());
                    queryBuilder = addFilterQuery(filters, nestedQueries, filterField, subQuery);
                    break;
                }
                default: {
                }
            }
            // queryBuilder stays null for COMPOUND and unmatched types, which then add only their
            // sub-filters.
            if (queryBuilder != null) {
                filters.add(queryBuilder);
            }

            // Sub-filters add one more bool clause after the entry's own clause; if the present
            // sub lists are all empty, that clause is an empty bool, which matches every document.
            if (filterField.getSubFilterFields() != null || filterField.getSubOrFilterFields() != null) {
                QueryBuilder subFilterQueryBuilder = buildSubFilters(filterField);
                filters.add(subFilterQueryBuilder);
            }
        }




        return filters;
    }


    /**
     * Returns the clause for one condition. Plain fields return it unchanged. For a nested field,
     * the first condition on a path is wrapped in a nested query; later ones remove the earlier
     * nested query from filters and combine both under must, so all conditions must hold on the
     * same nested object. Nested scores are ignored.
     */
    private QueryBuilder addFilterQuery(List<QueryBuilder> filters, Map<String, QueryBuilder> nestedQueries, FilterFieldVo filterField, QueryBuilder subQuery) {
        QueryBuilder queryBuilder;
        if (filterField.isNestedType()) {
            if (nestedQueries.containsKey(filterField.getNestedFieldName())) {

                QueryBuilder queryBuilder_ = nestedQueries.get(filterField.getNestedFieldName());
                // Removing the old clause before the new one is returned keeps a single nested
                // clause per path: items.color=red then items.size=L yield nested(items, bool with
                // must size and must color).
                filters.remove(queryBuilder_);

                queryBuilder_ = ((NestedQueryBuilder) queryBuilder_).query();
                // The first merge meets a plain condition and builds a new bool; later merges find
                // that bool and add to it in place.
                if (queryBuilder_.getClass().equals(BoolQueryBuilder.class)) {
                    ((BoolQueryBuilder) queryBuilder_).must(subQuery);
                } else {
                    BoolQueryBuilder boolFilter = QueryBuilders.boolQuery();
                    boolFilter.must(subQuery);
                    boolFilter.must(queryBuilder_);
                    queryBuilder_ = boolFilter;
                }

                queryBuilder = QueryBuilders.nestedQuery(filterField.getNestedFieldName(), queryBuilder_, ScoreMode.None);
            } else {
                queryBuilder = QueryBuilders.nestedQuery(filterField.getNestedFieldName(), subQuery, ScoreMode.None);
            }

            // The map points at the newest nested query, which the caller adds to filters.
            nestedQueries.put(filterField.getNestedFieldName(), queryBuilder);
        } else {
            queryBuilder = subQuery;
        }
        return queryBuilder;
    }


    /**
     * 构建查询信息
     *
     * @param filterField
     * @return
     */
    protected QueryBuilder buildSubFilters(FilterFieldVo filterField) {

        // Builds a bool for one entry's sub conditions: sub-filter clauses are ANDed as filters,
        // and sub-OR clauses sit in an inner should bool added as one filter, so at least one of
        // them must hold.
        List<QueryBuilder> subFilters = null;
        List<QueryBuilder> subOrFilters = null;

        if (filterField.getSubFilterFields() != null && !filterField.getSubFilterFields().isEmpty()) {
            // Each sub list is prepared and built through buildQFilters, so sub-filters can nest
            // further and group their own nested paths.
            getMetaNameAndNestedFieldName(filterField.getSubFilterFields());
            subFilters = buildQFilters(Objects.requireNonNull(filterField.getSubFilterFieldAsArray()));
        }

        if (filterField.getSubOrFilterFields() != null && !filterField.getSubOrFilterFields().isEmpty()) {
            getMetaNameAndNestedFieldName(filterField.getSubOrFilterFields());
            subOrFilters = buildQFilters(Objects.requireNonNull(filterField.getSubOrFilterFieldAsArray()));
        }



        BoolQueryBuilder boolFilter = QueryBuilders.boolQuery();
        if (subFilters != null) {
            subFilters.forEach(boolFilter::filter);
        }
        if (subOrFilters != null) {
            BoolQueryBuilder subBoolFilter = QueryBuilders.boolQuery();
            subOrFilters.forEach(subBoolFilter::should);
            boolFilter.filter(subBoolFilter);
        }

        return boolFilter;
    }


    /**
     * Returns the mapping source map of an index or alias. The name is resolved to the first
     * concrete index it names; typeName only appears in the error message.
     */
    protected Map<String, Object> getIndexMapping(String indexName, String typeName) {

        GetMappingsResponse response;
        String actualIndexName = indexName;
        // getIndexNames throws IndexNotExistsException when the cluster answers 404, so a missing
        // index fails here before the mapping request.
        String[] indices = getIndexNames(indexName);
        if (null != indices && indices.length > 0) {
            actualIndexName = indices[0];
        }
        try {
            GetMappingsRequest request = new GetMappingsRequest().indices(actualIndexName);
            response = client.indices().getMapping(request, RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new RuntimeException("prepareIndexMapping",e);
        }
        try {
            // Any failure reading the entry, a missing key included, becomes a
            // BusinessRuntimeException whose message names the index and type.
            return response.mappings().get(actualIndexName).getSourceAsMap();
        } catch (Exception e) {
            String message = String.format("Get Mappings Properties Failure,indexName=%s,typeName=%s", indexName, typeName);
            logger.error(message, e);
            throw new BusinessRuntimeException(message);
        }
    }

    /**
     * Resolves a name or alias to its concrete index names. A 404 status becomes
     * IndexNotExistsException; other status errors are rethrown unchanged and IOException is
     * wrapped unchecked.
     */
    private String[] getIndexNames(final String aliases){

        final GetIndexRequest request = new GetIndexRequest(aliases);
        try {
            return client.indices().get(request, RequestOptions.DEFAULT).getIndices();
        } catch (IOException e) {
            throw new RuntimeException("getIndexNames",e);
        } catch (ElasticsearchStatusException e) {
            if (e.status() == RestStatus.NOT_FOUND) {
                throw new IndexNotExistsException(aliases);
            }
            throw e;
        }
    }

    /**
     * Closes the client's connections; request methods fail afterwards unless init runs again to
     * create a new client.
     */
    @Override
    public void closeSearchClient() {
        try {
            client.close();
        } catch (IOException e) {
            throw new RuntimeException("closeSearchClient",e);
        }
    }

    /**
     * Runs a suggestion-only search: one completion, phrase or term suggestion on the field,
     * without document sources, returning the suggested texts. Index, field and keyword must all
     * be non-blank.
     */
    @Override
    public List<SuggestResultVo> searchSuggest(final SearchSuggestVo vo) {
        if (StringUtils.isBlank(vo.getIndexName()) || StringUtils.isBlank(vo.getFieldName()) || StringUtils.isBlank(vo.getKeyWord())) {
            String message = String.format("ES searchSuggest \u641c\u7d22\u6570\u636e\u4f20\u5165\u53c2\u6570\u4e0d\u5408\u6cd5\uff1aindexName=%s,typeName=%s,fieldName=%s,keyWord=%s", vo.getIndexName(), vo.getTypeName(), vo.getFieldName(), vo.getKeyWord());
            logger.error(message);
            throw new BusinessRuntimeException(message);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("ES searchSuggest \u641c\u7d22\u6570\u636e\u4f20\u5165\u53c2\u6570\uff1aindexName={},typeName={},fieldName={},keyWord={}",
                    vo.getIndexName(), vo.getTypeName(), vo.getFieldName(), vo.getKeyWord());
        }

        /*
         * Request  SuggestionBuilder ElasticSearch当前请求
         */
        SuggestionBuilder suggestion = null;

        switch (vo.getSuggestType()) {
            case COMPLETION:
                suggestion = SuggestBuilders.completionSuggestion(vo
                        .getFieldName()).prefix(vo.getKeyWord()).size(vo.getPageSize());
                break;
            case PHRASE:
                suggestion = SuggestBuilders.phraseSuggestion(vo
                        .getFieldName()).text(vo.getKeyWord()).size(vo.getPageSize());
                break;
            case TERM:
                suggestion = SuggestBuilders.termSuggestion(vo.getFieldName())
                        .text(vo.getKeyWord()).size(vo.getPageSize());
                break;
            default:
        }

        SuggestBuilder suggestBuilder = new SuggestBuilder();
        // The suggestion is registered under the field name, the same key used below to read it
        // back from the response.
        suggestBuilder.addSuggestion(vo.getFieldName(), suggestion);

        // fetchSource(false) skips document sources; only the suggest section of the response is
        // read.
        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder()
                .suggest(suggestBuilder).fetchSource(false);

        SearchRequest request = new SearchRequest(vo.getIndexName()).source(sourceBuilder);

        /*
            设置 routing
         */
        if (null != vo.getRouting()) {
            request.routing(vo.getRouting());
        }

        // 开始查询查询
        SearchResponse searchResponse;
        try {
            searchResponse = client.search(request, RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new RuntimeException("searchSuggest",e);
        }
        Suggest suggest = searchResponse.getSuggest();

        // Each entry corresponds to a part of the input text and holds the options suggested for
        // that part.
        List<? extends Suggest.Suggestion.Entry<? extends Suggest.Suggestion.Entry.Option>> list
                = ((Suggest.Suggestion)suggest.getSuggestion(
                vo.getFieldName())).getEntries();

        if (list == null) {
            return null;
        }

        return wrapSuggestionResult(list);
    }

    /**
     * 封装补全结果
     *
     * @param list
     * @return
     */
    protected List<SuggestResultVo> wrapSuggestionResult(List<? extends Suggest.Suggestion.Entry<? extends Suggest.Suggestion.Entry.Option>> list) {
        // Flattens entries in order into one SuggestResultVo per option holding its text: two
        // entries with three options each yield six results.
        List<SuggestResultVo> suggestResults = new ArrayList<SuggestResultVo>(list.size());


        for (Suggest.Suggestion.Entry<? extends Suggest.Suggestion.Entry.Option>  e : list) {
            for (Suggest.Suggestion.Entry.Option option : e) {
                SuggestResultVo vo = new SuggestResultVo();
                vo.setKeyword(option.getText().string());
                suggestResults.add(vo);
            }
        }
        return suggestResults;
    }

    /**
     * Total hit count read from the hits' totalHits field.
     */
    public long getTotalSize(SearchHits hits) {
        return  hits.totalHits;
    }


    /**
     * Builds a Joda zone from the configured id and sets it on the date histogram, whose bucket
     * boundaries and keys then follow that zone.
     */
    public void setTimeZone(DateHistogramAggregationBuilder dateAgg, String timeZoneStr) {
        DateTimeZone timeZone = new DateTimeZoneBuilder()
                .toDateTimeZone(timeZoneStr, true);
        dateAgg.timeZone(timeZone);
    }


}
