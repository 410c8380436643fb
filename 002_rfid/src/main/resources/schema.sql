-- Tables of the dock door receiving application, for MariaDB.
-- Spring runs this file at every start, before data.sql: every statement is idempotent.
-- Column names are Spring Boot's default physical names of the entity fields
-- (startTime -> start_time). Generated ids are AUTO_INCREMENT, the ids of location,
-- channel_read_point and warehouse come from the company server.

CREATE TABLE IF NOT EXISTS devices (
	id INT NOT NULL AUTO_INCREMENT,
	dockdoor VARCHAR(255),
	ip VARCHAR(255),
	device_name VARCHAR(255),
	readpoint VARCHAR(255),
	dockdoor_name VARCHAR(255),
	PRIMARY KEY (id),
	KEY idx_devices_dockdoor (dockdoor),
	KEY idx_devices_ip (ip),
	KEY idx_devices_readpoint (readpoint)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- docket_details is the id of the docket's details (Docket.docketDetails)
CREATE TABLE IF NOT EXISTS docket (
	id BIGINT NOT NULL AUTO_INCREMENT,
	docket VARCHAR(255),
	state INT NOT NULL DEFAULT 0,
	docket_details BIGINT,
	PRIMARY KEY (id),
	KEY idx_docket_docket (docket)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- for a database made before docket had it
ALTER TABLE docket ADD COLUMN IF NOT EXISTS docket_details BIGINT;

CREATE TABLE IF NOT EXISTS docket_details (
	id BIGINT NOT NULL AUTO_INCREMENT,
	docket VARCHAR(255),
	company_code VARCHAR(255),
	company_name VARCHAR(255),
	customer_to VARCHAR(255),
	customerto_name VARCHAR(255),
	consumer_from VARCHAR(255),
	consumer_name VARCHAR(255),
	ref_from VARCHAR(255),
	ref_to VARCHAR(255),
	refno VARCHAR(255),
	issue_date DATETIME(3),
	material_code VARCHAR(255),
	material_desc VARCHAR(1000),
	transfer_qty INT NOT NULL DEFAULT 0,
	base_unit VARCHAR(255),
	transfer_comment VARCHAR(1000),
	item_status VARCHAR(255),
	transferitemno VARCHAR(255),
	palletacct VARCHAR(255),
	PRIMARY KEY (id),
	KEY idx_docket_details_docket (docket, issue_date)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS idle_time (
	id BIGINT NOT NULL AUTO_INCREMENT,
	docket VARCHAR(255),
	time DATETIME(3),
	btime DATETIME(3),
	PRIMARY KEY (id),
	KEY idx_idle_time_docket (docket)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS keepalive (
	id BIGINT NOT NULL AUTO_INCREMENT,
	stype VARCHAR(255),
	kadate DATETIME(3),
	dockdoor VARCHAR(255),
	kainterval INT NOT NULL DEFAULT 0,
	kathreshold INT NOT NULL DEFAULT 0,
	autorestart BOOLEAN NOT NULL DEFAULT 0,
	email VARCHAR(255),
	name VARCHAR(255),
	ip VARCHAR(255),
	sendfeed BOOLEAN NOT NULL DEFAULT 0,
	PRIMARY KEY (id),
	KEY idx_keepalive_stype_ip (stype, ip),
	KEY idx_keepalive_dockdoor (dockdoor)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS multiple_docket (
	id BIGINT NOT NULL AUTO_INCREMENT,
	dockets TEXT,
	dockdoor VARCHAR(255),
	datetime DATETIME(3),
	count INT NOT NULL DEFAULT 0,
	ordernumber VARCHAR(255),
	processed BOOLEAN NOT NULL DEFAULT 0,
	PRIMARY KEY (id),
	KEY idx_multiple_docket_dockdoor (dockdoor)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS summary (
	id BIGINT NOT NULL AUTO_INCREMENT,
	docket VARCHAR(255),
	palletinfo TEXT,
	dockdoor VARCHAR(255),
	date DATETIME(3),
	processed BOOLEAN NOT NULL DEFAULT 0,
	count INT NOT NULL DEFAULT 0,
	ismulti BOOLEAN NOT NULL DEFAULT 0,
	iscancel BOOLEAN NOT NULL DEFAULT 0,
	ordernumber VARCHAR(255),
	finalprocess BOOLEAN NOT NULL DEFAULT 0,
	rerun BOOLEAN NOT NULL DEFAULT 0,
	isstop BOOLEAN NOT NULL DEFAULT 0,
	isapproved BOOLEAN NOT NULL DEFAULT 0,
	unapproved VARCHAR(255),
	PRIMARY KEY (id),
	KEY idx_summary_docket (docket, date),
	KEY idx_summary_date (date)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- password holds what User.setPassword is given: the jasypt text that PasswordMgmtUtil.encrypt makes
CREATE TABLE IF NOT EXISTS user (
	id BIGINT NOT NULL AUTO_INCREMENT,
	username VARCHAR(255) NOT NULL,
	first_name VARCHAR(255),
	last_name VARCHAR(255),
	email VARCHAR(255),
	password VARCHAR(255),
	rememberme BOOLEAN NOT NULL DEFAULT 0,
	PRIMARY KEY (id),
	UNIQUE KEY uk_user_username (username)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS user_role (
	id BIGINT NOT NULL AUTO_INCREMENT,
	role VARCHAR(255),
	user BIGINT,
	PRIMARY KEY (id),
	KEY idx_user_role_user (user)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- One row per reader of a running docket. device is devices.id.
-- sessionid is a JSON array of the live-count queue names.
CREATE TABLE IF NOT EXISTS reader_status (
	id BIGINT NOT NULL AUTO_INCREMENT,
	device INT,
	docket VARCHAR(255),
	reading INT NOT NULL DEFAULT 0,
	start_time DATETIME(3),
	end_time DATETIME(3),
	idle_time DATETIME(3),
	idlestop INT NOT NULL DEFAULT 0,
	count INT NOT NULL DEFAULT 0,
	user VARCHAR(255),
	palletdocket VARCHAR(255),
	palletacc VARCHAR(255),
	ordernumber VARCHAR(255),
	acrdock BOOLEAN NOT NULL DEFAULT 0,
	sessionid TEXT,
	PRIMARY KEY (id),
	KEY idx_reader_status_device (device),
	KEY idx_reader_status_docket (docket)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- device is devices.id
CREATE TABLE IF NOT EXISTS tag_data (
	id BIGINT NOT NULL AUTO_INCREMENT,
	docket VARCHAR(255),
	dockdoor VARCHAR(255),
	pallet VARCHAR(255),
	epc VARCHAR(255),
	antenna VARCHAR(255),
	rssi VARCHAR(255),
	device BIGINT NOT NULL DEFAULT 0,
	start_time DATETIME(3),
	end_time DATETIME(3),
	PRIMARY KEY (id),
	KEY idx_tag_data_docket (docket, start_time),
	KEY idx_tag_data_dockdoor (dockdoor, start_time),
	KEY idx_tag_data_pallet (pallet)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tag_type (
	id BIGINT NOT NULL AUTO_INCREMENT,
	type VARCHAR(255),
	PRIMARY KEY (id),
	UNIQUE KEY uk_tag_type_type (type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- tag_type is tag_type.id
CREATE TABLE IF NOT EXISTS camera_data (
	id BIGINT NOT NULL AUTO_INCREMENT,
	readpoint VARCHAR(255),
	tag VARCHAR(255),
	stime DATETIME(3),
	etime DATETIME(3),
	pallet VARCHAR(255),
	qty INT NOT NULL DEFAULT 0,
	container VARCHAR(255),
	ordernum VARCHAR(255),
	status VARCHAR(255),
	tag_type BIGINT,
	PRIMARY KEY (id),
	KEY idx_camera_data_readpoint (readpoint, stime),
	KEY idx_camera_data_stime (stime)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- tag_type is tag_type.id
CREATE TABLE IF NOT EXISTS rules_count (
	id BIGINT NOT NULL AUTO_INCREMENT,
	name VARCHAR(255),
	description VARCHAR(255),
	pick VARCHAR(255),
	qty INT NOT NULL DEFAULT 0,
	tag_type BIGINT,
	PRIMARY KEY (id),
	KEY idx_rules_count_tag_type (tag_type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS erules (
	id BIGINT NOT NULL AUTO_INCREMENT,
	cqty INT NOT NULL DEFAULT 0,
	qty INT NOT NULL DEFAULT 0,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- id comes from the company server (location sync)
CREATE TABLE IF NOT EXISTS location (
	id BIGINT NOT NULL,
	name VARCHAR(255),
	code VARCHAR(255),
	facility VARCHAR(255),
	stype VARCHAR(255),
	PRIMARY KEY (id),
	KEY idx_location_code (code),
	KEY idx_location_name (name),
	KEY idx_location_facility (facility)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- id comes from the company server (read point sync). location is location.code
CREATE TABLE IF NOT EXISTS channel_read_point (
	id BIGINT NOT NULL,
	location VARCHAR(255),
	code VARCHAR(255),
	description VARCHAR(255),
	PRIMARY KEY (id),
	KEY idx_channel_read_point_code (code),
	KEY idx_channel_read_point_location (location)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- id comes from the company server (facility sync)
CREATE TABLE IF NOT EXISTS warehouse (
	id BIGINT NOT NULL,
	name VARCHAR(255),
	description VARCHAR(255),
	code VARCHAR(255),
	PRIMARY KEY (id),
	KEY idx_warehouse_name (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS device_type (
	id INT NOT NULL AUTO_INCREMENT,
	type VARCHAR(255),
	PRIMARY KEY (id),
	UNIQUE KEY uk_device_type_type (type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The application reads a single facility row. device_type is device_type.id
CREATE TABLE IF NOT EXISTS facility (
	id INT NOT NULL AUTO_INCREMENT,
	name VARCHAR(255),
	code VARCHAR(255),
	description VARCHAR(255),
	device_type INT,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Settings are read by name, so a name is unique
CREATE TABLE IF NOT EXISTS site_setting (
	id BIGINT NOT NULL AUTO_INCREMENT,
	name VARCHAR(255),
	value VARCHAR(1000),
	PRIMARY KEY (id),
	UNIQUE KEY uk_site_setting_name (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS image_api (
	id BIGINT NOT NULL AUTO_INCREMENT,
	label VARCHAR(255),
	confidence VARCHAR(255),
	path TEXT,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS it_browser (
	id BIGINT NOT NULL AUTO_INCREMENT,
	docket VARCHAR(255),
	time DATETIME(3),
	PRIMARY KEY (id),
	KEY idx_it_browser_docket (docket)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
