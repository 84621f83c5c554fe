/*
 * Pulls an insights predicate out of a top-level search expression, runs it as a paged video
 * search through the indexer client, and turns the matches into an id filter on the rest of the
 * expression. processAVIFilter calls extractAVIFilter, which removes insights predicates from the
 * list in place and rejects nested or repeated ones, and getReqParam maps the single predicate's
 * operator and negation to query strings. The match lists for each numeric external id are
 * returned with the rewritten expression. The helper is a lazily built singleton whose partition
 * comes from a system id file read during construction.
 */
package com.ericsson.cms.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.mirovio.neptune.azurevideoindexer.client.AzureVideoIndexerClient;
import com.mirovio.neptune.azurevideoindexer.model.req.SearchVideosReqParam;
import com.mirovio.neptune.azurevideoindexer.model.resp.VideoSearchMatch;
import com.mirovio.neptune.azurevideoindexer.model.resp.VideoSearchResult;
import com.mirovio.neptune.azurevideoindexer.model.resp.VideoSearchResultItem;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.common.collect.Tuple;

public class AVISearchHelper {

    private final AzureVideoIndexerClient aviClient;
    /**
     * Partition sent with every search request; line breaks read from the file are stripped.
     */
    private final String partition;

    /**
     * Looked up on first use by getSettings and kept afterwards.
     */
    private ISettingsService settingsService;

    /**
     * A read failure is rethrown unchecked, so initializing the holder, and with it getInstance,
     * fails.
     */
    private AVISearchHelper() {
        this.aviClient = AzureVideoIndexerClient.getInstance();
        try {
            File file = new File("/opt/sysavio/cms/conf/neptune/.CmsSystemId");
            partition = FileUtils.readFileToString(file, StandardCharsets.UTF_8).replaceAll("\\n|\\r", "");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static AVISearchHelper getInstance() {
        return AVISearchHelperInstanceHolder.INSTANCE;
    }

    /**
     * The instance is built only when getInstance first touches this holder class.
     */
    private static final class AVISearchHelperInstanceHolder {
        static final AVISearchHelper INSTANCE = new AVISearchHelper();
    }

    private ISettingsService getSettings() {
        if (settingsService == null) {
            settingsService = (ISettingsService) InjectionUtil.injectInstance("cms/SettingsService/local", ISettingsService.class);
        }

        return settingsService;
    }

    /**
     * True only when the enable property of the indexer settings parses as true ignoring case; a
     * missing value gives false.
     */
    public boolean isAVIEnable() {
        return Boolean.parseBoolean((String) getSettings().getProperties("com.mirovio.cms.azurevideoindexer").get("enable"));
    }

    /**
     * The second tuple value is null when the filter has no insights predicate, otherwise the
     * matches keyed by title id. With no matches, an AND expression is replaced by null, while an
     * expression under any other operator is returned as is with an empty map.
     */
    public Tuple<ExpNode, Map<Long, List<AVIMatchItem>>> processAVIFilter(final ExpNode filter) {
        Tuple<ExpNode, SearchVideosReqParam> extractResults = extractAVIFilter(filter);

        SearchVideosReqParam param = extractResults.v2();
        // An insights filter is rejected while indexing is disabled, before any search is sent.
        if (param != null && !isAVIEnable()) {
            throw new IllegalArgumentException("Could not search with insights filter since AVI disabled");
        }

        if (param != null) {
            // param is non-null only when extractAVIFilter received an ExpList, so this cast
            // holds.
            ExpList expNode = (ExpList) extractResults.v1();
            VideoSearchResult result = this.aviClient.searchVideos(param);

            if (result.getResults() == null || result.getResults().isEmpty()) {
                return new Tuple<>("AND".equals(expNode.getOperator()) ? null : expNode, Collections.emptyMap());
            }

            Map<Long, List<AVIMatchItem>> matchItemMap = new HashMap<>(result.getResults().size());

            for (VideoSearchResultItem item : result.getResults()) {
                if (!StringUtils.isNumeric(item.getExternalId())) {
                    // skip videos without a numeric external id
                    continue;
                }

                matchItemMap.put(Long.valueOf(item.getExternalId()), convert(item.getSearchMatches()));
            }

            // Follows further pages until the service reports done or the next skip reaches 65000.
            // If each page advances skip by the page size of 200, that gives at most 325 requests
            // in all.
            while (!result.getNextPage().isDone() && result.getNextPage().getSkip() < 65000) {
                param.setSkip(result.getNextPage().getSkip());
                result = this.aviClient.searchVideos(param);

                for (VideoSearchResultItem item : result.getResults()) {
                    if (!StringUtils.isNumeric(item.getExternalId())) {
                        continue;
                    }
                    // A later result for the same id replaces the earlier match list.
                    matchItemMap.put(Long.valueOf(item.getExternalId()), convert(item.getSearchMatches()));
                }
            }

            if (matchItemMap.isEmpty()) {
                return new Tuple<>("AND".equals(expNode.getOperator()) ? null : expNode, Collections.emptyMap());
            }
            // Appends an id IN predicate on PMM_TITLE under the expression's existing operator,
            // e.g. matches for ids 12 and 40 add the values "12" and "40".
            List<String> titleIds = matchItemMap.keySet().stream().map(Object::toString).collect(Collectors.toList());
            ExpValue newValue = new ExpValue(new PredicateRightValue("id", "PMM_TITLE", FieldType.PMM_TITLE, titleIds, LogicalOperator.IN, "string", false));
            expNode.getNodes().add(newValue);
            return new Tuple<>(expNode, matchItemMap);
        }
        return new Tuple<>(extractResults.v1(), null);
    }

    /**
     * A non-list filter passes through with no request. Insights predicates are removed from the
     * list through the iterator, so the caller's expression itself changes.
     */
    private Tuple<ExpNode, SearchVideosReqParam> extractAVIFilter(final ExpNode filter) {
        if (!(filter instanceof ExpList)) {
            return new Tuple<>(filter, null);
        }

        List<PredicateRightValue> aviPredicates = new ArrayList<>();
        ExpList expList = (ExpList) filter;
        Iterator<ExpNode> it = expList.getNodes().iterator();

        while(it.hasNext()) {
            ExpNode node = it.next();
            // A group holding an insights predicate at any depth is rejected.
            if (node instanceof ExpList && haveAVIFilter(node)) {
                throw new IllegalArgumentException("Insight filter is not supported within a group.");
            }

            if (node instanceof ExpValue && isAVIFilter((ExpValue) node)) {
                Predicate predicate = ((ExpValue) node).getPredicate();

                if (!(predicate instanceof PredicateRightValue)) {
                    throw new IllegalArgumentException("Insight filter value is invalid.");
                }

                aviPredicates.add((PredicateRightValue) predicate);
                it.remove();
            }
        }

        // Checked after the loop, so the predicates are already gone from the list when this
        // throws.
        if (aviPredicates.size() > 1) {
            throw new IllegalArgumentException("Only one insight filter can be specified.");
        }

        return new Tuple<>(filter, getReqParam(aviPredicates));
    }

    /**
     * Recurses through groups; each leaf is cast to ExpValue, so any other leaf type throws
     * ClassCastException.
     */
    private boolean haveAVIFilter(final ExpNode filter) {
        if (filter instanceof ExpList) {
            List<ExpNode> nodes = ((ExpList)filter).getNodes();
            for (ExpNode node : nodes) {
                if (haveAVIFilter(node)) {
                    return true;
                }
            }
            return false;
        }

        return isAVIFilter((ExpValue) filter);
    }

    private boolean isAVIFilter(final ExpValue value) {
        return value.getPredicate().getFieldTypeLhs() == FieldType.INSIGHTS;
    }

    /**
     * Builds a request of 200 results per page, scoped to this instance's partition, from the
     * first and only predicate.
     */
    private SearchVideosReqParam getReqParam(final List<PredicateRightValue> predicates) {
        if (predicates.isEmpty()) {
            return null;
        }

        SearchVideosReqParam param = new SearchVideosReqParam();
        param.setPartition(Collections.singletonList(partition));
        param.setPageSize(200);
        PredicateRightValue predicate = predicates.get(0);

        boolean not = predicate.getNot();
        // The left field minus /Insights/ is a comma list of text scopes, e.g.
        // /Insights/faces,labels gives [faces, labels]; a scope of all or All leaves the scope
        // unset.
        String fieldLeft = predicate.getFieldLeft().replace("/Insights/", "");
        final List<String> scopes = Arrays.asList(fieldLeft.split(","));
        if (!scopes.isEmpty() && !scopes.contains("all") && !scopes.contains("All")) {
            param.setTextScope(scopes);
        }

        List<String> query = null;
        // IN joins the values with | into one query, e.g. [cat, dog] gives cat|dog, and when
        // negated sends each as its own term, -cat and -dog. CONTAINS uses the first value and
        // EQUAL wraps it in double quotes; negation prefixes a minus, e.g. negated EQUAL news
        // gives -"news".
        switch (predicate.getOperator()) {
            case IN:
                if (not) {
                    query = predicate.getValue().stream().map(s -> "-" + s).collect(Collectors.toList());
                } else {
                    query = Collections.singletonList(String.join("|", predicate.getValue()));
                }
                break;
            case CONTAINS:
                if (not) {
                    query = Collections.singletonList("-" + predicate.getValue().get(0));
                } else {
                    query = Collections.singletonList(predicate.getValue().get(0));
                }
                break;
            case EQUAL:
                if (not) {
                    query = Collections.singletonList("-\"" + predicate.getValue().get(0) + "\"");
                } else {
                    query = Collections.singletonList("\"" + predicate.getValue().get(0) + "\"");
                }
                break;
            default:
                break;
        }

        if (query != null) {
            param.setQuery(query);
            return param;
        }

        // Any other operator is rejected.
        throw new IllegalArgumentException("Insight filter operator is not supported.");
    }

    /**
     * Maps each match to an AVIMatchItem from its start time, type, text and exact text; null or
     * empty input gives a new empty mutable list.
     */
    private List<AVIMatchItem> convert(Collection<VideoSearchMatch> matches) {
        if (matches == null || matches.isEmpty()) {
            return new ArrayList<>(0);
        }

        return matches.stream().map(i -> new AVIMatchItem(i.getStartTime(), i.getType(), i.getText(), i.getExactText())).collect(Collectors.toList());
    }
}
