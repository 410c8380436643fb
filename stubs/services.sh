#!/usr/bin/env bash
# Starts or stops the two services the application needs on this machine: MariaDB (with
# lower_case_table_names=1, the database `rfid`, the tests' database `rfid_test` and their user)
# and RabbitMQ on its defaults.
# Usage: bash stubs/services.sh start|stop
set -u
case "${1:-start}" in
start)
	printf '[mysqld]\nlower_case_table_names=1\n' > /etc/mysql/mariadb.conf.d/99-rfid.cnf
	service mariadb start >/dev/null || service mysql start >/dev/null || exit 1
	mysql -uroot -e "CREATE DATABASE IF NOT EXISTS rfid;
		CREATE DATABASE IF NOT EXISTS rfid_test;
		CREATE USER IF NOT EXISTS 'rfid'@'localhost' IDENTIFIED BY 'rfid';
		CREATE USER IF NOT EXISTS 'rfid'@'127.0.0.1' IDENTIFIED BY 'rfid';
		GRANT ALL ON rfid.* TO 'rfid'@'localhost';
		GRANT ALL ON rfid.* TO 'rfid'@'127.0.0.1';
		GRANT ALL ON rfid_test.* TO 'rfid'@'localhost';
		GRANT ALL ON rfid_test.* TO 'rfid'@'127.0.0.1';" || exit 1
	service rabbitmq-server start >/dev/null || exit 1
	;;
stop)
	service rabbitmq-server stop >/dev/null
	service mariadb stop >/dev/null || service mysql stop >/dev/null
	;;
esac
