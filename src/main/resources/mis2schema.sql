-- 系统库（H2）：DBAccess 查询的表。每次打开连接时执行，所以只建不存在的表。

-- 资源树
CREATE TABLE IF NOT EXISTS t_res (
  res_id        INT PRIMARY KEY,
  res_name      VARCHAR(255),
  res_fatherid  INT,
  res_type      INT,
  res_gradepath VARCHAR(1000),
  res_order        INT,
  res_des          VARCHAR(1000),
  res_path         VARCHAR(1000),
  res_serverpath   VARCHAR(1000),
  res_json         CLOB,
  res_creator      VARCHAR(100),
  res_createdate   VARCHAR(19),
  res_modifydate   VARCHAR(19),
  res_modifyuser   VARCHAR(100),
  res_isinherit    INT,
  res_isencodepath INT,
  res_openwith     INT,
  res_haspostil    INT,
  res_isabsolute   INT,
  res_isleaf       INT,
  res_ismenu       INT,
  res_appointresid INT,
  res_hasarg       INT,
  res_showleaf     INT,
  res_urltarget    VARCHAR(100),
  res_alias        VARCHAR(255),
  res_domainid     INT
);
-- res_gradepath 是从根到父资源的各资源id（以逗号分隔），res_isinherit 为1时沿用父资源的权限，
-- 日期为 yyyy-MM-dd HH:mm:ss；资源树的根 10000
INSERT INTO t_res (res_id, res_name, res_fatherid, res_type, res_gradepath, res_isinherit)
  SELECT 10000, '资源', 0, 256, '', 0 WHERE NOT EXISTS (SELECT 1 FROM t_res WHERE res_id = 10000);

-- 资源权限：priv_type 为 user、org 或 role，priv_id 是用户标识、机构id或角色id
CREATE TABLE IF NOT EXISTS t_res_priv (
  res_id    INT,
  priv_type VARCHAR(10),
  priv_id   VARCHAR(100)
);

-- 样式：style_model 下按 style_name 存放样式内容
CREATE TABLE IF NOT EXISTS t_stylefile (
  style_model VARCHAR(100),
  style_name  VARCHAR(255),
  style_value CLOB
);

-- 别名集：a_name 别名集名，a_language 语言，a_default 为1的是系统当前默认别名集
CREATE TABLE IF NOT EXISTS t_alias (
  a_name     VARCHAR(100) PRIMARY KEY,
  a_language VARCHAR(50),
  a_default  INT DEFAULT 0
);

-- 各别名集（a_name）下数据源、模式、表、字段、数据集和数据集字段的别名
CREATE TABLE IF NOT EXISTS t_alias_datasource (
  datasource_name VARCHAR(100),
  a_name          VARCHAR(100),
  alias           VARCHAR(255),
  PRIMARY KEY (datasource_name, a_name)
);
CREATE TABLE IF NOT EXISTS t_alias_schema (
  datasource_name VARCHAR(100),
  schema_name     VARCHAR(100),
  a_name          VARCHAR(100),
  alias           VARCHAR(255),
  PRIMARY KEY (datasource_name, schema_name, a_name)
);
CREATE TABLE IF NOT EXISTS t_alias_table (
  datasource_name VARCHAR(100),
  schema_name     VARCHAR(100),
  table_name      VARCHAR(100),
  a_name          VARCHAR(100),
  alias           VARCHAR(255),
  PRIMARY KEY (datasource_name, schema_name, table_name, a_name)
);
CREATE TABLE IF NOT EXISTS t_alias_field (
  datasource_name VARCHAR(100),
  schema_name     VARCHAR(100),
  table_name      VARCHAR(100),
  field_name      VARCHAR(100),
  a_name          VARCHAR(100),
  alias           VARCHAR(255),
  PRIMARY KEY (datasource_name, schema_name, table_name, field_name, a_name)
);
CREATE TABLE IF NOT EXISTS t_alias_dataset (
  datasource_name VARCHAR(100),
  dataset_name    VARCHAR(100),
  a_name          VARCHAR(100),
  alias           VARCHAR(255),
  PRIMARY KEY (datasource_name, dataset_name, a_name)
);
CREATE TABLE IF NOT EXISTS t_alias_dsfield (
  datasource_name VARCHAR(100),
  dataset_name    VARCHAR(100),
  field_name      VARCHAR(100),
  a_name          VARCHAR(100),
  alias           VARCHAR(255),
  PRIMARY KEY (datasource_name, dataset_name, field_name, a_name)
);

-- 数据库表字段的编辑风格（编辑器@参数@配置@配置参数），通用查询按它给字段条件配编辑器
CREATE TABLE IF NOT EXISTS t_column_editstyle (
  datasource_name VARCHAR(100),
  schema_name     VARCHAR(100),
  table_name      VARCHAR(100),
  column_name     VARCHAR(100),
  edit_style      VARCHAR(1000),
  PRIMARY KEY (datasource_name, schema_name, table_name, column_name)
);
