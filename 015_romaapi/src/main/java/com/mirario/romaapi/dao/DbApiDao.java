/*
 * Loads stored SQL definitions and runs SQL against datasources chosen by code. dbQueryForMap
 * reads an enabled sql_details row through the injected template, while the other methods ask
 * MultipleDb for the NamedParameterJdbcTemplate of a datasource code and run the caller's SQL with
 * named parameters on it.
 */
package com.mirario.romaapi.dao;

import com.mirario.romaapi.facade.MultipleDb;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * db接口dao层
 */
@Repository
public class DbApiDao {

    /**
     * Used only to read sql_details.
     */
    @Autowired
    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * Resolves a datasource code to the template that executes the stored SQL.
     */
    @Autowired
    private MultipleDb multipleDb;

    /**
     * 查询sql信息
     *
     * @param sqlCode sql code
     * @return Map<String, Object>
     */
    public Map<String, Object> dbQueryForMap(String sqlCode) {
        try {
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("sql_code", sqlCode);
            // The is_enable=1 filter makes a disabled SQL definition look the same as a missing
            // one, a map holding only sysErrorCode "500".
            return namedParameterJdbcTemplate.queryForMap("SELECT * FROM `sql_details` where sql_code = :sql_code AND is_enable=1", paramMap);
        } catch (EmptyResultDataAccessException e) {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("sysErrorCode", "500");
            return resultMap;
        }
    }

    /**
     * 执行数量查询
     *
     * @param datasource 数据源code
     * @param sql        执行的sql
     * @param bindValue  参数
     * @return Integer
     */
    public Integer dbCountQueryForObject(String datasource, String sql, Map bindValue) {
        NamedParameterJdbcTemplate execNamedParameterJdbcTemplate = multipleDb.getMultipleDatasourceByDbCode(datasource);
        // The SQL must yield one row with one numeric column; its value is converted to Integer.
        return execNamedParameterJdbcTemplate.queryForObject(sql, bindValue, Integer.class);
    }

    /**
     * 执行普通查询
     *
     * @param datasource 数据源code
     * @param sql        执行的sql
     * @param bindValue  参数
     * @return Map
     */
    public Map dbCustomQueryForMap(String datasource, String sql, Map bindValue) {
        try {
            NamedParameterJdbcTemplate execNamedParameterJdbcTemplate = multipleDb.getMultipleDatasourceByDbCode(datasource);
            // Only an empty result is caught; any other failure, including one from the datasource
            // lookup, reaches the caller.
            return execNamedParameterJdbcTemplate.queryForMap(sql, bindValue);
        } catch (EmptyResultDataAccessException e) {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("sysErrorCode", "500");
            return resultMap;
        }
    }

    /**
     * 执行列表查询
     *
     * @param datasource 数据源code
     * @param sql        执行的sql
     * @param bindValue  参数
     * @return List<Map < String, Object>>
     */
    public List<Map<String, Object>> dbCustomQueryForList(String datasource, String sql, Map<String, Object> bindValue) {
        NamedParameterJdbcTemplate execNamedParameterJdbcTemplate = multipleDb.getMultipleDatasourceByDbCode(datasource);
        // Returns one map per row, or an empty list when nothing matches.
        return execNamedParameterJdbcTemplate.queryForList(sql, bindValue);
    }

    /**
     * 更新数据
     *
     * @param datasource 数据源code
     * @param sql        sql
     * @param bindValue  参数
     * @return Integer
     */
    public Integer dbUpdate(String datasource, String sql, Map<String, Object> bindValue) {
        NamedParameterJdbcTemplate execNamedParameterJdbcTemplate = multipleDb.getMultipleDatasourceByDbCode(datasource);
        // Returns the number of rows affected on the chosen datasource.
        return execNamedParameterJdbcTemplate.update(sql, bindValue);
    }

}
