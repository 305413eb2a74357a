-- Stand-in for the collection database (connection id EMS), which belongs to the monitoring
-- program that collects the servers: the rows that the example mapping's query reads. Server 1001
-- has two addresses, 1003 three. Running this script drops and recreates the tables.
DROP TABLE IF EXISTS ems_server_ip, ems_server;

CREATE TABLE ems_server (
    server_id INTEGER PRIMARY KEY,
    host_name VARCHAR(100) NOT NULL,
    os_name   VARCHAR(100)
);

CREATE TABLE ems_server_ip (
    server_id  INTEGER NOT NULL REFERENCES ems_server,
    ip_order   INTEGER NOT NULL,
    ip_address VARCHAR(45) NOT NULL,
    PRIMARY KEY (server_id, ip_order)
);

INSERT INTO ems_server VALUES
    (1001, 'web-01', 'Debian 12'),
    (1002, 'db-01', 'Rocky Linux 9'),
    (1003, 'app-01', 'Ubuntu 24.04');

INSERT INTO ems_server_ip VALUES
    (1001, 1, '192.0.2.11'),
    (1001, 2, '198.51.100.11'),
    (1002, 1, '192.0.2.21'),
    (1003, 1, '192.0.2.31'),
    (1003, 2, '203.0.113.31'),
    (1003, 3, '198.51.100.31');
