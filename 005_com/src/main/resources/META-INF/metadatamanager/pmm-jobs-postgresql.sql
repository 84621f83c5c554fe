-- Container contexts, services and scheduled jobs (Job.hbm.xml, Service.hbm.xml), and the job rule
-- types with their parameters (names as in jobRules.xml; parameter order is 1-based).
-- the program's tables are in schema wfs (its connections set search_path to wfs)
CREATE SCHEMA IF NOT EXISTS wfs;
SET search_path TO wfs;
CREATE TABLE IF NOT EXISTS pmm_context (id_ BIGSERIAL PRIMARY KEY, containertype VARCHAR(16));
CREATE TABLE IF NOT EXISTS pmm_service (id_ BIGSERIAL PRIMARY KEY, name VARCHAR(255), description VARCHAR(1024),
    lookupkey VARCHAR(255), isactive SMALLINT NOT NULL DEFAULT 1, contextid BIGINT UNIQUE REFERENCES pmm_context (id_));
CREATE TABLE IF NOT EXISTS pmm_service_partnerxref (serviceid BIGINT NOT NULL REFERENCES pmm_service (id_),
    partnerid BIGINT NOT NULL, PRIMARY KEY (serviceid, partnerid));
CREATE TABLE IF NOT EXISTS pmm_job_ruletype (id_ BIGINT PRIMARY KEY, name VARCHAR(64) NOT NULL UNIQUE,
    titlesassociated SMALLINT NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS pmm_job_ruletype_parameter (id_ BIGINT PRIMARY KEY,
    ruletype_id BIGINT NOT NULL REFERENCES pmm_job_ruletype (id_), name VARCHAR(64) NOT NULL,
    datatype VARCHAR(16) NOT NULL, isrequired SMALLINT NOT NULL DEFAULT 1, param_order INTEGER NOT NULL);
CREATE TABLE IF NOT EXISTS pmm_job_rule (id_ BIGSERIAL PRIMARY KEY, ruletype_id BIGINT REFERENCES pmm_job_ruletype (id_),
    startdate TIMESTAMP, enddate TIMESTAMP, timeclass VARCHAR(255), callbackclass VARCHAR(255));
CREATE TABLE IF NOT EXISTS pmm_job_rule_parameter (id_ BIGSERIAL PRIMARY KEY,
    rule_id BIGINT REFERENCES pmm_job_rule (id_) ON DELETE CASCADE, name VARCHAR(255), value VARCHAR(1024),
    ruleparamvalue VARCHAR(1024), param_order INTEGER);
CREATE TABLE IF NOT EXISTS pmm_job (id_ BIGSERIAL PRIMARY KEY, name VARCHAR(255) NOT NULL,
    contextid BIGINT REFERENCES pmm_context (id_), rule_id BIGINT UNIQUE REFERENCES pmm_job_rule (id_),
    templatename VARCHAR(255), priority VARCHAR(32), scheduleonly SMALLINT NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS pmm_job_parameter (id_ BIGSERIAL PRIMARY KEY,
    job_id BIGINT REFERENCES pmm_job (id_) ON DELETE CASCADE, name VARCHAR(255), value VARCHAR(4000));

INSERT INTO pmm_job_ruletype (id_, name, titlesassociated) VALUES
    (1, 'OnDate', 0), (2, 'EveryNDays', 0), (3, 'OnDayEveryNWeeks', 0), (4, 'NDaysFromMetadata', 1)
    ON CONFLICT DO NOTHING;
INSERT INTO pmm_job_ruletype_parameter (id_, ruletype_id, name, datatype, isrequired, param_order) VALUES
    (1, 1, 'Date', 'DATE', 1, 1), (2, 1, 'Time', 'TIME', 1, 2),
    (3, 2, 'Days', 'INTEGER', 1, 1), (4, 2, 'Time', 'TIME', 1, 2),
    (5, 3, 'Day', 'DAY', 1, 1), (6, 3, 'Weeks', 'INTEGER', 1, 2), (7, 3, 'Time', 'TIME', 1, 3),
    (8, 4, 'Days', 'INTEGER', 1, 1), (9, 4, 'Timeframe', 'OPTIONS', 1, 2), (10, 4, 'Metadata', 'PARAMETERREF', 1, 3),
    (11, 4, 'Time', 'TIME', 1, 4)
    ON CONFLICT DO NOTHING;
