-- Stand-in for Oracle's one-argument TO_NUMBER, which PostgreSQL lacks: the database here is
-- PostgreSQL standing in for Oracle, and MappointCredentialsDAOImpl orders slots with it.
CREATE OR REPLACE FUNCTION TO_NUMBER(text) RETURNS numeric LANGUAGE sql AS 'SELECT $1::numeric';
