-- 系统库（H2）：DBAccess 查询的表。每次打开连接时执行，所以只建不存在的表。

-- 资源树
CREATE TABLE IF NOT EXISTS t_res (
  res_id        INT PRIMARY KEY,
  res_name      VARCHAR(255),
  res_fatherid  INT,
  res_type      INT,
  res_gradepath VARCHAR(1000)
);

-- 样式：style_model 下按 style_name 存放样式内容
CREATE TABLE IF NOT EXISTS t_stylefile (
  style_model VARCHAR(100),
  style_name  VARCHAR(255),
  style_value CLOB
);
