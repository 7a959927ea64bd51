/*
 * Returns a NamedParameterJdbcTemplate for a datasource code. It looks the code up in
 * datasource_config through the injected system template and falls back to the system connection
 * settings when the code is null, empty or not found. The template it returns sits over a HikariCP
 * pool cached by url, username and password, so repeated calls with the same settings share one
 * pool.
 */
package com.mirario.romaapi.facade;

import com.zaxxer.hikari.HikariDataSource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class MultipleDb {

    @Autowired
    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    //数据库驱动类
    @Value("${spring.datasource.driver-class-name}")
    private String driverClassName;

    //数据源
    @Value("${spring.datasource.url}")
    private String datasourceUrl;

    //默认系统数据库用户名
    @Value("${spring.datasource.username}")
    private String datasourceUsername;

    //默认系统数据库密码
    @Value("${spring.datasource.password}")
    private String datasourcePassword;

    //按连接参数缓存的数据源实例
    private final ConcurrentMap<List<String>, NamedParameterJdbcTemplate> templateCache = new ConcurrentHashMap<>();


    public NamedParameterJdbcTemplate getMultipleDatasourceByDbCode(String dbCode) {

        Map dbConfigParams = new HashMap();
        dbConfigParams.put("dbCode", dbCode);

        //定义dbConfigInfoByDbCode为空
        Map<String, Object> dbConfigInfoByDbCode = new HashMap<>();

        try {
            String dbSourceInfoStringSql = " SELECT * FROM `datasource_config` WHERE `datasource_code`=:dbCode ";
            // Zero rows throw here and are caught below, leaving the map empty; several rows with
            // the same code throw IncorrectResultSizeDataAccessException to the caller.
            dbConfigInfoByDbCode = this.namedParameterJdbcTemplate.queryForMap(dbSourceInfoStringSql, dbConfigParams);
        } catch (EmptyResultDataAccessException e) {
            // 未找到配置时使用默认系统数据库
        }
        // One pool is kept per distinct url, username and password. The driver always comes from the system
        // config, so every configured datasource must work with that driver.
        String jdbcUrl;
        String username;
        String password;
        //判断传值的dbCode非空且查询数据库的返回值非空时
        if (dbCode != null&&!dbCode.equals("") && !dbConfigInfoByDbCode.isEmpty()) {
            //执行返回数据驱动配置
            jdbcUrl = dbConfigInfoByDbCode.get("datasource_url").toString();
            // toString throws NullPointerException if any of these three columns is null.
            username = dbConfigInfoByDbCode.get("datasource_username").toString();
            password = dbConfigInfoByDbCode.get("datasource_password").toString();
        } else {
            // 默认系统数据库
            jdbcUrl = this.datasourceUrl;
            // Even the fallback builds its own Hikari pool keyed on the system settings, separate
            // from the injected template's.
            username = this.datasourceUsername;
            password = this.datasourcePassword;
        }
        //构造新数据源实例
        NamedParameterJdbcTemplate mulNamedParameterJdbcTemplate = this.templateCache.computeIfAbsent(Arrays.asList(jdbcUrl, username, password), k -> {
            // computeIfAbsent on ConcurrentHashMap runs this factory once per absent key, so
            // concurrent callers with equal settings get the same template; no code removes
            // entries, so each pool lasts as long as this component.
            HikariDataSource customDataConfig = new HikariDataSource();
            //设置驱动
            customDataConfig.setDriverClassName(this.driverClassName);
            customDataConfig.setJdbcUrl(jdbcUrl);
            customDataConfig.setUsername(username);
            customDataConfig.setPassword(password);
            return new NamedParameterJdbcTemplate(customDataConfig);
        });
        return mulNamedParameterJdbcTemplate;
    }
}
