-- Tables of the metadata manager on PostgreSQL, as MetadataManager.hbm.xml maps them.
-- The metadata documents (DocumentDAO) are in mdm_metadata below, keyed by their documentId attribute.
-- the program's tables are in schema wfs (its connections set search_path to wfs)
CREATE SCHEMA IF NOT EXISTS wfs;
SET search_path TO wfs;
create table if not exists mdm_custom_field_group (
	group_id bigserial primary key,
	uuid varchar(64),
	name varchar(255),
	display_name varchar(255),
	asset_path varchar(1024),
	createdate timestamp
);

create table if not exists mdm_custom_field (
	custom_field_id bigserial primary key,
	name varchar(255),
	display_name varchar(255),
	data_type varchar(32),
	field_type integer,
	multi_value varchar(16),
	job_parameter varchar(16),
	job_schedule_parameter varchar(16),
	group_id bigint references mdm_custom_field_group (group_id)
);

create table if not exists mdm_rootassetrevision (
	id bigserial primary key,
	asset_id bigint,
	revisionnumber integer,
	revisionsource varchar(255),
	revisioncomment varchar(2000),
	revisiontime timestamp,
	externalrevision varchar(255),
	draft smallint
);

-- The metadata documents as the title search reads them: the document id (pmm_title.mdmdocid) and
-- the ECMF XML document.
create table if not exists mdm_metadata (
	document_id bigint primary key,
	document xml
);

-- The documents as they were before each new revision or deletion (DocumentDAO), and the asset ids.
create table if not exists mdm_metadata_revision (
	document_id bigint not null,
	document xml
);

create sequence if not exists mdm_asset_seq;
