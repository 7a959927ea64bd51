/*
 * Serves an admin back end that manages users, roles and permissions, plus the page, SQL, API,
 * item and datasource records those permissions point at. It turns request maps into ApiDao and
 * PageDao calls and turns DAO rows into response maps. Most write methods copy known request keys
 * into a camelCase parameter map, fill defaults, add createdAt for new rows and call one save
 * method; failure is reported by putting sysErrorCode into an otherwise empty map, so an empty map
 * means success. Listing methods either add a "code / name" show_name to each row or page through
 * a count query followed by a row query. Permission rows become a tree through treeMenu and
 * menuChild, which fill each node's path and labels through getPermissionDetails. Login checks a
 * captcha held in Redis, then the stored password hash, and returns a JWT.
 */
package com.mirario.romaapi.service;

import com.mirario.romaapi.dao.ApiDao;
import com.mirario.romaapi.dao.PageDao;
import com.mirario.romaapi.utils.CommonUtil;
import com.mirario.romaapi.utils.JWTUtil;
import com.mirario.romaapi.utils.SecurityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * Spring bean whose fields are all injected collaborators and never reassigned, so no request data
 * is kept between calls; every result depends on the arguments and on what the DAOs and Redis
 * hold.
 */
@Service
public class ApiService {
    /**
     * Holds captcha tokens: login reads the value stored under the client's captchaToken and
     * compares it with the typed captcha.
     */
    @Autowired
    private RedisTemplate<String, String> redisTemplate;
    @Autowired
    private ApiDao apiDao;
    @Autowired
    PageDao pageDao;
    /**
     * Encodes passwords in userSave and checks a plain password against the stored encoded one in
     * login.
     */
    @Autowired
    SecurityUtils securityUtils;
    @Autowired
    JWTUtil jwtUtil;
    /**
     * Supplies the timestamps, comma trimming, request-filter extraction and header-token lookups
     * used throughout.
     */
    @Autowired
    CommonUtil commonUtil;
    /**
     * 登录
     *
     * @param maps
     * @return
     */
    public Map<String, Object> login(Map<String, String[]> maps) {
        // Each of the four keys must be present with at least one value; Map.get returns null for
        // a missing key and the [0] access then throws NullPointerException. Only the first value
        // of a repeated parameter is used.
        String userName = maps.get("api_name")[0];
        String password = maps.get("api_password")[0];
        String captcha = maps.get("api_captcha")[0];
        String captchaToken = maps.get("captchaToken")[0];
        // The captcha is checked before the user lookup and the password match, so a wrong
        // captcha ends the login whatever the credentials are.
        String captchaTokenValue = redisTemplate.opsForValue().get(captchaToken);

        Map<String, Object> loginResult = new HashMap<>();
        //验证码验证
        if (!Boolean.TRUE.equals(redisTemplate.hasKey(captchaToken)) || !Objects.equals(captchaTokenValue, captcha)) {
            loginResult.put("sysErrorCode", "500");
            loginResult.put("sysErrorMessage", "验证码错误");
            return loginResult;
        }
        // The DAO reports an unknown name by returning a map that carries sysErrorCode rather than
        // null, and the check below relies on that convention.
        Map<String, Object> UserInfo = this.apiDao.adminInfoQueryForMap(userName); //将查询到的用户信息存入UserInfo

        if (UserInfo.containsKey("sysErrorCode")) {   //如果结果集中包含了sysErrorCode,则报未找到上述用户名
            loginResult.put("sysErrorCode", "500");
            loginResult.put("sysErrorMessage", "账号或密码错误");
            return loginResult;
        }
        // admin_password holds the stored encoded value, so it must be non-null or toString throws
        // before the password is compared.
        Object adminPassword = UserInfo.get("admin_password");
        String stringAdminPassword = adminPassword.toString();

        //查询的用户密码比对
        if (!securityUtils.matchesPassword(password, stringAdminPassword)) {
            // An unknown user and a wrong password produce identical result maps, both with code
            // 500 and the same message.
            loginResult.put("sysErrorCode", "500");
            loginResult.put("sysErrorMessage", "账号或密码错误");
            return loginResult;
        }

        //生成jwt token
        Map<String, Object> jwtInfo = new HashMap<>();
        // All claims are strings: id is the user's primary key as text and loginTime is whole
        // seconds from integer division, e.g. 12345678 ms becomes "12345".
        Object userId = UserInfo.get("id");
        String stringUserId = userId.toString();
        jwtInfo.put("id", stringUserId);
        jwtInfo.put("loginTime", "" + System.currentTimeMillis() / 1000);
        jwtInfo.put("name", userName);
        String jwtToken = jwtUtil.getToken(jwtInfo);
        // A successful login returns only loginToken and no sysErrorCode, which is how callers
        // tell it apart from each failure above.
        Map<String, Object> map = new HashMap<>();
        map.put("loginToken", jwtToken);
        return map;
    }

    /**
     * 获取用户信息
     *
     * @param headerToken
     * @return
     */
    public Map<String, Object> userInfo(String headerToken) {
        // An empty id from getUserIdByHeaderAuthorization skips the query and yields an empty map;
        // addSql reads the userName key this may fill.
        String userId = commonUtil.getUserIdByHeaderAuthorization(headerToken);
        Map<String, Object> map = new HashMap<>();
        if (userId.length() > 0) {
            Map<String, Object> userInfo = apiDao.userInfoByIdQueryForMap(userId);
            // Only admin_name is exposed, renamed to userName; a row without it leaves the map
            // empty.
            if (userInfo.containsKey("admin_name")) {
                map.put("userName", userInfo.get("admin_name"));
            }
        }
        return map;
    }

    /**
     * 根据id获取用户信息
     *
     * @param params
     * @return
     */
    public Map<String, Object> getUserInfoById(Map params) {
        Map<String, Object> map = new HashMap<>();
        // id is required and is used in its string form whatever type it arrived as; an empty id
        // returns an empty map with no query.
        String userId = params.get("id").toString();
        if (userId.length() > 0) {
            // The result keys are renamed to the keys userSave reads, such as admin_avatar
            // becoming api_upload_pic and role ids becoming user_role, so this map can be posted
            // back as an edit.
            Map<String, Object> userInfo = apiDao.enableAndNoEnableUserInfoByIdQueryForMap(userId);
            map.put("admin_name", userInfo.get("admin_name"));
            map.put("api_upload_pic", userInfo.get("admin_avatar"));
            map.put("is_enable", userInfo.get("is_enable"));
            map.put("admin_email", userInfo.get("admin_email"));
            map.put("admin_phone", userInfo.get("admin_phone"));
            // Role ids are joined with commas, e.g. rows with role_id 2 and 5 give "2,5," before
            // trimming; a user with no roles gets an empty user_role.
            List<Map<String, Object>> userAllRole = apiDao.getAllRoleByUserId(userId);
            String userAllRoleString = "";
            if (userAllRole.size() > 0) {
                for (int i = 0; i < userAllRole.size(); i++) {
                    Map nowRole = userAllRole.get(i);
                    String permissionId = nowRole.get("role_id").toString();
                    userAllRoleString += permissionId + ",";
                }
                userAllRoleString = commonUtil.trimFirstAndLastChar(userAllRoleString, ",");
            }
            map.put("user_role", userAllRoleString);
        }
        return map;
    }

    /**
     * 退出登录
     *
     * @param headerToken
     * @return
     */
    public Map<String, Object> logout(String headerToken) {
        // The returned code is the same fixed value whatever the token removal did.
        commonUtil.logoutDeleteRedisToken(headerToken);
        Map<String, Object> map = new HashMap<>();
        map.put("sysErrorCode", "50000");
        return map;
    }

    /**
     * 获取全部权限并树级化
     *
     * @return
     */
    public List permissionList() {
        // Both permission lists go through treeMenu and differ only in which rows pageDao returns.
        List<Map<String, Object>> menuData = pageDao.getAllMenuForList();
        return treeMenu(menuData);
    }

    /**
     * 获取页面菜单权限并树级化
     *
     * @return
     */
    public List selectPermissionList() {
        List<Map<String, Object>> menuData = pageDao.getPageMenuForList();
        return treeMenu(menuData);
    }

    /**
     * 获取角色列表数据
     *
     * @return
     */
    public Map roleList(Map<String, String> maps) {
        // page and perPage are passed on as raw strings with no number or range check; without
        // them the first page of 15 rows is asked for.
        String page = "1";
        String perPage = "15";
        Map res = new HashMap();
        // The count and the page query share the same filtered bind map, so count reflects the
        // same filter as rows, while page and perPage are read from the raw request map.
        Map bindData = commonUtil.filterApiBindParams(maps);
        if (maps.containsKey("page")) {
            page = maps.get("page");
        }
        if (maps.containsKey("perPage")) {
            perPage = maps.get("perPage");
        }
        // count is queried first because the page query takes it as an argument.
        Integer count = apiDao.getAllRoleListHasPagingCount(bindData);
        List info = apiDao.getAllRoleListHasPaging(bindData, page, perPage, count);
        res.put("count", count);
        res.put("rows", info);
        return res;
    }

    /**
     * 获取角色详情
     *
     * @return
     */
    public Map roleDetailById(Map params) {
        String id = params.get("id").toString();
        // The detail row map is returned itself, with permission_info added to it.
        Map info = apiDao.getDetailsInfoByIdAndType("roma_roles", id);

        List<Map<String, Object>> roleAllPermission = apiDao.getAllPermissionByRoleId(id);
        // Permission ids are joined with commas, e.g. 4 and 9 give "4,9," before trimming, the
        // same comma-joined form addRole splits when the role is saved back.
        String permissionAllString = "";
        if (roleAllPermission.size() > 0) {
            for (int i = 0; i < roleAllPermission.size(); i++) {
                Map map = roleAllPermission.get(i);
                String permissionId = map.get("permission_id").toString();
                permissionAllString += permissionId + ",";
            }
            permissionAllString = commonUtil.trimFirstAndLastChar(permissionAllString, ",");
        }
        info.put("permission_info", permissionAllString);
        return info;
    }

    /**
     * 获取sql详情
     *
     * @return
     */
    public Map sqlDetailById(Map params) {
        String id = params.get("id").toString();
        Map info = apiDao.getDetailsInfoByIdAndType("sql_details", id);
        // For an update statement a stored is_list of "0" is reported as "1"; every other type or
        // value passes through unchanged.
        if (info.get("sql_type").toString().equals("update")) {
            if (info.get("is_list").toString().equals("0")) {
                info.put("is_list", "1");
            }
        }
        return info;
    }

    /**
     * 删除数据源
     *
     * @return
     */
    public Map delDatasource(Map params) {
        Map ret = new HashMap();

        // id only builds a one-key delete map, while usedDatasource receives the whole request
        // map.
        String id = params.get("id").toString();

        // A false result from usedDatasource is what stops the delete with the in-use message;
        // true lets it go ahead.
        Boolean isUsed = apiDao.usedDatasource(params);
        if (!isUsed) {
            ret.put("sysErrorCode", "51000");
            ret.put("sysErrorMessage", "此数据被Sql使用中,无法删除");
            return ret;
        }

        Map deleteParams = new HashMap();
        deleteParams.put("id", id);
        // Fewer than one deleted row gives 51000 with no message; an empty map means the
        // datasource was removed.
        Integer delRet = apiDao.deleteDatasourceById(deleteParams);
        if (delRet < 1) {
            ret.put("sysErrorCode", "51000");
        }
        return ret;
    }

    /**
     * 删除其他详情
     *
     * @return
     */
    public Map delDetailById(Map params) {
        Map ret = new HashMap();
        String id = params.get("id").toString();
        // Both id and action are required; the action string picks the table and is also the
        // objectType for the permission check.
        String action = params.get("action").toString();
        String table = "";
        // The four actions match the object_type values handlePagePermission stores, so the usage
        // check looks at permissions of the same kind as the row being deleted.
        if (action.equals("sql")) {
            table = "sql_details";
        } else if (action.equals("item")) {
            table = "item_details";
        } else if (action.equals("api")) {
            table = "api_details";
        } else if (action.equals("page")) {
            table = "page_details";
        }
        Map hasUsedByPermission = new HashMap();
        hasUsedByPermission.put("objectType", action);
        hasUsedByPermission.put("objectId", id);
        // As in delDatasource, false means a permission still refers to this object and blocks the
        // delete.
        Boolean isUsedPermission = apiDao.usedPermissionByObjectId(hasUsedByPermission);
        if (!isUsedPermission) {
            ret.put("sysErrorCode", "51000");
            ret.put("sysErrorMessage", "此数据被权限使用中,无法删除");
            return ret;
        }
        Map deleteParams = new HashMap();
        deleteParams.put("id", id);
        Integer delRet = apiDao.deleteDetailsDataByTableNameAndId(deleteParams, table);
        if (delRet < 1) {
            ret.put("sysErrorCode", "51000");
        }
        return ret;
    }

    /**
     * 删除权限详情根据id
     *
     * @return
     */
    public Map deletePermissionById(Map params) {
        Map ret = new HashMap();
        String id = params.get("id").toString();

        Map hasParams = new HashMap();
        hasParams.put("id", id);
        // A false result means child permissions exist, so permissions have to be removed leaf
        // first, bottom-up through the tree treeMenu builds.
        Boolean hasRet = apiDao.hasSonPermissionById(hasParams);
        if (!hasRet) {
            ret.put("sysErrorCode", "51000");
            ret.put("sysErrorMessage", "此权限下有子权限,请先删除子权限");
            return ret;
        }
        // The same one-key map serves as the delete parameters.
        Integer deleteData = apiDao.deletePermissionById(hasParams);
        if (deleteData < 1) {
            ret.put("sysErrorCode", "51000");
        }
        return ret;
    }

    /**
     * 获取页面列表数据
     *
     * @return
     */
    public List pageList() {
        List<Map<String, Object>> menuData = pageDao.getAllPageList();
        for (Map<String, Object> row : menuData) {
            // show_name joins code and name with " / ", e.g. code "home" and name "Home" give
            // "home / Home", the format getPermissionDetails also uses for tree nodes.
            row.put("show_name", row.get("page_code") + " / " + row.get("page_name"));
        }
        return menuData;
    }

    /**
     * 带分页的获取页面列表数据
     *
     * @return
     */
    public Map pageListHasPaging(Map<String, String> maps) {
        String page = "1";
        String perPage = "15";
        Map res = new HashMap();
        Map bindData = commonUtil.filterApiBindParams(maps);
        if (maps.containsKey("page")) {
            page = maps.get("page");
        }
        if (maps.containsKey("perPage")) {
            perPage = maps.get("perPage");
        }
        // Same paging flow as roleList, against page records.
        Integer count = pageDao.getAllPageListHasPagingCount(bindData);
        List info = pageDao.getAllPageListHasPaging(bindData, page, perPage, count);
        res.put("count", count);
        res.put("rows", info);
        return res;
    }

    /**
     * 带分页的获取sql列表数据
     *
     * @return
     */
    public Map sqlListHasPaging(Map<String, String> maps) {
        String page = "1";
        String perPage = "15";
        Map res = new HashMap();
        Map bindData = commonUtil.filterApiBindParams(maps);
        if (maps.containsKey("page")) {
            page = maps.get("page");
        }
        if (maps.containsKey("perPage")) {
            perPage = maps.get("perPage");
        }
        // Same paging flow as roleList, against SQL records.
        Integer count = pageDao.getAllSqlListHasPagingCount(bindData);
        List info = pageDao.getAllSqlListHasPaging(bindData, page, perPage, count);
        res.put("count", count);
        res.put("rows", info);
        return res;
    }

    /**
     * 带分页的获取数据源列表数据
     *
     * @return
     */
    public Map datasourceListHasPaging(Map<String, String> maps) {
        String page = "1";
        String perPage = "15";
        Map res = new HashMap();
        Map bindData = commonUtil.filterApiBindParams(maps);
        if (maps.containsKey("page")) {
            page = maps.get("page");
        }
        if (maps.containsKey("perPage")) {
            perPage = maps.get("perPage");
        }
        // Same paging flow as roleList, against datasource records.
        Integer count = pageDao.getAllDatasourceListHasPagingCount(bindData);
        List info = pageDao.getAllDatasourceListHasPaging(bindData, page, perPage, count);
        res.put("count", count);
        res.put("rows", info);
        return res;
    }

    /**
     * 带分页的获取Api列表数据
     *
     * @return
     */
    public Map apiListHasPaging(Map<String, String> maps) {
        String page = "1";
        String perPage = "15";
        Map res = new HashMap();
        Map bindData = commonUtil.filterApiBindParams(maps);
        if (maps.containsKey("page")) {
            page = maps.get("page");
        }
        if (maps.containsKey("perPage")) {
            perPage = maps.get("perPage");
        }
        // Same paging flow as roleList, against API records.
        Integer count = pageDao.getAllApiListHasPagingCount(bindData);
        List info = pageDao.getAllApiListHasPaging(bindData, page, perPage, count);
        res.put("count", count);
        res.put("rows", info);
        return res;
    }

    /**
     * 带分页的获取javaApi列表数据
     *
     * @return
     */
    public Map itemListHasPaging(Map<String, String> maps) {
        String page = "1";
        String perPage = "15";
        Map res = new HashMap();
        Map bindData = commonUtil.filterApiBindParams(maps);
        if (maps.containsKey("page")) {
            page = maps.get("page");
        }
        if (maps.containsKey("perPage")) {
            perPage = maps.get("perPage");
        }
        // Same paging flow as roleList, against item records.
        Integer count = pageDao.getAllItemListHasPagingCount(bindData);
        List info = pageDao.getAllItemListHasPaging(bindData, page, perPage, count);
        res.put("count", count);
        res.put("rows", info);
        return res;
    }

    /**
     * 获取sql列表数据
     *
     * @return
     */
    public List sqlList() {
        List<Map<String, Object>> menuData = pageDao.getAllSqlList();
        for (Map<String, Object> row : menuData) {
            // Same "code / name" show_name as pageList, built from sql_code and sql_name.
            row.put("show_name", row.get("sql_code") + " / " + row.get("sql_name"));
        }
        return menuData;
    }

    /**
     * 获取api列表数据
     *
     * @return
     */
    public List apiList() {
        List<Map<String, Object>> menuData = pageDao.getAllApiList();
        for (Map<String, Object> row : menuData) {
            // Same "code / name" show_name as pageList, built from api_code and api_name.
            row.put("show_name", row.get("api_code") + " / " + row.get("api_name"));
        }
        return menuData;
    }

    /**
     * 获取角色列表数据
     *
     * @return
     */
    public List roleList() {
        // Rows are returned as the DAO gives them, with no show_name added.
        return pageDao.getAllRoleList();
    }

    /**
     * 获取数据源列表数据
     *
     * @return
     */
    public List datasource() {
        return pageDao.getAllDatasource();
    }

    /**
     * 获取javaApi列表数据
     *
     * @return
     */
    public List itemList() {
        List<Map<String, Object>> menuData = pageDao.getAllItemList();
        for (Map<String, Object> row : menuData) {
            // Same "code / name" show_name as pageList, built from item_code and item_name.
            row.put("show_name", row.get("item_code") + " / " + row.get("item_name"));
        }
        return menuData;
    }

    /**
     * 新增或编辑权限
     *
     * @return
     */
    public Map addPermissions(Map maps) {
        Map ret = new HashMap();
        // Without object_type nothing is saved and only the error code returns, since
        // handlePagePermission reads that key unconditionally.
        if (!maps.containsKey("object_type")) {
            ret.put("sysErrorCode", "51000");
            return ret;
        }
        ret = handlePagePermission(maps);
        return ret;
    }

    /**
     * 新增或编辑权限详情
     *
     * @return
     */
    private Map handlePagePermission(Map params) {
        // Every field starts from a default, so a request may omit any key except object_type;
        // isEnable is always "1" for saved permissions.
        String isEnable = "1";
        String objectType = params.get("object_type").toString();
        String isVisible = "0";
        String isMenu = "0";
        String menuName = "";
        String objectId = "0";
        String parentId = "0";
        String permissionDescribe = "";
        String permissionSort = "0";
        String permissionsIcon = "";
        String isDir = "0";
        String id = "";
        // is_dir itself is never written; it only steers isMenu and the icon. "1" or "2" copies
        // into isMenu, "1" gets a fixed folder icon, and any other present is_dir needs
        // permissions_icon in the request or toString throws.
        if (params.containsKey("is_dir")) {
            isDir = params.get("is_dir").toString();
            if (isDir.equals("1") || isDir.equals("2")) {
                isMenu = isDir;
            }
            if (isDir.equals("1")) {
                permissionsIcon = "ri-folder-2-line";
            } else {
                permissionsIcon = params.get("permissions_icon").toString();
            }
        }
        if (params.containsKey("id")) {
            id = params.get("id").toString();
        }
        if (params.containsKey("is_visible")) {
            isVisible = params.get("is_visible").toString();
        }
        // Read after is_dir, so an explicit is_menu overrides what is_dir set: is_dir "2" alone
        // stores isMenu "2", but with is_menu "0" it stores "0".
        if (params.containsKey("is_menu")) {
            isMenu = params.get("is_menu").toString();
        }
        if (params.containsKey("menu_name")) {
            menuName = params.get("menu_name").toString();
        }
        // Only the id key matching object_type is read, e.g. object_type "sql" takes sql_id and
        // ignores page_id; a missing key or unknown type leaves objectId "0", which
        // getPermissionDetails shows as a plain menu entry for pages and as no details for other
        // types.
        if (objectType.equals("page")) {
            if (params.containsKey("page_id")) {
                objectId = params.get("page_id").toString();
            }
        } else if (objectType.equals("sql")) {
            if (params.containsKey("sql_id")) {
                objectId = params.get("sql_id").toString();
            }
        } else if (objectType.equals("api")) {
            if (params.containsKey("api_id")) {
                objectId = params.get("api_id").toString();
            }
        } else if (objectType.equals("item")) {
            if (params.containsKey("item_id")) {
                objectId = params.get("item_id").toString();
            }
        }
        if (params.containsKey("parent_id")) {
            parentId = params.get("parent_id").toString();
        }
        if (params.containsKey("permission_describe")) {
            permissionDescribe = params.get("permission_describe").toString();
        }
        if (params.containsKey("permission_sort")) {
            permissionSort = params.get("permission_sort").toString();
        }
        // createdAt is bound on both insert and edit here, unlike addPage or saveApi; id stays
        // empty when absent and goes to savePermission beside the values.
        String createdAt = commonUtil.getNowYYMMDDHHIISS();
        Map<String, Object> bindVal = new HashMap<>();
        bindVal.put("isEnable", isEnable);
        bindVal.put("isMenu", isMenu);
        bindVal.put("isVisible", isVisible);
        bindVal.put("objectType", objectType);
        bindVal.put("menuName", menuName);
        bindVal.put("objectId", objectId);
        bindVal.put("parentId", parentId);
        bindVal.put("permissionDescribe", permissionDescribe);
        bindVal.put("permissionSort", permissionSort);
        bindVal.put("permissionsIcon", permissionsIcon);
        bindVal.put("createdAt", createdAt);
        Integer savePermission = apiDao.savePermission(bindVal, id);
        Map ret = new HashMap();
        // An empty map signals success.
        if (savePermission < 1) {
            ret.put("sysErrorCode", "51000");
        }
        return ret;
    }

    /**
     * 新增或编辑角色
     *
     * @return
     */
    public Map addRole(Map maps) {
        // Permission ids are validated before any role write, so a malformed list returns 500 with
        // nothing saved.
        Map retInfo = new HashMap();
        String id = "";
        // A present id means edit: editRole and editRolePermission receive it; without id a new
        // role is inserted and createdAt is set.
        if (maps.containsKey("id")) {
            id = maps.get("id").toString();
        }
        // is_enable and role_name are required; a missing one throws on toString.
        String isEnable = maps.get("is_enable").toString();
        String roleName = maps.get("role_name").toString();
        String roleDesc = "";
        // role_desc wins over role_description when both are sent.
        if (maps.containsKey("role_desc")) {
            roleDesc = maps.get("role_desc").toString();
        } else if (maps.containsKey("role_description")) {
            roleDesc = maps.get("role_description").toString();
        }
        String createdAt = commonUtil.getNowYYMMDDHHIISS();
        Map<String, Object> addRoleParams = new HashMap<>();
        addRoleParams.put("roleName", roleName);
        addRoleParams.put("isEnable", isEnable);
        addRoleParams.put("roleDesc", roleDesc);
        if (id.length() > 0) {
            addRoleParams.put("id", id);
        } else {
            addRoleParams.put("createdAt", createdAt);
        }

        Boolean hasPermission = maps.containsKey("permission_info");
        // The LinkedHashSet drops repeated ids while keeping first-seen order.
        LinkedHashSet<String> unPermission = new LinkedHashSet<>();
        if (hasPermission == true) {
            String allPermission = maps.get("permission_info").toString();
            // Each part is trimmed and must be all digits, so the values string built later holds
            // only numbers; e.g. "3, 5,3" yields {3, 5}, while an empty permission_info splits
            // into one empty part and fails with 500.
            for (String s : allPermission.split(",")) {
                String permissionId = s.trim();
                if (!permissionId.matches("\\d+")) {
                    retInfo.put("sysErrorCode", "500");
                    return retInfo;
                }
                unPermission.add(permissionId);
            }
        }

        // roleId is the request id on edit or addRole's return on insert; a return of 0 or less
        // makes the final check report 500.
        Integer roleId = 0;
        if (id.length() > 0) {
            Integer editRoleRet = apiDao.editRole(addRoleParams);
            if (editRoleRet < 1) {
                retInfo.put("sysErrorCode", "500");
                return retInfo;
            }
            roleId = Integer.valueOf(id);
        } else {
            roleId = apiDao.addRole(addRoleParams);
        }

        Integer addRolePermissionRet = 0;
        // Without permission_info no link rows are written here.
        if (hasPermission == true) {
            //存在权限才写入数据
            String values = "";
            // For role 7 and ids {3, 5} this builds " (7,3), (7,5)," and the trailing comma is
            // then trimmed.
            for (String val : unPermission) {
                values += " (" + roleId + "," + val + "),";
            }
            values = commonUtil.trimFirstAndLastChar(values, ",");
            if (id.length() > 0) {
                addRolePermissionRet = apiDao.editRolePermission(values, id);
            } else {
                addRolePermissionRet = apiDao.addRolePermission(values);
            }
        }

        // Success, an empty map, needs roleId above 0 and, when permissions were sent, at least
        // one link row written; any other outcome returns 500 even if the role row itself was
        // saved.
        if (hasPermission == true && addRolePermissionRet > 0 && roleId > 0) {
        } else if (hasPermission == false && roleId > 0) {
        } else {
            retInfo.put("sysErrorCode", "500");
        }
        return retInfo;
    }

    /**
     * 获取页面详情
     *
     * @return
     */
    public Map pageDetailById(Map params) {
        String id = params.get("id").toString();
        // The detail row comes back unchanged.
        return apiDao.getDetailsInfoByIdAndType("page_details", id);
    }

    /**
     * 获取权限详情
     *
     * @return
     */
    public Map permissionDetailById(Map params) {
        String id = params.get("id").toString();
        Map info = apiDao.getDetailsInfoByIdAndType("roma_permissions", id);

        // is_visible "0" is shown as "1", and a menu value (stored in is_dir) of "0" is shown as
        // is_dir "1". Other values are left unchanged.
        String isVisible = info.get("is_visible").toString();
        if (isVisible.equals("0")) {
            info.put("is_visible", "1");
        }
        String isDir = info.get("is_dir").toString();
        if (isDir.equals("0")) {
            info.put("is_dir", "1");
        }
        return info;
    }

    /**
     * 新建页面详情
     *
     * @return
     */
    public Map addPage(Map maps) {
        // frontPath is always sent empty and isEnable always "1"; page_code, page_name and
        // page_json are required.
        String pageDesc = "";
        String frontPath = "";
        String isEnable = "1";
        String pageCode = maps.get("page_code").toString();
        String pageName = maps.get("page_name").toString();
        String pageJson = maps.get("page_json").toString();
        // page_desc is preferred over page_description when both are sent.
        if (maps.containsKey("page_desc")) {
            pageDesc = maps.get("page_desc").toString();
        } else if (maps.containsKey("page_description")) {
            pageDesc = maps.get("page_description").toString();
        }

        String editId = "";
        if (maps.containsKey("id")) {
            editId = maps.get("id").toString();
        }

        String createdAt = commonUtil.getNowYYMMDDHHIISS();
        Map<String, Object> addPageParams = new HashMap<>();
        addPageParams.put("frontPath", frontPath);
        addPageParams.put("isEnable", isEnable);
        addPageParams.put("pageCode", pageCode);
        addPageParams.put("pageDesc", pageDesc);
        addPageParams.put("pageName", pageName);
        addPageParams.put("pageJson", pageJson);
        // createdAt is added only for a new page, so an edit sends no creation time.
        if (editId.length() == 0) {
            addPageParams.put("createdAt", createdAt);
        }

        // addPageDetails receives editId to tell an edit from an insert; a result of 0 or less is
        // reported as 500.
        Integer pageId = apiDao.addPageDetails(addPageParams, editId);
        Map retInfo = new HashMap();
        if (pageId > 0) {
        } else {
            retInfo.put("sysErrorCode", "500");
        }
        return retInfo;
    }

    /**
     * 新建数据源
     *
     * @return
     */
    public Map saveDatasource(Map maps) {
        String editId = "";
        // An empty editId marks an insert, as in the other save methods.
        if (maps.containsKey("id")) {
            editId = maps.get("id").toString();
        }
        String createdAt = commonUtil.getNowYYMMDDHHIISS();
        Map params = new HashMap();
        // Request values are copied as objects, not strings, so a missing key becomes null in
        // params; createdAt is set on edit as well as insert.
        params.put("datasourceCode", maps.get("datasource_code"));
        params.put("datasourceUrl", maps.get("datasource_url"));
        params.put("datasourceUsername", maps.get("datasource_username"));
        params.put("datasourcePassword", maps.get("datasource_password"));
        params.put("createdAt", createdAt);

        Integer savedId = apiDao.saveDatasource(params, editId);
        Map retInfo = new HashMap();
        if (savedId > 0) {
        } else {
            retInfo.put("sysErrorCode", "500");
        }
        return retInfo;
    }

    /**
     * 新建sql详情
     *
     * @return
     */
    public Map addSql(Map maps, String authorization) {
        String sqlDesc = "";
        String isList = "0";
        // datasource_code, sql_type, sql_code, sql_name and sql_string are required; is_list
        // defaults to "0" and sqlDesc to empty.
        String datasource = maps.get("datasource_code").toString();
        if (maps.containsKey("is_list")) {
            isList = maps.get("is_list").toString();
        }
        String sqlType = maps.get("sql_type").toString();
        String isEnable = "1";
        String sqlCode = maps.get("sql_code").toString();
        String sqlName = maps.get("sql_name").toString();
        String sqlString = maps.get("sql_string").toString();
        if (maps.containsKey("sql_description")) {
            sqlDesc = maps.get("sql_description").toString();
        }

        String editId = "";
        if (maps.containsKey("id")) {
            editId = maps.get("id").toString();
        }

        String createdAt = commonUtil.getNowYYMMDDHHIISS();
        Map<String, Object> addSqlParams = new HashMap<>();
        addSqlParams.put("isList", isList);
        addSqlParams.put("sqlType", sqlType);
        addSqlParams.put("isEnable", isEnable);
        addSqlParams.put("sqlCode", sqlCode);
        addSqlParams.put("sqlName", sqlName);
        addSqlParams.put("sqlString", sqlString);
        addSqlParams.put("sqlDesc", sqlDesc);
        addSqlParams.put("datasourceCode", datasource);
        // actionUser is the caller's admin_name resolved through userInfo; when the token gives no
        // user the value is null.
        Map<String, Object> loginResult = userInfo(authorization);
        addSqlParams.put("actionUser", loginResult.get("userName"));
        if (editId.length() == 0) {
            addSqlParams.put("createdAt", createdAt);
        }

        // A result of 0 or less from addSqlDetails is reported as 500.
        Integer savedId = apiDao.addSqlDetails(addSqlParams, editId);
        Map retInfo = new HashMap();
        if (savedId > 0) {
        } else {
            retInfo.put("sysErrorCode", "500");
        }
        return retInfo;
    }

    /**
     * 新建api详情
     *
     * @return
     */
    public Map saveApi(Map maps, String authorization) {
        String apiDesc = "";
        String isEnable = "1";
        // api_code and api_name are required; the description is optional.
        String apiCode = maps.get("api_code").toString();
        String apiName = maps.get("api_name").toString();
        if (maps.containsKey("api_description")) {
            apiDesc = maps.get("api_description").toString();
        }

        String editId = "";
        if (maps.containsKey("id")) {
            editId = maps.get("id").toString();
        }

        String createdAt = commonUtil.getNowYYMMDDHHIISS();
        Map<String, Object> addApiParams = new HashMap<>();
        addApiParams.put("isEnable", isEnable);
        addApiParams.put("apiCode", apiCode);
        addApiParams.put("apiName", apiName);
        addApiParams.put("apiDesc", apiDesc);
        // createdAt is sent only when creating, as in addPage.
        if (editId.length() == 0) {
            addApiParams.put("createdAt", createdAt);
        }

        Integer savedId = apiDao.saveApiDetails(addApiParams, editId);
        Map retInfo = new HashMap();
        if (savedId > 0) {
        } else {
            retInfo.put("sysErrorCode", "500");
        }
        return retInfo;
    }

    /**
     * 获取api详情
     *
     * @return
     */
    public Map apiDetailById(Map params) {
        String id = params.get("id").toString();
        // The detail row comes back unchanged.
        return apiDao.getDetailsInfoByIdAndType("api_details", id);
    }

    /**
     * 获取item详情
     *
     * @return
     */
    public Map itemDetailById(Map params) {
        String id = params.get("id").toString();
        return apiDao.getDetailsInfoByIdAndType("item_details", id);
    }

    /**
     * 新建item详情
     *
     * @return
     */
    public Map saveItem(Map maps, String authorization) {
        String itemDesc = "";
        String isEnable = "1";
        // item_code and item_name are required; the flow matches saveApi.
        String itemCode = maps.get("item_code").toString();
        String itemName = maps.get("item_name").toString();
        if (maps.containsKey("item_description")) {
            itemDesc = maps.get("item_description").toString();
        }

        String editId = "";
        if (maps.containsKey("id")) {
            editId = maps.get("id").toString();
        }

        String createdAt = commonUtil.getNowYYMMDDHHIISS();
        Map<String, Object> addItemParams = new HashMap<>();
        addItemParams.put("isEnable", isEnable);
        addItemParams.put("itemCode", itemCode);
        addItemParams.put("itemName", itemName);
        addItemParams.put("itemDesc", itemDesc);
        if (editId.length() == 0) {
            addItemParams.put("createdAt", createdAt);
        }

        Integer savedId = apiDao.saveItemDetails(addItemParams, editId);
        Map retInfo = new HashMap();
        if (savedId > 0) {
        } else {
            retInfo.put("sysErrorCode", "500");
        }
        return retInfo;
    }

    /**
     * 获取用户列表数据
     *
     * @return
     */
    public Map userListHasPaging(Map<String, String> maps) {
        String page = "1";
        String perPage = "15";
        Map res = new HashMap();
        Map bindData = commonUtil.filterApiBindParams(maps);
        if (maps.containsKey("page")) {
            page = maps.get("page");
        }
        if (maps.containsKey("perPage")) {
            perPage = maps.get("perPage");
        }
        // Same paging flow as roleList, against user records.
        Integer count = pageDao.getAllUserListHasPagingCount(bindData);
        List info = pageDao.getAllUserListHasPaging(bindData, page, perPage, count);
        res.put("count", count);
        res.put("rows", info);
        return res;
    }

    /**
     * 新增或编辑用户
     *
     * @return
     */
    public Map userSave(Map maps, String authorization) {
        // is_enable and admin_name are required; admin_password is read only when there is no id,
        // so a new user needs it and an edit does not read it.
        String isEnable = maps.get("is_enable").toString();
        String adminName = maps.get("admin_name").toString();
        String userId = "";
        String adminPassword = "";
        if (maps.containsKey("id")) {
            userId = maps.get("id").toString();
        } else {
            adminPassword = maps.get("admin_password").toString();
        }
        String adminEmail = "";
        String adminPhone = "";
        String userRole = "";
        String apiUploadPic = "";
        if (maps.containsKey("admin_email")) {
            adminEmail = maps.get("admin_email").toString();
        }
        if (maps.containsKey("admin_phone")) {
            adminPhone = maps.get("admin_phone").toString();
        }
        if (maps.containsKey("api_upload_pic")) {
            apiUploadPic = maps.get("api_upload_pic").toString();
        }
        if (maps.containsKey("user_role")) {
            userRole = maps.get("user_role").toString();
        }
        String createdAt = commonUtil.getNowYYMMDDHHIISS();
        Map<String, Object> addUserParams = new HashMap<>();
        // The password goes through encodePassword in both cases; on edit that input is the empty
        // string.
        adminPassword = securityUtils.encodePassword(adminPassword);
        addUserParams.put("isEnable", isEnable);
        addUserParams.put("adminName", adminName);
        addUserParams.put("adminPassword", adminPassword);
        addUserParams.put("adminEmail", adminEmail);
        addUserParams.put("adminPhone", adminPhone);
        addUserParams.put("apiUploadPic", apiUploadPic);

        if (userId.length() <= 0) {
            addUserParams.put("createdAt", createdAt);
        }

        // userRole, in the comma-joined form getUserInfoById returns, and userId are passed to
        // saveUser apart from the column values.
        Integer savedId = apiDao.saveUser(addUserParams, userRole, userId);
        Map retInfo = new HashMap();
        if (savedId > 0) {
        } else {
            retInfo.put("sysErrorCode", "500");
        }
        return retInfo;
    }

    /**
     * 权限列表树级化
     * @param renderMenu
     * @return
     */
    private List<Map<String, Object>> treeMenu(List<Map<String, Object>> renderMenu) {
        List<Map<String, Object>> pList = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : renderMenu) {
            // Every row, not only roots, gets hidden_user_permission "8".
            row.put("hidden_user_permission", "8");
            Object parentId = row.get("parent_id");
            String stringParentId = parentId.toString();
            Object dataId = row.get("id");
            String stringDataId = dataId.toString();
            // Only rows whose parent_id is "0" become roots; a row whose parent chain never
            // reaches "0" appears nowhere in the result.
            if (stringParentId.equals("0")) {
                // menuChild mutates the same row maps that pList holds, so roots also receive
                // permission_path, permission_name and show_name from it.
                List<?> children = menuChild(stringDataId, renderMenu);
                // A node carries either leaf true or a non-empty children list, never both.
                if (children == null || children.size() == 0) {
                    row.put("leaf", true);
                } else {
                    row.put("children", children);
                }
                pList.add(row);
            }
        }
        return pList;
    }

    /**
     * 权限列表递归寻找子权限列表
     * @param id
     * @param data
     * @return
     */
    private List<?> menuChild(String id, List<Map<String, Object>> data) {
        // Scans the whole list on every call and recurses once per child found; with 10 rows, 2
        // roots and 8 descendants, treeMenu triggers 10 calls, each passing all 10 rows to
        // getPermissionDetails, 100 calls in all.
        List<Object> lists = new ArrayList<>();
        for (Map<String, Object> map : data) {
            // parent_id, id, object_id, object_type and menu_name must be non-null in every row,
            // since each is converted with toString.
            Object parentId = map.get("parent_id");
            String stringParentId = parentId.toString();
            Object dataId = map.get("id");
            String stringDataId = dataId.toString();
            Object objectId = map.get("object_id");
            Object objectType = map.get("object_type");
            String stringObjectId = objectId.toString();
            String stringObjectType = objectType.toString();
            Object objectMenuName = map.get("menu_name");
            String stringMenuName = objectMenuName.toString();
            // Details are filled for every row scanned, not only matches, so the same row is
            // looked up again on each call.
            Map permissionDetails = getPermissionDetails(stringObjectType, stringObjectId, stringMenuName);
            if (permissionDetails.containsKey("permission_path")) {
                map.put("permission_path", permissionDetails.get("permission_path"));
            }
            if (permissionDetails.containsKey("permission_name")) {
                map.put("permission_name", permissionDetails.get("permission_name"));
            }
            if (permissionDetails.containsKey("show_name")) {
                map.put("show_name", permissionDetails.get("show_name"));
            }

            // Ids are compared as strings, so a numeric parent_id 5 matches id "5" whatever number
            // type the DAO returns.
            if (stringParentId.equals(id)) {
                List<?> children = menuChild(stringDataId, data);
                if (children == null || children.size() == 0) {
                    map.put("leaf", true);
                } else {
                    map.put("children", children);
                }
                lists.add(map);
            }
        }
        return lists;
    }

    /**
     * Maps a permission's target to its route and labels: pages go under /page/, sql under
     * /dbapi/, and both api and item under /api/, each with show_name "code / name"; e.g. sql_code
     * "orders" and sql_name "Orders" give /dbapi/orders and "orders / Orders".
     */
    private Map getPermissionDetails(String stringObjectType, String stringObjectId, String stringMenuName) {
        String separator = " / ";
        Map map = new HashMap();
        if (stringObjectType.equals("page")) {
            // A page permission with object id "0" is a pure menu entry: its menu_name serves as
            // both names and it gets no path.
            if (stringObjectId.equals("0")) {
                map.put("permission_name", stringMenuName);
                map.put("show_name", stringMenuName);
            } else {
                Map pageInfo = apiDao.getDetailsInfoByIdAndType("page_details", stringObjectId);
                map.put("permission_path", "/page/" + pageInfo.get("page_code"));
                map.put("permission_name", pageInfo.get("page_name"));
                // page_code must be non-null here since toString is called on it.
                map.put("show_name", pageInfo.get("page_code").toString() + separator + pageInfo.get("page_name"));
            }
        } else if (stringObjectType.equals("sql")) {
            // For the other types an object id of "0" returns an empty map, so menuChild leaves
            // those rows' fields unchanged.
            if (!stringObjectId.equals("0")) {
                Map pageInfo = apiDao.getDetailsInfoByIdAndType("sql_details", stringObjectId);
                map.put("permission_path", "/dbapi/" + pageInfo.get("sql_code"));
                map.put("permission_name", pageInfo.get("sql_name"));
                map.put("show_name", pageInfo.get("sql_code").toString() + separator + pageInfo.get("sql_name"));
            }
        } else if (stringObjectType.equals("api")) {
            if (!stringObjectId.equals("0")) {
                Map pageInfo = apiDao.getDetailsInfoByIdAndType("api_details", stringObjectId);
                map.put("permission_path", "/api/" + pageInfo.get("api_code"));
                map.put("permission_name", pageInfo.get("api_name"));
                map.put("show_name", pageInfo.get("api_code").toString() + separator + pageInfo.get("api_name"));
            }
        } else if (stringObjectType.equals("item")) {
            if (!stringObjectId.equals("0")) {
                Map pageInfo = apiDao.getDetailsInfoByIdAndType("item_details", stringObjectId);
                map.put("permission_path", "/api/" + pageInfo.get("item_code"));
                map.put("permission_name", pageInfo.get("item_name"));
                map.put("show_name", pageInfo.get("item_code").toString() + separator + pageInfo.get("item_name"));
            }
        }
        return map;
    }
}
