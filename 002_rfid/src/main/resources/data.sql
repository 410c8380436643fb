-- Seed of the dock door receiving application, for MariaDB.
-- Spring runs this file at every start, after schema.sql: a row already there (by its unique
-- key) is left as it is, so values changed on the admin screen survive a restart.

-- Reader kinds. Facility.deviceType picks the reading thread (IMPINJ, else the Sensthys one)
INSERT IGNORE INTO device_type (type) VALUES ('SENSTHYS');
INSERT IGNORE INTO device_type (type) VALUES ('IMPINJ');

-- Location types (a location's stype), which the count rules are kept for
INSERT IGNORE INTO tag_type (type) VALUES ('R');
INSERT IGNORE INTO tag_type (type) VALUES ('E');

-- The one facility (FacilityRepository.getOneFacility expects a single row): its name is sent
-- with every feed and picks the locations, read points and users the sync jobs fetch.
-- Added only while the table is empty, since the admin screen replaces the row with a new id.
INSERT INTO facility (name, code, description, device_type)
SELECT 'FAC1', 'FAC1', 'Facility 1', dt.id FROM device_type dt
WHERE dt.type = 'SENSTHYS' AND NOT EXISTS (SELECT 1 FROM facility);

-- Settings, read by name
-- company server, host:port (https:// and the paths are added in the code)
INSERT IGNORE INTO site_setting (name, value) VALUES ('server', 'localhost:8443');
-- VPS docket service, full URL
INSERT IGNORE INTO site_setting (name, value) VALUES ('vpsurl', 'https://localhost:8443/vps');
-- Spring cron (second minute hour day month weekday) of the auto close and restart: daily at midnight
INSERT IGNORE INTO site_setting (name, value) VALUES ('cron', '0 0 0 * * *');
-- zone of the times shown and posted back as pallet_time. They are compared with the stored
-- times, which the application writes in the JVM's zone
INSERT IGNORE INTO site_setting (name, value) VALUES ('timezone', 'UTC');
-- least count for which the docket details are sent (integer)
INSERT IGNORE INTO site_setting (name, value) VALUES ('min_count_to_send', '1');
-- allowed difference from the expected count, in percent (integer, 0 or more)
INSERT IGNORE INTO site_setting (name, value) VALUES ('tolerance', '5');
-- seconds between two reads that start a new pallet
INSERT IGNORE INTO site_setting (name, value) VALUES ('Timegap (Sec)', '10');
-- seconds
INSERT IGNORE INTO site_setting (name, value) VALUES ('Singualtion Time (Sec)', '20');
-- reader transmit power in dBm, for R type dock doors and for E type ones
INSERT IGNORE INTO site_setting (name, value) VALUES ('power level', '30');
INSERT IGNORE INTO site_setting (name, value) VALUES ('epower level', '30');
-- reader receive sensitivity in dBm
INSERT IGNORE INTO site_setting (name, value) VALUES ('sensitivity', '-30');
-- a pallet with no more tags than this is a stray read (integers: some readers use Integer.parseInt)
INSERT IGNORE INTO site_setting (name, value) VALUES ('stray', '6');
INSERT IGNORE INTO site_setting (name, value) VALUES ('estray', '50');
-- alerts on the reading page: true or false
INSERT IGNORE INTO site_setting (name, value) VALUES ('false_positive_camera', 'false');
INSERT IGNORE INTO site_setting (name, value) VALUES ('false_positive_rfid', 'true');
-- next number of the VPS dockets opened by an auto restart, within start_range..end_range
INSERT IGNORE INTO site_setting (name, value) VALUES ('counter', '4982000');
INSERT IGNORE INTO site_setting (name, value) VALUES ('start_range', '4982000');
INSERT IGNORE INTO site_setting (name, value) VALUES ('end_range', '4999999');

-- Administrator, user name admin, password admin. The password is stored the way the code
-- stores it (/usersPass: PasswordMgmtUtil.encrypt, jasypt PBEWithMD5AndTripleDES),
-- User.getPassword() decrypts it back to 'admin'.
INSERT IGNORE INTO user (username, first_name, last_name, email, password, rememberme)
VALUES ('admin', 'Admin', 'Admin', 'admin@localhost', 'YvvIsTEZSq578NAAgETd5A==', 0);

-- Its role, ROLE_SUPERUSER: the dock-door page links the administration pages for it.
-- Added only while the user has none (the /users sync may have replaced them)
INSERT INTO user_role (role, user)
SELECT 'ROLE_SUPERUSER', u.id FROM user u
WHERE u.username = 'admin' AND NOT EXISTS (SELECT 1 FROM user_role r WHERE r.user = u.id);
