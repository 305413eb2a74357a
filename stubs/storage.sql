-- Stand-in for the storage database (connection id ITSM): the CMDB tables that the batch reads
-- and writes, belonging to the CMDB program and not rebuilt here. Seeded with one CI type, SERVER,
-- and its attributes. Running this script drops and recreates the tables.
DROP TABLE IF EXISTS cmdb_ci_group_list_data_history, cmdb_ci_data_history, cmdb_ci_history,
    cmdb_ci_group_list_data, cmdb_ci_data, cmdb_ci, cmdb_attribute, cmdb_type;

CREATE TABLE cmdb_type (
    type_id      VARCHAR(50) PRIMARY KEY,
    type_name    VARCHAR(100) NOT NULL,
    type_alias   VARCHAR(50) NOT NULL UNIQUE,
    class_id     VARCHAR(50) NOT NULL,
    ci_no_prefix VARCHAR(10) NOT NULL
);

-- class_id is null for the children of a group list: they belong to their parent, not the class.
CREATE TABLE cmdb_attribute (
    attribute_id    VARCHAR(50) PRIMARY KEY,
    class_id        VARCHAR(50),
    mapping_id      VARCHAR(50),
    attribute_name  VARCHAR(100) NOT NULL,
    attribute_desc  VARCHAR(500),
    attribute_type  VARCHAR(20) NOT NULL,
    attribute_text  VARCHAR(100),
    attribute_value TEXT
);

CREATE TABLE cmdb_ci (
    ci_id      VARCHAR(32) PRIMARY KEY,
    ci_no      VARCHAR(20) NOT NULL,
    ci_name    VARCHAR(200),
    ci_desc    VARCHAR(500),
    ci_status  VARCHAR(20),
    type_id    VARCHAR(50) NOT NULL REFERENCES cmdb_type,
    ci_icon    VARCHAR(100),
    interlink  BOOLEAN NOT NULL DEFAULT FALSE,
    mapping_id VARCHAR(100)
);

CREATE TABLE cmdb_ci_data (
    ci_id        VARCHAR(32) NOT NULL REFERENCES cmdb_ci,
    attribute_id VARCHAR(50) NOT NULL REFERENCES cmdb_attribute,
    value        TEXT,
    PRIMARY KEY (ci_id, attribute_id)
);

CREATE TABLE cmdb_ci_group_list_data (
    ci_id           VARCHAR(32) NOT NULL REFERENCES cmdb_ci,
    attribute_id    VARCHAR(50) NOT NULL REFERENCES cmdb_attribute,
    c_attribute_id  VARCHAR(50) NOT NULL REFERENCES cmdb_attribute,
    c_attribute_seq INTEGER NOT NULL,
    c_value         TEXT,
    PRIMARY KEY (ci_id, attribute_id, c_attribute_id, c_attribute_seq)
);

-- History rows keep the values that a CI had before update number seq.
CREATE TABLE cmdb_ci_history (
    history_id VARCHAR(32) PRIMARY KEY,
    ci_id      VARCHAR(32) NOT NULL,
    seq        INTEGER NOT NULL,
    ci_no      VARCHAR(20),
    ci_name    VARCHAR(200),
    ci_status  VARCHAR(20),
    type_id    VARCHAR(50),
    class_id   VARCHAR(50),
    ci_icon    VARCHAR(100),
    ci_desc    VARCHAR(500),
    interlink  BOOLEAN
);

CREATE TABLE cmdb_ci_data_history (
    history_id      VARCHAR(32) PRIMARY KEY,
    ci_id           VARCHAR(32) NOT NULL,
    seq             INTEGER NOT NULL,
    attribute_id    VARCHAR(50),
    attribute_name  VARCHAR(100),
    attribute_desc  VARCHAR(500),
    attribute_type  VARCHAR(20),
    attribute_text  VARCHAR(100),
    attribute_value TEXT,
    value           TEXT
);

CREATE TABLE cmdb_ci_group_list_data_history (
    history_id      VARCHAR(32) PRIMARY KEY,
    ci_id           VARCHAR(32) NOT NULL,
    seq             INTEGER NOT NULL,
    attribute_id    VARCHAR(50),
    c_attribute_id  VARCHAR(50),
    c_attribute_seq INTEGER,
    c_value         TEXT
);

INSERT INTO cmdb_type VALUES ('TYPE_SERVER', 'Server', 'SERVER', 'CLASS_SERVER', 'SRV');

INSERT INTO cmdb_attribute VALUES
    ('ATTR_HOST_NAME', 'CLASS_SERVER', 'hostname', 'Host name', 'Host name of the server', 'TEXT', 'Host name', NULL),
    ('ATTR_OS', 'CLASS_SERVER', 'os', 'OS', 'Operating system', 'TEXT', 'OS', NULL),
    ('ATTR_LOCATION', 'CLASS_SERVER', NULL, 'Location', 'Entered by hand', 'TEXT', 'Location', NULL),
    ('ATTR_NIC_LIST', 'CLASS_SERVER', NULL, 'Network interfaces', 'One row per address', 'GROUP_LIST', 'NICs',
        '{"option": [{"id": "ATTR_NIC_IP"}, {"id": "ATTR_NIC_NOTE"}]}'),
    ('ATTR_NIC_NOTE', NULL, NULL, 'Note', 'Entered by hand', 'TEXT', 'Note', NULL),
    ('ATTR_NIC_IP', NULL, 'ip', 'IP address', 'Address of the interface', 'TEXT', 'IP', NULL);
