package com.sysavio.watchpoint.pmm.title.ingest;

/**
 * How a content file matched the assets of the titles: not at all, to exactly one asset, or to
 * several.
 */
public enum IngestMappingType {
    NO_MATCH,
    UNIQUE_MATCH,
    DUPLICATE_MATCHES
}
