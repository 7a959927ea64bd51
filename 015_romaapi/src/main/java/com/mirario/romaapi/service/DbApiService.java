/*
 * Looks up a stored SQL definition by its code and runs it against the datasource that definition
 * names. Request parameters whose keys start with "dbp_" become the bind data. transferSql reads
 * the definition's sql_type: "query" goes to transferSelect, which returns either one row map or a
 * page of rows with a total count, and "update" goes to transferUpdate, which returns the affected
 * row count. Failures reach the caller as a "sysErrorCode" key in the returned map, not as
 * exceptions.
 */
package com.mirario.romaapi.service;

import com.mirario.romaapi.dao.DbApiDao;
import com.mirario.romaapi.utils.CommonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 处理类型为dbApi的接口数据
 */
@Service
public class DbApiService {

  @Autowired
  DbApiDao dbApiDao;

  @Autowired
  CommonUtil commonUtil;

  /**
   * 转发至正确的SQL参数，并返回正确的内容 @params sqlCode:SQL的标识 @params
   * maps:SQL需要的参数
   */
  public Map<String, Object> transferSql(String sqlCode, Map<String, String> maps) {
    // 查找简单SQL的code值
    Map hasSql = dbApiDao.dbQueryForMap(sqlCode);
    // 判断是否查找到了
    boolean isEmpty = hasSql.containsKey("sysErrorCode");
    // The DAO signals a missing definition by putting sysErrorCode in its map, so that map goes
    // back to the caller unchanged.
    if (isEmpty) {
      // 查找失败 直接返回错误信息
      return hasSql;
    }

    // 得到分页所需要的数据
    String page = "1";
    // These defaults of page 1 with 15 rows are replaced only when the request carries "page" or
    // "perPage" keys.
    String perPage = "15";
    // 收集以dbp_开头的绑定数据
    Map bindData = new HashMap<String, String>();

    // 得到SQL的类型 query update
    Object sqlBehavior = hasSql.get("sql_type");

    // 循环处理各种不同数据
    for (Map.Entry<String, String> entry : maps.entrySet()) {
      String paramsKey = entry.getKey();
      String paramsValue = entry.getValue();
      String fourBeforestring = "";
      // Keys shorter than four characters never reach substring and are not bound, but the page
      // and perPage checks below still run for every key.
      if (paramsKey.length() >= 4) { // 防止key直接报错
        fourBeforestring = paramsKey.substring(0, 4);
        if (fourBeforestring.equals("dbp_")) {
          // The full key, prefix included, is stored, so placeholders in the stored SQL must use
          // names such as dbp_id.
          bindData.put(paramsKey, paramsValue);
        }
      }
      if (paramsKey.equals("page")) {
        page = paramsValue;
      }
      if (paramsKey.equals("perPage")) {
        perPage = paramsValue;
      }
    }


    // 返回数据的数据变量
    Map ret = new HashMap<>();

    // 执行SQL
    switch (sqlBehavior.toString()) {
      // Any sql_type other than "query" or "update" falls through the switch and returns an empty
      // map.
      case "query":
        ret = this.transferSelect(hasSql, bindData, page, perPage);
        break;
      case "update":
        Integer updateRow = this.transferUpdate(hasSql, bindData);
        // Zero affected rows is treated as failure with code 500, while a successful update
        // returns an empty map.
        if (updateRow <= 0) {
          ret.put("sysErrorCode", "500");
        }
        break;
    }
    return ret;
  }

  /**
   * 处理Select SQL
   * 
   * @params sqlData 数据源 @params bindData 绑定数据 @params
   *               page 当前页 @params perPage 每页多少条数据 @return map
   */
  public Map transferSelect(Map sqlData, Map bindData, String page, String perPage) {
    // 提供的数据的变量 组装count和rows
    Map res = new HashMap();
    // 获取到的sql是否为列表， 获取到的SQL数据， 连接的数据库实例
    Object sql = sqlData.get("sql_string");
    Object isList = sqlData.get("is_list");
    String datasource = sqlData.get("datasource_code").toString();
    // equals(2) autoboxes to an Integer, so it matches only an Integer 2 from the DAO; a value
    // that is neither 2 nor 1 returns an empty map.
    if (isList.equals(2)) { // 不需要分页
      String selectSql = sql.toString();
      res = dbApiDao.dbCustomQueryForMap(datasource, selectSql, bindData);
    } else { // 需要分页
      if (isList.equals(1)) {
        // 转换为数字类型
        Integer nowPage = Integer.parseInt(page);
        Integer nowPerPage = commonUtil.parsePerPage(perPage);
        // 组装一个SQL 获取总条数
        String countSql = "SELECT COUNT(*) AS `totalData` FROM ( " + sql + " ) AS ROMA";
        Integer count = dbApiDao.dbCountQueryForObject(datasource, countSql, bindData);
        // 计算得到总页数
        Integer maxPage = count / nowPerPage + (count % nowPerPage != 0 ? 1 : 0);
        // 判断是否正确
        if (nowPage <= 1) { // 如果小于1 则直接查询第一页
          nowPage = 1;
        } else {
          // A page past the end is pulled back to the last page; with 0 rows maxPage is 0, so the
          // requested page is kept unchanged.
          if (maxPage > 0 && nowPage >= maxPage) {
            nowPage = maxPage;
          }
        }
        // Page 3 at 15 per page gives offset 30 and appends "LIMIT 30,15".
        Integer startNum = (nowPage - 1) * nowPerPage;
        String selectSql = sql + " LIMIT " + startNum + "," + nowPerPage;
        List info = dbApiDao.dbCustomQueryForList(datasource, selectSql, bindData);
        res.put("count", count);
        res.put("rows", info);
      }
    }
    return res;
  }

  /**
   * 处理Update SQL @params sqlData @params bindData @return Integer
   */
  public Integer transferUpdate(Map sqlData, Map bindData) {
    Object sql = sqlData.get("sql_string"); // 原SQL数据
    String datasource = sqlData.get("datasource_code").toString(); // 连接数据库
    // The affected row count goes back to transferSql, which checks it for success.
    Integer ret = dbApiDao.dbUpdate(datasource, sql.toString(), bindData); // 返回影响行数
    return ret;
  }

}
