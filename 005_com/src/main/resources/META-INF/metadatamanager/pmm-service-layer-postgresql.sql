-- Tables of the service layer mapped beside this file (Partner.hbm.xml, TitleData.hbm.xml,
-- Title.hbm.xml, TitleQueries.hbm.xml, Schedule.hbm.xml) and read by its SQL.
-- Run once: psql -h localhost -U cms -d cms -f pmm-service-layer-postgresql.sql
-- the program's tables are in schema wfs (its connections set search_path to wfs)
CREATE SCHEMA IF NOT EXISTS wfs;
SET search_path TO wfs;
CREATE TABLE IF NOT EXISTS pmm_partnertype (id_ INTEGER PRIMARY KEY, name VARCHAR(32) NOT NULL UNIQUE);
INSERT INTO pmm_partnertype (id_, name) VALUES (1, 'SELF'), (2, 'SOURCE'), (3, 'DISTRIBUTION')
    ON CONFLICT (id_) DO NOTHING;
CREATE TABLE IF NOT EXISTS pmm_partner_contact (id_ BIGSERIAL PRIMARY KEY, firstname VARCHAR(255),
    lastname VARCHAR(255), email VARCHAR(255));
CREATE TABLE IF NOT EXISTS pmm_partner (
    id_              BIGSERIAL PRIMARY KEY,
    name             VARCHAR(255) NOT NULL,
    partnertype      INTEGER NOT NULL REFERENCES pmm_partnertype (id_),
    providerid       VARCHAR(255),
    lookupkey        VARCHAR(255),
    notes            VARCHAR(4000),
    affiliation_code VARCHAR(255),
    isactive         SMALLINT NOT NULL DEFAULT 1,
    istenant         SMALLINT DEFAULT 0,
    isemailnotify    SMALLINT,
    issuccessnotify  SMALLINT,
    contextid        BIGINT,
    contact_id       BIGINT REFERENCES pmm_partner_contact (id_),
    thumbnail        BYTEA
);
-- container properties are kept under the context id of their partner or service
CREATE TABLE IF NOT EXISTS pmm_container_property (id_ BIGSERIAL PRIMARY KEY,
    contextid BIGINT, name VARCHAR(255), value VARCHAR(4000));
ALTER TABLE pmm_container_property ADD COLUMN IF NOT EXISTS contextid BIGINT;
CREATE TABLE IF NOT EXISTS pmm_pitch_frequency (id_ BIGSERIAL PRIMARY KEY,
    partner_id BIGINT UNIQUE REFERENCES pmm_partner (id_), pitchday INTEGER, weeksbetweenpitch INTEGER);
CREATE TABLE IF NOT EXISTS pmm_partner_users (id_ BIGSERIAL PRIMARY KEY,
    partner_id BIGINT NOT NULL REFERENCES pmm_partner (id_), username VARCHAR(255) NOT NULL, inherited_flag SMALLINT);
-- TitleData.hbm.xml
CREATE TABLE IF NOT EXISTS pmm_properties (id_ BIGSERIAL PRIMARY KEY, titleid BIGINT NOT NULL, name VARCHAR(255) NOT NULL,
    value VARCHAR(4000), contextid BIGINT, assetlistid BIGINT);
CREATE TABLE IF NOT EXISTS pmm_progress_item (id_ BIGSERIAL PRIMARY KEY, name VARCHAR(255), value VARCHAR(4000),
    titleid BIGINT, assetversion VARCHAR(255), sourcecomponentname VARCHAR(255), sourceentityname VARCHAR(255),
    sourceid VARCHAR(255), assetlistid BIGINT, issuccess SMALLINT, isactive SMALLINT, timestamp_ TIMESTAMP);
CREATE TABLE IF NOT EXISTS pmm_title_resource (id_ BIGSERIAL PRIMARY KEY, titleid BIGINT NOT NULL,
    resourcepath VARCHAR(2048) NOT NULL, createdate TIMESTAMP);
CREATE TABLE IF NOT EXISTS pmm_title_asset_property (id_ BIGSERIAL PRIMARY KEY, titleid BIGINT NOT NULL,
    assetid BIGINT, assettype VARCHAR(255), name VARCHAR(255) NOT NULL, value VARCHAR(4000), updatedate TIMESTAMP);
-- a title referenced by an offer title; a pair is stored once (TitleAssociationDao inserts with on conflict do nothing)
CREATE TABLE IF NOT EXISTS pmm_title_association (id BIGSERIAL PRIMARY KEY, title_id BIGINT NOT NULL,
    offer_id BIGINT NOT NULL, UNIQUE (title_id, offer_id));
-- Title.hbm.xml, TitleQueries.hbm.xml and the title SQL of the service layer. A title's status is
-- stored as the ordinal of TitleStatus (5: deleted); the title search shows its description. The
-- title and content class ids are NUMERIC: the service layer's SQL reads them as BigDecimal.
CREATE TABLE IF NOT EXISTS pmm_titlestatus (id_ INTEGER PRIMARY KEY, description VARCHAR(64) NOT NULL);
INSERT INTO pmm_titlestatus (id_, description) VALUES (0, 'NEW'), (1, 'READY'), (2, 'APPROVED'), (3, 'RETIRED'),
    (4, 'DRAFT'), (5, 'DELETED'), (6, 'COMMITTED'), (7, 'PLANNED') ON CONFLICT (id_) DO NOTHING;
CREATE SEQUENCE IF NOT EXISTS pmm_title_id__seq;
CREATE TABLE IF NOT EXISTS pmm_title (
    id_                 NUMERIC(19) PRIMARY KEY DEFAULT nextval('pmm_title_id__seq'),
    content_class_id    NUMERIC(19),
    partner_id          BIGINT REFERENCES pmm_partner (id_),
    titlestatusid       INTEGER NOT NULL REFERENCES pmm_titlestatus (id_),
    processing_status   VARCHAR(64),
    distribution_status VARCHAR(64),
    distribution_date   TIMESTAMP,
    externallocation    VARCHAR(1024),
    mdmdocid            BIGINT,
    originaltitle_id    NUMERIC(19) REFERENCES pmm_title (id_),
    originalversion     VARCHAR(255),
    last_modified_time  TIMESTAMP,
    retirement_date     TIMESTAMP,
    createdate          TIMESTAMP
);
-- Schedule.hbm.xml: schedules are title lists; their ids are NUMERIC, as the schedule SQL reads them.
CREATE SEQUENCE IF NOT EXISTS pmm_titlelist_id__seq;
CREATE TABLE IF NOT EXISTS pmm_titlelist (
    id_               NUMERIC(19) PRIMARY KEY DEFAULT nextval('pmm_titlelist_id__seq'),
    titlelisttypeid   INTEGER NOT NULL,
    pitchdate         TIMESTAMP,
    contextid         BIGINT,
    providerid        BIGINT,
    sourcepartnerid   BIGINT,
    titleliststatusid INTEGER,
    isactive          SMALLINT NOT NULL DEFAULT 1
);
CREATE TABLE IF NOT EXISTS pmm_title_titlelistxref (
    titlelistid NUMERIC(19) NOT NULL REFERENCES pmm_titlelist (id_),
    titleid     NUMERIC(19) NOT NULL REFERENCES pmm_title (id_)
);
-- An asset list's assets in list order (order_): a title's asset by its assetId in the title's document,
-- read by the asset info provider (PgAssetInfoProvider).
CREATE TABLE IF NOT EXISTS cms_assetlist_asset_map (id BIGSERIAL PRIMARY KEY, assetlist_id NUMERIC(19) NOT NULL,
    title_id NUMERIC(19) NOT NULL, asset_id BIGINT NOT NULL, order_ INTEGER);
-- The sites component's distribution site titles, read by the service layer's SQL (the aggregate
-- distribution status of a master title, the title search's site join, the site title statuses): status
-- is a DistributionStatus ordinal.
CREATE TABLE IF NOT EXISTS sites_distsitetitle (titleid BIGINT NOT NULL, siteid BIGINT NOT NULL, status INTEGER,
    status_updated_time TIMESTAMP, status_detail INTEGER, failure_reason VARCHAR(4000));
-- Its tracking site titles, read with them for a site title's statuses (GetSiteTitleStatusesWork): status is a
-- TrackingStatus ordinal.
CREATE TABLE IF NOT EXISTS sites_tracksitetitle (titleid BIGINT NOT NULL, siteid BIGINT NOT NULL, status INTEGER,
    status_updated_time TIMESTAMP);
-- Titles whose Elasticsearch write failed (ElasticSearchService.saveFailedTitleId), retried by
-- ElasticSearchTitleSyncCleanupService: one row per title, title_type an ElasticSearchIndexType
-- ordinal, lastmodified in epoch milliseconds.
CREATE TABLE IF NOT EXISTS mdm_elastic_search_failed_titles (
    title_id     BIGINT PRIMARY KEY,
    title_type   INTEGER NOT NULL,
    lastmodified BIGINT NOT NULL,
    updatedate   TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);
