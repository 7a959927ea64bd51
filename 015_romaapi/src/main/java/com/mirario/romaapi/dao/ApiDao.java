/*
 * Reads and writes the admin backend's own tables through one injected NamedParameterJdbcTemplate:
 * admin users, roles, permissions, role links, pages, SQL definitions, API and item records and
 * datasource settings. Single-row lookups turn an empty result into a map holding only
 * sysErrorCode "500" instead of throwing. Most save methods share one pattern: an empty edit id
 * inserts and returns the generated key, while a non-empty id is written into the caller's map as
 * "id" and an update returns the affected row count. Role-permission and user-role link rows are
 * rebuilt by deleting and then inserting a multi-row VALUES list whose values are bound as indexed
 * named parameters. The "has" and "used" checks return true when no row references the target.
 */
package com.mirario.romaapi.dao;

import com.mirario.romaapi.utils.CommonUtil;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Repository;

/**
 * api接口 dao层
 */
@Repository
public class ApiDao {

    /**
     * Every statement in this class runs through this one template; no method here switches to
     * another datasource.
     */
    @Autowired
    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * Supplies the LIMIT text for role paging and trims the comma-joined VALUES list in saveUser.
     */
    @Autowired
    private CommonUtil commonUtil;

    /**
     * 查询指定用户的信息
     *
     * @param adminName admin表用户名
     * @return Map<String, Object> 用户信息
     */
    public Map<String, Object> adminInfoQueryForMap(String adminName) {
        // queryForMap throws EmptyResultDataAccessException when no row matches, and that is the
        // only exception caught here. The is_enable=1 filter means a disabled admin is reported as
        // not found.
        try {
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("admin_name", adminName);
            return namedParameterJdbcTemplate.queryForMap("SELECT * FROM `admin_user` where admin_name = :admin_name AND is_enable=1", paramMap);
        } catch (EmptyResultDataAccessException e) {
            // This map has no column keys, so callers must test for sysErrorCode to tell "not
            // found" from a real user row.
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("sysErrorCode", "500");
            return resultMap;
        }
    }

    /**
     * 查询指定用户的信息
     *
     * @param userID 用户id
     * @return Map<String, Object> 用户信息
     */
    public Map<String, Object> userInfoByIdQueryForMap(String userID) {
        try {
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("admin_id", userID);
            // Same lookup as above but keyed by the id column; the string id is bound as a
            // parameter and compared by the database.
            return namedParameterJdbcTemplate.queryForMap("SELECT * FROM `admin_user` where id = :admin_id AND is_enable=1", paramMap);
        } catch (EmptyResultDataAccessException e) {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("sysErrorCode", "500");
            return resultMap;
        }
    }

    /**
     * 查询指定用户的信息(包含：启用和非启用)
     *
     * @param userID 用户id
     * @return Map<String, Object> 用户信息
     */
    public Map<String, Object> enableAndNoEnableUserInfoByIdQueryForMap(String userID) {
        try {
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("admin_id", userID);
            // There is no is_enable condition, so disabled users are returned too, unlike
            // userInfoByIdQueryForMap.
            return namedParameterJdbcTemplate.queryForMap("SELECT * FROM `admin_user` where id = :admin_id ", paramMap);
        } catch (EmptyResultDataAccessException e) {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("sysErrorCode", "500");
            return resultMap;
        }
    }

    /**
     * 添加权限
     *
     * @param bindValue 权限信息
     */
    public void addPermissions(Map bindValue) {
        // Placeholders use snake_case keys, so bindValue must contain every one of them
        // (parent_id, page_id and so on); the template fails before executing if a key is missing.
        String sql = "INSERT INTO `roma_permissions` (`parent_id`,`page_id`,`sort`,`value`,`display_name`,`description`,`type`,`created_at`,`icon`,`is_enable`) value(:parent_id,:page_id,:sort,:value,:display_name,:description,:type,:created_at,:icon,:is_enable) ";
        namedParameterJdbcTemplate.update(sql, bindValue);
    }

    /**
     * 根据id和类型获取详情数据
     *
     * @param tableName 表名
     * @param id        id
     * @return Map<String, Object>
     */
    public Map getDetailsInfoByIdAndType(String tableName, String id) {
        try {
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("id", id);
            // The caller-supplied table name is wrapped by quoteIdentifier so it is read as one
            // backquoted identifier, while id stays a bound parameter.
            return namedParameterJdbcTemplate.queryForMap("SELECT * FROM " + quoteIdentifier(tableName) + " where id = :id", paramMap);
        } catch (EmptyResultDataAccessException e) {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("sysErrorCode", "500");
            return resultMap;
        }
    }

    /**
     * 根据角色id获取权限ids
     *
     * @param id 角色id
     * @return List<Map < String, Object>>
     */
    public List<Map<String, Object>> getAllPermissionByRoleId(String id) {
        // Returns every link row for the role, or an empty list when it has none.
        String sql = " SELECT * FROM `roma_permission_role` WHERE role_id=:id ";
        Map<String, Object> bindValue = new HashMap<>();
        bindValue.put("id", id);
        return namedParameterJdbcTemplate.queryForList(sql, bindValue);
    }

    /**
     * 根据用户id获取角色ids
     *
     * @param id 用户id
     * @return List<Map < String, Object>>
     */
    public List<Map<String, Object>> getAllRoleByUserId(String id) {
        // Returns every user-role link row for the user, or an empty list when there are none.
        String sql = " SELECT * FROM `roma_role_user` WHERE user_id=:id ";
        Map<String, Object> bindValue = new HashMap<>();
        bindValue.put("id", id);
        return namedParameterJdbcTemplate.queryForList(sql, bindValue);
    }

    /**
     * 添加角色信息
     *
     * @param bindValue 角色信息
     * @return Integer
     */
    public Integer addRole(Map<String, Object> bindValue) {
        String insertSql = " INSERT INTO `roma_roles` (`role_name`,`role_description`,`is_enable`,`created_at`)  VALUES (:roleName,:roleDesc,:isEnable,:createdAt)  ";
        KeyHolder keyHolder = new GeneratedKeyHolder();
        namedParameterJdbcTemplate.update(insertSql, new MapSqlParameterSource(bindValue), keyHolder);
        // The returned value is the new role's generated id, not a row count.
        return keyHolder.getKey().intValue();
    }

    /**
     * 编辑角色信息
     *
     * @param bindValue 角色信息
     * @return Integer
     */
    public Integer editRole(Map<String, Object> bindValue) {
        String editSql = " UPDATE `roma_roles` SET `role_name`=:roleName,`role_description`=:roleDesc,`is_enable`=:isEnable WHERE id=:id";
        // Returns the number of rows updated, so 0 means no role has that id.
        return namedParameterJdbcTemplate.update(editSql, bindValue);
    }

    /**
     * 编辑角色权限
     *
     * @param info 传递的参数
     * @param id   角色id
     * @return Integer
     */
    public Integer editRolePermission(String info, String id) {
        // All existing permission links of the role are deleted first, so the insert below
        // replaces the whole set rather than adding to it.
        Map<String, Object> delParams = new HashMap<>();
        delParams.put("id", id);
        String delRolePermissionSql = " DELETE FROM `roma_permission_role` WHERE role_id=:id ";
        namedParameterJdbcTemplate.update(delRolePermissionSql, delParams);

        Map<String, Object> addMap = new HashMap<>();
        // The inserted role ids come from the pairs inside info, not from id; for info
        // "(3,7),(3,9)" the SQL ends in " (:roleId0,:permissionId0), (:roleId1,:permissionId1)".
        String insertSql = " INSERT INTO `roma_permission_role` (`role_id`,`permission_id`) VALUES  " + bindRolePermissionValues(info, addMap);
        return namedParameterJdbcTemplate.update(insertSql, addMap);
    }

    /**
     * 添加角色权限
     *
     * @param info 传递的参数
     * @return Integer
     */
    public Integer addRolePermission(String info) {
        Map<String, Object> map = new HashMap<>();
        // Unlike editRolePermission nothing is deleted first, so existing links for the same role
        // remain.
        String insertSql = " INSERT INTO `roma_permission_role` (`role_id`,`permission_id`) VALUES  " + bindRolePermissionValues(info, map);
        return namedParameterJdbcTemplate.update(insertSql, map);
    }

    /**
     * 将 (role_id,permission_id) 列表转换为命名参数形式
     *
     * @param info   传递的参数
     * @param params 绑定参数
     * @return String
     */
    private String bindRolePermissionValues(String info, Map<String, Object> params) {
        // The pattern captures the text inside each innermost pair of parentheses; a null info is
        // treated as empty, so no groups are found and an empty string is returned.
        Matcher matcher = Pattern.compile("\\(([^()]*)\\)").matcher(info == null ? "" : info);
        StringBuilder values = new StringBuilder();
        int index = 0;
        while (matcher.find()) {
            // The -1 limit keeps trailing empty fields, so "3," splits into two parts and "3,4,"
            // into three; only exactly two parts pass the check.
            String[] pair = matcher.group(1).split(",", -1);
            if (pair.length != 2) {
                throw new IllegalArgumentException("invalid role permission values");
            }
            // The index ties each pair's two keys to its placeholders; "('3','7')" at index 0
            // binds roleId0="3" and permissionId0="7".
            params.put("roleId" + index, unquoteValue(pair[0]));
            params.put("permissionId" + index, unquoteValue(pair[1]));
            // A comma is added only before the second and later groups, so the list never starts
            // or ends with one.
            if (values.length() > 0) {
                values.append(",");
            }
            values.append(" (:roleId").append(index).append(",:permissionId").append(index).append(")");
            index++;
        }
        return values.toString();
    }

    /**
     * Trims whitespace and strips one matching pair of surrounding single or double quotes; the
     * length check keeps a lone quote character intact. " '5' " becomes "5", while "'5\"" is
     * returned unchanged.
     */
    private String unquoteValue(String value) {
        String v = value.trim();
        if (v.length() >= 2 && ((v.startsWith("'") && v.endsWith("'")) || (v.startsWith("\"") && v.endsWith("\"")))) {
            v = v.substring(1, v.length() - 1);
        }
        return v;
    }

    private String quoteIdentifier(String name) {
        // Doubles any embedded backquote and wraps the name in backquotes, so "a`b" becomes
        // "`a``b`" and cannot end the identifier early.
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * 保存页面详情
     *
     * @param bindValue 页面内容详情
     * @param editId    修改id
     * @return Integer
     */
    public Integer addPageDetails(Map<String, Object> bindValue, String editId) {
        String sql = "";
        // editId must not be null; an empty string selects the insert branch.
        if (editId.length() == 0) {
            sql = " INSERT INTO `page_details` (`page_name`,`page_code`,`page_json`,`created_at`,`is_enable`,`front_path`,`page_description`)  VALUES (:pageName,:pageCode,:pageJson,:createdAt,:isEnable,:frontPath,:pageDesc)  ";
            KeyHolder keyHolder = new GeneratedKeyHolder();
            namedParameterJdbcTemplate.update(sql, new MapSqlParameterSource(bindValue), keyHolder);
            // The insert branch returns the generated page id; the update branch returns the
            // affected row count.
            return keyHolder.getKey().intValue();
        } else {
            // The caller's map is modified: "id" is added so the WHERE clause can bind it.
            bindValue.put("id", editId);
            // created_at is not in the SET list, so editing keeps the original creation time.
            sql = " UPDATE `page_details` SET `page_name`=:pageName,`page_code`=:pageCode,`page_json`=:pageJson,`is_enable`=:isEnable,`front_path`=:frontPath,`page_description`=:pageDesc WHERE id=:id";
            return namedParameterJdbcTemplate.update(sql, bindValue);
        }
    }

    /**
     * 保存数据源配置
     *
     * @param bindValue 数据源配置参数
     * @param editId    修改id
     * @return Integer
     */
    public Integer saveDatasource(Map<String, Object> bindValue, String editId) {
        String sql = "";
        if (editId.length() == 0) {
            // The password is stored exactly as it appears in bindValue.
            sql = " INSERT INTO `datasource_config` (`datasource_url`,`datasource_code`,`datasource_username`,`datasource_password`,`created_at`)  VALUES (:datasourceUrl,:datasourceCode,:datasourceUsername,:datasourcePassword,:createdAt)  ";
            KeyHolder keyHolder = new GeneratedKeyHolder();
            namedParameterJdbcTemplate.update(sql, new MapSqlParameterSource(bindValue), keyHolder);
            return keyHolder.getKey().intValue();
        } else {
            bindValue.put("id", editId);
            // created_at is left untouched when a datasource is edited.
            sql = " UPDATE `datasource_config` SET `datasource_url`=:datasourceUrl,`datasource_code`=:datasourceCode,`datasource_username`=:datasourceUsername,`datasource_password`=:datasourcePassword  WHERE id=:id";
            return namedParameterJdbcTemplate.update(sql, bindValue);
        }
    }

    /**
     * 保存sql详情
     *
     * @param bindValue 保存的详情内容
     * @param editId    修改id
     * @return Integer
     */
    public Integer addSqlDetails(Map<String, Object> bindValue, String editId) {
        String sql = "";
        if (editId.length() == 0) {
            // On insert the actionUser value fills created_user.
            sql = " INSERT INTO `sql_details` (`sql_name`,`sql_code`,`sql_string`,`sql_type`,`is_list`,`is_enable`,`created_user`,`created_at`,`sql_description`, `datasource_code`)  VALUES (:sqlName,:sqlCode,:sqlString,:sqlType,:isList,:isEnable,:actionUser,:createdAt, :sqlDesc, :datasourceCode)  ";
            KeyHolder keyHolder = new GeneratedKeyHolder();
            namedParameterJdbcTemplate.update(sql, new MapSqlParameterSource(bindValue), keyHolder);
            return keyHolder.getKey().intValue();
        } else {
            bindValue.put("id", editId);
            // On update the same actionUser key fills update_user, and created_user and created_at
            // are left unchanged.
            sql = " UPDATE `sql_details` SET `sql_name`=:sqlName,`sql_code`=:sqlCode,`sql_string`=:sqlString,`sql_type`=:sqlType,`is_list`=:isList,`is_enable`=:isEnable,`sql_description`=:sqlDesc,`update_user`=:actionUser,`datasource_code`=:datasourceCode WHERE id=:id";
            return namedParameterJdbcTemplate.update(sql, bindValue);
        }
    }

    /**
     * 保存api详情
     *
     * @param bindValue 保存的内容
     * @param editId    修改id
     * @return Integer
     */
    public Integer saveApiDetails(Map<String, Object> bindValue, String editId) {
        String sql = "";
        if (editId.length() == 0) {
            // Inserting returns the generated api_details id.
            sql = " INSERT INTO `api_details` (`api_name`,`api_code`,`api_description`,`is_enable`,`created_at`) VALUES (:apiName,:apiCode,:apiDesc,:isEnable,:createdAt)  ";
            KeyHolder keyHolder = new GeneratedKeyHolder();
            namedParameterJdbcTemplate.update(sql, new MapSqlParameterSource(bindValue), keyHolder);
            return keyHolder.getKey().intValue();
        } else {
            bindValue.put("id", editId);
            // Editing changes name, code, description and enable flag only.
            sql = " UPDATE `api_details` SET `api_name`=:apiName,`api_code`=:apiCode,`api_description`=:apiDesc,`is_enable`=:isEnable WHERE id=:id";
            return namedParameterJdbcTemplate.update(sql, bindValue);
        }
    }

    /**
     * 保存item详情
     *
     * @param bindValue 保存的内容
     * @param editId    修改id
     * @return Integer
     */
    public Integer saveItemDetails(Map<String, Object> bindValue, String editId) {
        String sql = "";
        if (editId.length() == 0) {
            // Inserting returns the generated item_details id.
            sql = " INSERT INTO `item_details` (`item_name`,`item_code`,`item_description`,`is_enable`,`created_at`) VALUES (:itemName,:itemCode,:itemDesc,:isEnable,:createdAt)  ";
            KeyHolder keyHolder = new GeneratedKeyHolder();
            namedParameterJdbcTemplate.update(sql, new MapSqlParameterSource(bindValue), keyHolder);
            return keyHolder.getKey().intValue();
        } else {
            bindValue.put("id", editId);
            // Editing changes name, code, description and enable flag only; 0 means no row matched
            // the id.
            sql = " UPDATE `item_details` SET `item_name`=:itemName,`item_code`=:itemCode,`item_description`=:itemDesc,`is_enable`=:isEnable WHERE id=:id";
            return namedParameterJdbcTemplate.update(sql, bindValue);
        }
    }

    /**
     * 获取所有角色总数
     *
     * @param bindValue 传递参数
     * @return Integer
     */
    public Integer getAllRoleListHasPagingCount(Map bindValue) {
        // The inner query has no placeholders, so entries in bindValue do not filter the count;
        // the total is every row in roma_roles.
        String countInnerSql = " SELECT * FROM `roma_roles` WHERE 1=1 ";
        String countSql = "SELECT COUNT(*) AS `totalData` FROM ( " + countInnerSql + " ) AS ROMA";
        // COUNT(*) always yields exactly one row, so queryForObject does not hit an empty result
        // here.
        return namedParameterJdbcTemplate.queryForObject(countSql, bindValue, Integer.class);
    }

    /**
     * 获取所有角色信息(分页)
     *
     * @param bindValue 传递参数
     * @param page      页数
     * @param perPage   一页显示数目
     * @param count     总数
     * @return List<Map < String, Object>>
     */
    public List<Map<String, Object>> getAllRoleListHasPaging(Map bindValue, String page, String perPage, Integer count) {
        // The LIMIT text is built by CommonUtil from count, page and perPage and is concatenated,
        // not bound, so it alone decides the offset and row count.
        String limitAfter = commonUtil.calcPagingString(count, page, perPage);
        // Rows come newest id first.
        String listSql = "SELECT  *  FROM `roma_roles` WHERE 1=1 ORDER BY `id` DESC  LIMIT " + limitAfter;
        return namedParameterJdbcTemplate.queryForList(listSql, bindValue);
    }

    /**
     * 获取所有角色信息(获取所有)
     *
     * @return List<Map < String, Object>>
     */
    public List<Map<String, Object>> getAllRoleForList() {
        Map<String, Object> paramMap = new HashMap<>();
        // The statement has no placeholders, so an empty parameter map is enough.
        String sql = " SELECT  * FROM `roma_roles`";
        return namedParameterJdbcTemplate.queryForList(sql, paramMap);
    }

    /**
     * 保存用户信息
     *
     * @param bindValue 用户信息
     * @param userRole  用户角色信息
     * @param userId    用户id
     * @return Integer
     */
    public Integer saveUser(Map bindValue, String userRole, String userId) {
        // A non-empty userId updates the existing user; the password column is not part of the
        // update.
        if (userId.length() > 0) {
            bindValue.put("id", userId);
            String updateUserInfoSql = " UPDATE `admin_user` SET `admin_name`=:adminName,`admin_avatar`=:apiUploadPic,`is_enable`=:isEnable,`admin_email`=:adminEmail,`admin_phone`=:adminPhone WHERE id=:id ";
            Integer row = namedParameterJdbcTemplate.update(updateUserInfoSql, bindValue);
            // When no user row was updated, the role links are left unchanged and 0 is returned.
            if (row > 0) {
                Map<String, Object> delParams = new HashMap<>();
                delParams.put("id", userId);
                // All current role links of the user are removed before any new ones are inserted;
                // with an empty userRole the user ends up with no roles.
                String delRolePermissionSql = " DELETE FROM `roma_role_user` WHERE user_id=:id ";
                namedParameterJdbcTemplate.update(delRolePermissionSql, delParams);

                if (userRole.length() > 0) {
                    // The LinkedHashSet drops repeated role ids and keeps first-seen order, so
                    // "2,5,2" yields "2" then "5"; an input such as "2,,5" still keeps an empty
                    // id.
                    LinkedHashSet<String> uniqueRole = new LinkedHashSet<>();
                    for (String s : userRole.split(",")) {
                        uniqueRole.add(s);
                    }
                    String values = "";
                    Map addRoleUserMap = new HashMap<>();
                    addRoleUserMap.put("userId", userId);
                    // 角色id以命名参数绑定
                    int roleIndex = 0;
                    for (String val : uniqueRole) {
                        // For "2,5" this binds roleId0="2" and roleId1="5", and values becomes "
                        // (:userId,:roleId0), (:userId,:roleId1)," before the trim call.
                        String roleKey = "roleId" + roleIndex++;
                        addRoleUserMap.put(roleKey, val);
                        values += " (:userId,:" + roleKey + "),";
                    }
                    values = commonUtil.trimFirstAndLastChar(values, ",");
                    String insertSql = " INSERT INTO `roma_role_user` (`user_id`, `role_id`) VALUES  " + values;
                    Integer addRoleUserRow = namedParameterJdbcTemplate.update(insertSql, addRoleUserMap);
                    // The result is the number of link rows inserted, not the user row count.
                    return addRoleUserRow;
                } else {
                    // With no roles given, the user update count is returned after the old links
                    // were deleted.
                    return row;
                }
            } else {
                return 0;
            }
        } else {
            // New users are inserted with the adminPassword value exactly as supplied in
            // bindValue.
            String sql = " INSERT INTO `admin_user` (`admin_name`,`admin_password`,`created_at`,`admin_avatar`,`is_enable`,`admin_email`,`admin_phone`) VALUES (:adminName,:adminPassword,:createdAt,:apiUploadPic,:isEnable,:adminEmail,:adminPhone)  ";
            KeyHolder keyHolder = new GeneratedKeyHolder();
            namedParameterJdbcTemplate.update(sql, new MapSqlParameterSource(bindValue), keyHolder);
            // k is the generated user id; it is bound as userId for the role links below.
            int k = keyHolder.getKey().intValue();
            if (userRole.length() > 0) {
                LinkedHashSet<String> uniqueRole = new LinkedHashSet<>();
                for (String s : userRole.split(",")) {
                    uniqueRole.add(s);
                }
                String values = "";
                Map addRoleUserMap = new HashMap<>();
                addRoleUserMap.put("userId", k);
                // 角色id以命名参数绑定
                int roleIndex = 0;
                for (String val : uniqueRole) {
                    String roleKey = "roleId" + roleIndex++;
                    addRoleUserMap.put(roleKey, val);
                    values += " (:userId,:" + roleKey + "),";
                }
                values = commonUtil.trimFirstAndLastChar(values, ",");
                String insertSql = " INSERT INTO `roma_role_user` (`user_id`, `role_id`) VALUES  " + values;
                Integer addRoleUserRow = namedParameterJdbcTemplate.update(insertSql, addRoleUserMap);
                // With roles given, the new user's id is not returned, only the number of link
                // rows inserted.
                return addRoleUserRow;
            } else {
                // Without roles, the caller receives the new user's generated id.
                return k;
            }
        }
    }

    /**
     * 保存权限信息
     *
     * @param bindValue 权限信息
     * @param id        权限id
     * @return Integer
     */
    public Integer savePermission(Map bindValue, String id) {
        // Every exception, including a missing key or an absent generated key, is turned into 0,
        // so 0 can mean failure as well as "no row updated".
        try {
            if (id.length() > 0) {
                bindValue.put("id", id);
                // The update also overwrites created_at with the supplied value.
                String updateSql = " UPDATE `roma_permissions` SET `parent_id`=:parentId,`object_type`=:objectType,`object_id`=:objectId,`is_dir`=:isMenu,`permission_sort`=:permissionSort,`permissions_icon`=:permissionsIcon,`is_enable`=:isEnable,`created_at`=:createdAt,`menu_name`=:menuName,`is_visible`=:isVisible,`permission_describe`=:permissionDescribe  WHERE id=:id ";
                return namedParameterJdbcTemplate.update(updateSql, bindValue);
            } else {
                String insertAql = " INSERT INTO `roma_permissions` (`parent_id`,`object_type`,`object_id`,`is_dir`,`permission_sort`,`permissions_icon`,`is_enable`,`created_at`,`menu_name`,`is_visible`,`permission_describe`) VALUES (:parentId,:objectType,:objectId,:isMenu,:permissionSort,:permissionsIcon,:isEnable,:createdAt,:menuName,:isVisible,:permissionDescribe)  ";
                KeyHolder keyHolder = new GeneratedKeyHolder();
                namedParameterJdbcTemplate.update(insertAql, new MapSqlParameterSource(bindValue), keyHolder);
                // On insert the generated permission id is returned.
                return keyHolder.getKey().intValue();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 判断是否有子权限
     *
     * @param bindValue 传递参数
     * @return Boolean
     */
    public Boolean hasSonPermissionById(Map bindValue) {
        // Reads every child row only to test for existence; the key must be "id" and it is matched
        // against parent_id.
        String hasSql = " SELECT * FROM `roma_permissions` WHERE `parent_id`=:id ";
        List<Map<String, Object>> resMap2 = namedParameterJdbcTemplate.queryForList(hasSql, bindValue);
        if (resMap2 != null && resMap2.size() >= 1) {
            // Returns false when children exist and true when none do.
            return false;
        }
        return true;
    }

    /**
     * 通过id删除权限
     *
     * @param bindValue 传递参数
     * @return Integer
     */
    public Integer deletePermissionById(Map bindValue) {
        // bindValue must contain "id"; the result is the number of rows deleted.
        String sql = " DELETE FROM `roma_permissions` WHERE id=:id ";
        return namedParameterJdbcTemplate.update(sql, bindValue);
    }

    /**
     * 根据权限的objectId和objectType查询是否有被使用
     *
     * @param bindValue 传递参数
     * @return Boolean
     */
    public Boolean usedPermissionByObjectId(Map bindValue) {
        // Returns true when no permission row points at this objectType and objectId pair, false
        // when one or more do.
        String hasUserSql = " SELECT * FROM `roma_permissions` WHERE `object_type`=:objectType AND `object_id`=:objectId ";
        List<Map<String, Object>> resMap2 = namedParameterJdbcTemplate.queryForList(hasUserSql, bindValue);
        if (resMap2 != null && resMap2.size() >= 1) {
            return false;
        }
        return true;
    }

    /**
     * 删除指定表中对应id的信息
     *
     * @param bindValue 传递的参数
     * @param tableName 表名
     * @return Integer
     */
    public Integer deleteDetailsDataByTableNameAndId(Map bindValue, String tableName) {
        // The table name is quoted as an identifier; bindValue must contain "id".
        String sql = " DELETE FROM " + quoteIdentifier(tableName) + " WHERE id=:id ";
        return namedParameterJdbcTemplate.update(sql, bindValue);
    }

    /**
     * 根据datasourceCode查询是否有被使用
     *
     * @param params 传递参数
     * @return Boolean
     */
    public Boolean usedDatasource(Map params) {
        Map sqlParams = new HashMap<>();
        // The code is read from the snake_case key "datasource_code" and rebound under the
        // camelCase name used in the SQL.
        sqlParams.put("datasourceCode", params.get("datasource_code"));
        String hasUserSql = " SELECT * FROM `sql_details` WHERE `datasource_code`=:datasourceCode";
        List<Map<String, Object>> resMap2 = namedParameterJdbcTemplate.queryForList(hasUserSql, sqlParams);
        // Returns false if any SQL definition still uses the datasource code, true otherwise.
        if (resMap2 != null && resMap2.size() >= 1) {
            return false;
        }
        return true;
    }

    /**
     * 通过id删除数据源配置
     *
     * @param bindValue 传递参数
     * @return Integer
     */
    public Integer deleteDatasourceById(Map bindValue) {
        // Returns the number of datasource_config rows deleted for the bound id.
        String sql = " DELETE FROM `datasource_config` WHERE id=:id ";
        return namedParameterJdbcTemplate.update(sql, bindValue);
    }
}
