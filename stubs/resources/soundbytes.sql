-- The sound-byte database of the sound-byte server stand-in: the app's three tables at its
-- DATABASE_VERSION (1), with a few sponsored sound bytes by code and locale and a few geo sound
-- bytes, each with its own radius in MILES or METERS.
PRAGMA user_version = 1;
CREATE TABLE WEATHER_CACHE (_ID INTEGER PRIMARY KEY AUTOINCREMENT, CACHE_TIME INTEGER, LONGITUDE REAL, LATITUDE REAL, JSON_WEATHER TEXT);
CREATE TABLE GEO_SOUND_BYTES (_ID INTEGER PRIMARY KEY, LONGITUDE REAL, LATITUDE REAL, MAXIMUM_DISTANCE REAL, MAXIMUM_DISTANCE_MEASURE TEXT, LOCALE TEXT, CITY TEXT, STATE TEXT, SOUND_BYTE TEXT, SPONSOR_LOGO_URL TEXT, SPONSOR_TEXT TEXT, SPONSOR_URL TEXT);
CREATE TABLE SPONSORED_SOUND_BYTES (_ID INTEGER PRIMARY KEY, SPONSOR_CODE TEXT, LOCALE TEXT, SOUND_BYTE TEXT, SPONSOR_LOGO_URL TEXT, SPONSOR_TEXT TEXT, SPONSOR_URL TEXT);
INSERT INTO SPONSORED_SOUND_BYTES VALUES (1, 'ACME', 'en', 'Acme Hardware keeps you dry, rain or shine.', NULL, 'Acme Hardware', 'http://acme.example');
INSERT INTO SPONSORED_SOUND_BYTES VALUES (2, 'ACME', 'fr', 'Quincaillerie Acme vous garde au sec.', NULL, 'Quincaillerie Acme', 'http://acme.example/fr');
INSERT INTO SPONSORED_SOUND_BYTES VALUES (3, 'CAFE42', 'en', 'Cafe Forty-Two has hot soup for cold days.', NULL, 'Cafe Forty-Two', 'http://cafe42.example');
INSERT INTO GEO_SOUND_BYTES VALUES (1, -73.9855, 40.7580, 10, 'MILES', 'en', 'New York', 'NY', 'Midtown Merchants welcome you to New York.', NULL, 'Midtown Merchants', 'http://midtown.example');
INSERT INTO GEO_SOUND_BYTES VALUES (2, -73.9654, 40.7829, 2000, 'METERS', 'en', 'New York', 'NY', 'Enjoy your day in Central Park.', NULL, 'Park Friends', 'http://parkfriends.example');
INSERT INTO GEO_SOUND_BYTES VALUES (3, -104.9903, 39.7392, 25, 'MILES', 'en', 'Denver', 'CO', 'The Mile High City says hello.', NULL, 'Denver Visitors Club', 'http://denver.example');
INSERT INTO GEO_SOUND_BYTES VALUES (4, -0.1276, 51.5072, 15000, 'METERS', 'en', 'London', '', 'Mind the weather, London.', NULL, 'London Walks', 'http://londonwalks.example');
