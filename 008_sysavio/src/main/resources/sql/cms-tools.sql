-- Tables the command-line tools write (PostgreSQL). Run once: psql -h localhost -U cms -d cms -f cms-tools.sql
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
