-- Stand-in: DB2's SYSCAT.SCHEMATA, SYSCAT.TABLES and SYSCAT.COLUMNS catalogue views, rebuilt on
-- PostgreSQL's information_schema with the columns 007_service's schema browser reads.
-- Run it once in the database the service connects to: psql -f db2-syscat.sql
CREATE SCHEMA IF NOT EXISTS syscat;

CREATE OR REPLACE VIEW syscat.schemata AS
SELECT schema_name::text AS schemaname, schema_owner::text AS owner
FROM information_schema.schemata;

CREATE OR REPLACE VIEW syscat.tables AS
SELECT table_schema::text AS tabschema, table_name::text AS tabname,
       CASE table_type WHEN 'VIEW' THEN 'V' ELSE 'T' END AS type
FROM information_schema.tables;

CREATE OR REPLACE VIEW syscat.columns AS
SELECT table_schema::text AS tabschema, table_name::text AS tabname,
       column_name::text AS colname, (ordinal_position - 1)::int AS colno,
       upper(udt_name::text) AS typename,
       coalesce(character_maximum_length, numeric_precision, 0)::int AS length,
       CASE is_nullable WHEN 'YES' THEN 'Y' ELSE 'N' END AS nulls
FROM information_schema.columns;
