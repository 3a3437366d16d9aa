-- Stand-in for the ASV database: ASV's own schema cannot be had, so this holds only the
-- tables and columns that the program queries, with a few rows each. Loaded by asv-db.sh
-- (and again by the tests); it drops and creates everything, so it can be loaded again.

DROP TABLE IF EXISTS svp_termin, svp_kalendertag, svp_schule_schuljahr, svp_wl_schuljahr,
    svp_schule_stamm, svp_schueler_stamm, svp_lehrer_stamm CASCADE;

CREATE TABLE svp_schule_stamm (id varchar(40) PRIMARY KEY, schulnummer varchar(10));
INSERT INTO svp_schule_stamm VALUES ('SCHULE1', '0815'), ('SCHULE2', '4711');

-- the year of a school year stands at characters 6 to 9 of its id
CREATE TABLE svp_wl_schuljahr (id varchar(40) PRIMARY KEY, kurzform varchar(10));
INSERT INTO svp_wl_schuljahr VALUES
    ('SJAHR2013', '2013/14'), ('SJAHR2014', '2014/15'), ('SJAHR2015', '2015/16');

CREATE TABLE svp_schule_schuljahr (id varchar(40) PRIMARY KEY, schule_stamm_id varchar(40),
    schuljahr_id varchar(40));
INSERT INTO svp_schule_schuljahr VALUES
    ('SSJ11', 'SCHULE1', 'SJAHR2013'), ('SSJ12', 'SCHULE1', 'SJAHR2014'), ('SSJ13', 'SCHULE1', 'SJAHR2015'),
    ('SSJ21', 'SCHULE2', 'SJAHR2014'), ('SSJ22', 'SCHULE2', 'SJAHR2015');

CREATE TABLE svp_kalendertag (id varchar(40) PRIMARY KEY,
    schule_schuljahr_id varchar(40) REFERENCES svp_schule_schuljahr ON DELETE CASCADE, datum date);
INSERT INTO svp_kalendertag VALUES
    ('KT11', 'SSJ11', '2013-09-17'), ('KT12', 'SSJ12', '2014-09-16'), ('KT13', 'SSJ13', '2015-09-15'),
    ('KT21', 'SSJ21', '2014-09-16'), ('KT22', 'SSJ22', '2015-09-15');

CREATE TABLE svp_termin (id varchar(40) PRIMARY KEY,
    kalendertag_id varchar(40) REFERENCES svp_kalendertag ON DELETE CASCADE);
INSERT INTO svp_termin VALUES ('T11', 'KT11'), ('T12', 'KT12'), ('T21', 'KT21');

CREATE TABLE svp_schueler_stamm (id varchar(40) PRIMARY KEY, geburtsdatum date, einschulungsjahr integer);
INSERT INTO svp_schueler_stamm VALUES
    ('S1', '2004-02-29', 2010), ('S2', '2007-02-28', 2013), ('S3', '2005-06-15', 2011), ('S4', NULL, NULL);

-- PKZ: number (2), day, month, year (2 digits each), check digit
CREATE TABLE svp_lehrer_stamm (id varchar(40) PRIMARY KEY, pkz varchar(9), pkz_wunsch varchar(9));
INSERT INTO svp_lehrer_stamm VALUES
    ('L1', '513110094', NULL), ('L2', '122802070', '231503061'), ('L3', '122902083', NULL);
