-- Tables of the service-layer model mapped beside this file (LookupKey.hbm.xml, MetadataConfig.hbm.xml,
-- LicenseUsage.hbm.xml). Run once: psql -h localhost -U cms -d cms -f pmm-postgresql.sql
-- the program's tables are in schema wfs (its connections set search_path to wfs)
CREATE SCHEMA IF NOT EXISTS wfs;
SET search_path TO wfs;
CREATE SEQUENCE IF NOT EXISTS cms_lookup_key_id_seq;
CREATE TABLE IF NOT EXISTS cms_lookup_key (
    id          BIGINT PRIMARY KEY DEFAULT nextval('cms_lookup_key_id_seq'),
    name        VARCHAR(255) NOT NULL UNIQUE,
    description VARCHAR(1024)
);
CREATE TABLE IF NOT EXISTS cms_lookup_key_asset_type (
    id_lookup_key BIGINT NOT NULL REFERENCES cms_lookup_key (id),
    asset_type    VARCHAR(255) NOT NULL,
    PRIMARY KEY (id_lookup_key, asset_type)
);
CREATE TABLE IF NOT EXISTS pmm_app_type (app_type VARCHAR(255) PRIMARY KEY, notes VARCHAR(1024), create_date TIMESTAMP);
CREATE TABLE IF NOT EXISTS pmm_content_advisory (content_advisory VARCHAR(255) PRIMARY KEY, description VARCHAR(1024), create_date TIMESTAMP);
CREATE TABLE IF NOT EXISTS pmm_genre (genre VARCHAR(255) PRIMARY KEY, description VARCHAR(1024), create_date TIMESTAMP);
CREATE TABLE IF NOT EXISTS pmm_product (product_code VARCHAR(255) PRIMARY KEY, description VARCHAR(1024), create_date TIMESTAMP);
CREATE TABLE IF NOT EXISTS pmm_studio (display_name VARCHAR(255) PRIMARY KEY, organization_name VARCHAR(255),
    organization_code VARCHAR(255), description VARCHAR(1024), create_date TIMESTAMP);
CREATE TABLE IF NOT EXISTS pmm_rating (rating VARCHAR(255) NOT NULL, rating_system VARCHAR(255) NOT NULL,
    description VARCHAR(1024), create_date TIMESTAMP, PRIMARY KEY (rating, rating_system));
-- one row, id 1; its value is the encrypted "count-lastQueryTime" (the installer writes the first one)
CREATE TABLE IF NOT EXISTS pmm_token_usage (id BIGINT PRIMARY KEY, encrypted_token_usage VARCHAR(1024));
CREATE TABLE IF NOT EXISTS pmm_license_usage_audit (id BIGSERIAL PRIMARY KEY, type VARCHAR(64), usage VARCHAR(1024), create_date TIMESTAMP);
CREATE TABLE IF NOT EXISTS pmm_license_audit_trail (id BIGSERIAL PRIMARY KEY, type VARCHAR(64), usage VARCHAR(1024),
    hash VARCHAR(255), create_date TIMESTAMP);
-- Content classes (005's ContentClass.hbm.xml): the type ids are the ordinals of ContentClass.Type.
CREATE TABLE IF NOT EXISTS pmm_content_class_type (id INTEGER PRIMARY KEY, name VARCHAR(255), is_title_group BOOLEAN NOT NULL DEFAULT FALSE);
INSERT INTO pmm_content_class_type (id, name, is_title_group) VALUES
    (0, 'Content', FALSE), (1, 'Series', TRUE), (2, 'Category', FALSE), (3, 'Offer', TRUE), (4, 'Package', FALSE), (5, 'Subscription', FALSE)
    ON CONFLICT (id) DO NOTHING;
CREATE TABLE IF NOT EXISTS pmm_content_class (id BIGSERIAL PRIMARY KEY, content_class_type_id INTEGER REFERENCES pmm_content_class_type (id),
    name VARCHAR(255) NOT NULL UNIQUE, description VARCHAR(1024), special_usage_id INTEGER NOT NULL DEFAULT 0,
    is_default BOOLEAN NOT NULL DEFAULT FALSE, data TEXT, updatedate TIMESTAMP DEFAULT now());
CREATE TABLE IF NOT EXISTS pmm_content_class_partner (content_class_id BIGINT NOT NULL REFERENCES pmm_content_class (id),
    partner_id BIGINT NOT NULL, data TEXT, PRIMARY KEY (content_class_id, partner_id));
