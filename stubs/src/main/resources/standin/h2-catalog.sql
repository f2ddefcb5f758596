-- Stand-in for the Oracle catalog on H2: the USER_TABLES view the archive code reads. Not for a real Oracle.
CREATE VIEW USER_TABLES AS SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = SCHEMA();
