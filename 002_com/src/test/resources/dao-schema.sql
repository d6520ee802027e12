DROP TABLE IF EXISTS dao_demo;
CREATE TABLE dao_demo (
    id BIGINT PRIMARY KEY,
    code VARCHAR(64),
    name VARCHAR(64),
    amount INT,
    tenant_id BIGINT,
    create_person VARCHAR(64),
    create_time DATETIME,
    update_person VARCHAR(64),
    update_time DATETIME,
    dr INT DEFAULT 0
);
DROP TABLE IF EXISTS dao_doc;
CREATE TABLE dao_doc (
    id BIGINT PRIMARY KEY,
    title VARCHAR(64),
    owner_id BIGINT,
    dept_id BIGINT,
    tenant_id BIGINT,
    create_person VARCHAR(64),
    create_time DATETIME,
    update_person VARCHAR(64),
    update_time DATETIME,
    dr INT DEFAULT 0
);
DROP TABLE IF EXISTS dao_item;
CREATE TABLE dao_item (
    id BIGINT PRIMARY KEY,
    name VARCHAR(64),
    qty INT,
    tenant_id BIGINT,
    create_by VARCHAR(64),
    create_time DATETIME,
    update_by VARCHAR(64),
    update_time DATETIME
);
