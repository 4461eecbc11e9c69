-- 主库表结构 (Oracle 语法). 每条语句以分号结束.

-- cache

-- usermgr

-- enumerates

-- metadb

-- attachments and reports

-- rmi, global config, meminfo

