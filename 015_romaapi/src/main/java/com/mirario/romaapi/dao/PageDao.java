/*
 * Runs read-only queries over the page, permission, SQL, API, item, datasource, role and admin
 * user tables through the injected NamedParameterJdbcTemplate, returning rows as
 * column-label-to-value maps. Paged listings come in pairs per table. The count method wraps an
 * unfiltered select in COUNT(*). The matching list method takes a count argument and passes it,
 * with the page and page-size strings, to CommonUtil.calcPagingString, then appends the returned
 * text after LIMIT. No method writes, and no state is kept between calls beyond the two injected
 * beans.
 */
package com.mirario.romaapi.dao;

import com.mirario.romaapi.utils.CommonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class PageDao {

    @Autowired
    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * Used only by the paged list methods, to build the text that follows LIMIT.
     */
    @Autowired
    private CommonUtil commonUtil;


    /**
     * 根据page_code获取page_json
     */
    public Map dbQueryForMap(String pageCode) {
        // queryForMap needs exactly one row: zero rows throw EmptyResultDataAccessException,
        // caught below, while several rows with the same page_code throw
        // IncorrectResultSizeDataAccessException, which is not caught and reaches the caller.
        try {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("page_code", pageCode);
            // On success the map holds only the page_json key, so a caller can tell success from
            // failure by whether sysErrorCode is present.
            return namedParameterJdbcTemplate.queryForMap("SELECT `page_json` FROM `page_details` where `page_code` = :page_code", paramMap);
        } catch (EmptyResultDataAccessException e) {
            // An unknown page code yields this error map instead of an exception; the code is the
            // string "500", not a number.
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("sysErrorCode", "500");
            resultMap.put("sysErrorMessage", "operation failed");
            return resultMap;
        }
    }

    public List<Map<String,Object>> getMenuForList() {
            Map<String,Object> paramMap = new HashMap<>();
            // Lists only enabled rows whose object_type is 'page', in permission_sort order. The
            // LEFT JOIN keeps a permission whose object_id matches no page_details id, with path
            // and url then null. The aliases mean rows carry the keys icon, path, url and label
            // rather than the column names.
            String sql = " SELECT  `rp`.`is_visible`,`rp`.`id`,`rp`.`parent_id`,`rp`.`permissions_icon` as `icon`,`rp`.`object_type`,`rp`.`object_id`,`pd`.`page_code` AS `path`,`pd`.`front_path` AS `url`,`rp`.`menu_name` AS `label` FROM `roma_permissions` AS `rp` LEFT JOIN `page_details` AS `pd` ON `pd`.`id`=`rp`.`object_id` WHERE `rp`.`is_enable`=1   and `rp`.`object_type`='page'    ORDER BY `rp`.`permission_sort` ASC ";
            return namedParameterJdbcTemplate.queryForList(sql, paramMap);
    }

    public List<Map<String,Object>> getAllMenuForList() {
        Map<String,Object> paramMap = new HashMap<>();
        // Unlike getMenuForList, every permission is returned, disabled ones and every object_type
        // included, with raw column names and no page join; WHERE 1=1 filters nothing.
        String sql = " SELECT  `rp`.`is_enable`,`rp`.`id`,`rp`.`parent_id`,`rp`.`permissions_icon`,`rp`.`object_type`,`rp`.`object_id`,`rp`.`is_dir`,`rp`.`permission_sort`,`rp`.`menu_name` FROM `roma_permissions` AS `rp`" +
                " WHERE  1=1  ORDER BY `rp`.`permission_sort` ASC";
        return namedParameterJdbcTemplate.queryForList(sql, paramMap);
    }

    public List<Map<String,Object>> getPageMenuForList() {
        Map<String,Object> paramMap = new HashMap<>();
        // The join does not check object_type, so any permission whose object_id equals a page id
        // gets that page's code and name, and a row with no match has null page_code and
        // page_name.
        String sql = " SELECT  `pd`.`page_code`,`pd`.`page_name`,`rp`.`is_enable`,`rp`.`id`,`rp`.`parent_id`,`rp`.`permissions_icon`,`rp`.`object_type`,`rp`.`object_id`,`rp`.`is_dir`,`rp`.`permission_sort`,`rp`.`menu_name` FROM `roma_permissions` AS `rp` " +
                " LEFT JOIN `page_details` as `pd` ON `pd`.`id`=`rp`.`object_id`" +
                " WHERE 1=1 ORDER BY `rp`.`permission_sort` ASC";
        return namedParameterJdbcTemplate.queryForList(sql, paramMap);
    }

    public List<Map<String,Object>> getAllPageList() {
        Map<String,Object> paramMap = new HashMap<>();
        // Returns every page row in one list, highest id first, with no limit.
        String sql = " SELECT  *  FROM `page_details` WHERE 1=1 ORDER BY `id` DESC ";
        return namedParameterJdbcTemplate.queryForList(sql, paramMap);
    }

    public List<Map<String,Object>> getAllPageListHasPaging(Map bindValue,String page, String perPage,Integer count) {
        // page and perPage reach calcPagingString unparsed, and its result goes into the SQL
        // verbatim, so its format alone decides which slice is read.
        String limitAfter = commonUtil.calcPagingString(count, page, perPage);
        // Ordering by id DESC puts the highest ids on the first page and gives each call the same
        // row order.
        String listSql = "SELECT  *  FROM `page_details` WHERE 1=1 ORDER BY `id` DESC " +
                " LIMIT " + limitAfter;
        return namedParameterJdbcTemplate.queryForList(listSql, bindValue);
    }

    public Integer getAllPageListHasPagingCount(Map bindValue){
        String countInnerSql = " SELECT * FROM `page_details` WHERE 1=1 "  ;
        // The inner select has no filter, so totalData is the row count of the whole table, e.g.
        // 23 rows gives 23. COUNT(*) always yields one row, so queryForObject never hits the
        // empty-result case.
        String countSql = "SELECT COUNT(*) AS `totalData` FROM ( " + countInnerSql + " ) AS ROMA";
        return namedParameterJdbcTemplate.queryForObject(countSql, bindValue, Integer.class);
    }

    public Integer getAllSqlListHasPagingCount(Map bindValue){

        // Same count-then-list pairing as the page listing, applied to sql_details.
        String countInnerSql = " SELECT * FROM `sql_details` WHERE 1=1 "  ;
        String countSql = "SELECT COUNT(*) AS `totalData` FROM ( " + countInnerSql + " ) AS ROMA";
        Integer count = namedParameterJdbcTemplate.queryForObject(countSql, bindValue, Integer.class);

        return count;
    }

    public List<Map<String,Object>> getAllSqlListHasPaging(Map bindValue,String page, String perPage,Integer count) {
        String limitAfter = commonUtil.calcPagingString(count, page, perPage);
        String listSql = "SELECT  *  FROM `sql_details` WHERE 1=1 ORDER BY `id` DESC " +
                " LIMIT " + limitAfter;
        return namedParameterJdbcTemplate.queryForList(listSql, bindValue);
    }

    public Integer getAllDatasourceListHasPagingCount(Map bindValue){

        // Counts every datasource_config row; the paged list below reads the same unfiltered
        // table.
        String countInnerSql = " SELECT * FROM `datasource_config` WHERE 1=1 "  ;
        String countSql = "SELECT COUNT(*) AS `totalData` FROM ( " + countInnerSql + " ) AS ROMA";
        return namedParameterJdbcTemplate.queryForObject(countSql, bindValue, Integer.class);
    }

    public List<Map<String,Object>> getAllDatasourceListHasPaging(Map bindValue,String page, String perPage,Integer count) {
        String limitAfter = commonUtil.calcPagingString(count, page, perPage);
        String listSql = "SELECT  *  FROM `datasource_config` WHERE 1=1 ORDER BY `id` DESC " +
                " LIMIT " + limitAfter;
        return namedParameterJdbcTemplate.queryForList(listSql, bindValue);
    }

    public Integer getAllApiListHasPagingCount(Map bindValue){

        // Counts all api_details rows for the paged API listing.
        String countInnerSql = " SELECT * FROM `api_details` WHERE 1=1 "  ;
        String countSql = "SELECT COUNT(*) AS `totalData` FROM ( " + countInnerSql + " ) AS ROMA";
        return namedParameterJdbcTemplate.queryForObject(countSql, bindValue, Integer.class);
    }

    public List<Map<String,Object>> getAllApiListHasPaging(Map bindValue,String page, String perPage,Integer count) {
        String limitAfter = commonUtil.calcPagingString(count, page, perPage);
        String listSql = "SELECT  *  FROM `api_details` WHERE 1=1 ORDER BY `id` DESC " +
                " LIMIT " + limitAfter;
        return namedParameterJdbcTemplate.queryForList(listSql, bindValue);
    }

    public Integer getAllItemListHasPagingCount(Map bindValue){

        // Counts all item_details rows for the paged item listing.
        String countInnerSql = " SELECT * FROM `item_details` WHERE 1=1 "  ;
        String countSql = "SELECT COUNT(*) AS `totalData` FROM ( " + countInnerSql + " ) AS ROMA";
        return namedParameterJdbcTemplate.queryForObject(countSql, bindValue, Integer.class);
    }

    public List<Map<String,Object>> getAllItemListHasPaging(Map bindValue,String page, String perPage,Integer count) {
        String limitAfter = commonUtil.calcPagingString(count, page, perPage);
        String listSql = "SELECT  *  FROM `item_details` WHERE 1=1 ORDER BY `id` DESC " +
                " LIMIT " + limitAfter;
        return namedParameterJdbcTemplate.queryForList(listSql, bindValue);
    }

    public List<Map<String,Object>> getAllSqlList() {
        Map<String,Object> paramMap = new HashMap<>();
        // Unpaged: every sql_details row, highest id first.
        String sql = " SELECT  *  FROM `sql_details` WHERE 1=1 ORDER BY `id` DESC ";
        return namedParameterJdbcTemplate.queryForList(sql, paramMap);
    }

    public List<Map<String,Object>> getAllApiList() {
        Map<String,Object> paramMap = new HashMap<>();
        String sql = " SELECT  *  FROM `api_details` WHERE 1=1 ORDER BY `id` DESC ";
        return namedParameterJdbcTemplate.queryForList(sql, paramMap);
    }

    public List<Map<String,Object>> getAllItemList() {
        Map<String,Object> paramMap = new HashMap<>();
        String sql = " SELECT  *  FROM `item_details` WHERE 1=1 ORDER BY `id` DESC ";
        return namedParameterJdbcTemplate.queryForList(sql, paramMap);
    }

    public List<Map<String,Object>> getAllRoleList() {
        Map<String,Object> paramMap = new HashMap<>();
        // Only roles with is_enable = 1 are returned, unlike the other whole-table lists.
        String sql = " SELECT  *  FROM `roma_roles` WHERE `is_enable`=1 ORDER BY `id` DESC ";
        return namedParameterJdbcTemplate.queryForList(sql, paramMap);
    }

    public List<Map<String,Object>> getAllDatasource() {
        Map<String,Object> paramMap = new HashMap<>();
        // No WHERE clause, so every configured datasource row comes back, url, username and
        // password columns included.
        String sql = " SELECT  *  FROM `datasource_config` ORDER BY `id` DESC ";
        return namedParameterJdbcTemplate.queryForList(sql, paramMap);
    }
    public Integer getAllUserListHasPagingCount(Map bindValue){
        // Counts all admin_user rows; pair with getAllUserListHasPaging as with the other tables.
        String countInnerSql = " SELECT * FROM `admin_user` WHERE 1=1 "  ;
        String countSql = "SELECT COUNT(*) AS `totalData` FROM ( " + countInnerSql + " ) AS ROMA";
        return namedParameterJdbcTemplate.queryForObject(countSql, bindValue, Integer.class);
    }

    public List<Map<String,Object>> getAllUserListHasPaging(Map bindValue,String page, String perPage,Integer count) {
        String limitAfter = commonUtil.calcPagingString(count, page, perPage);
        // Paged admin users, highest id first, sliced by the same calcPagingString LIMIT text.
        String listSql = "SELECT  *  FROM `admin_user` WHERE 1=1 ORDER BY `id` DESC " +
                " LIMIT " + limitAfter;
        return namedParameterJdbcTemplate.queryForList(listSql, bindValue);
    }

}
