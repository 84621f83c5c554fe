-- The system content classes that PartnerManager.createPartner ties every source and SELF partner to: the
-- default class (as 008's defaultContentClass.xml names it) and one Category, Series and Offer class. Each
-- is added only where the database has none of its kind; its metadata holds one asset without fields. Runs after pmm-postgresql.sql.
-- the program's tables are in schema wfs (its connections set search_path to wfs)
CREATE SCHEMA IF NOT EXISTS wfs;
SET search_path TO wfs;
INSERT INTO pmm_content_class (content_class_type_id, name, description, is_default, data)
SELECT t.type_id, t.name, t.name || ' content class', t.is_default, '<metadata version="3.1"><asset path="PACKAGE"/></metadata>'
FROM (VALUES (0, 'Default', TRUE), (2, 'Category', FALSE), (1, 'Series', FALSE), (3, 'Offer', FALSE)) AS t (type_id, name, is_default)
WHERE NOT EXISTS (SELECT 1 FROM pmm_content_class c WHERE c.name = t.name
    OR (t.is_default AND c.is_default) OR (NOT t.is_default AND c.content_class_type_id = t.type_id));
