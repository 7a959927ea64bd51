/*
 * Exposes the HTTP endpoints of an admin back end: captcha and login, user session lookups, and
 * management of permissions, pages, datasources, SQL entries, APIs, items, roles and users, plus
 * file upload. Most handlers follow one path: the raw body and the servlet request go to
 * CommonUtil.analysisRequestParams, which builds one parameter map. That map goes to a matching
 * ApiService call, and the result is wrapped by CustomResponse.formatResponse. Option-list
 * endpoints call no-argument service methods and put the list under "options". Save endpoints also
 * pass the Authorization header on. The handlers share no mutable state, only injected beans.
 */
package com.mirario.romaapi.controller;

import com.mirario.romaapi.service.ApiService;
import com.mirario.romaapi.service.CaptchaService;
import com.mirario.romaapi.utils.CommonUtil;
import com.mirario.romaapi.utils.CustomResponse;
import com.mirario.romaapi.utils.UUIDUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 通用接口调用
 */
@RestController
@CrossOrigin
public class ApiController {
    /**
     * 60 * 10 evaluates to 600 when the controller is built.
     */
    private Integer timeout = 60 * 10;

    /**
     * Spring fills these fields after construction, so they are null if the class is created with
     * new instead of taken from the container.
     */
    @Autowired
    CaptchaService captchaService;
    @Autowired
    ApiService apiService;
    @Autowired
    private UUIDUtil uuidUtil;
    @Autowired
    private RedisTemplate<String, String> redisTemplate;
    @Autowired
    CommonUtil commonUtil;

    /**
     * 获取验证码和code
     */
    @RequestMapping("/login/verifyCode")
    public Map<String, Object> loginVerifyCode() throws IOException {
        // The captcha map is returned as it is rather than through CustomResponse.formatResponse,
        // so its shape can differ from every other endpoint here.
        return captchaService.captchaCreator();
    }

    /**
     * 登录
     */
    @RequestMapping("/api/login")
    public Map login(HttpServletRequest request) {
        // Login reads query or form parameters rather than a body, so each name maps to a String[]
        // that can hold repeated values for the same name.
        Map<String, String[]> maps = request.getParameterMap();
        // ApiService.login receives the raw multi-value map and does its own field extraction.
        Map<String, Object> loginResult = apiService.login(maps);
        return CustomResponse.formatResponse(loginResult);
    }

    /**
     * 获取用户信息
     */
    @RequestMapping("/api/userInfo")
    public Map userInfo(@RequestHeader("Authorization") String authorization) {
        // The Authorization header is required by default, so Spring rejects a request without it
        // before this line runs; the header value is passed on unparsed.
        Map<String, Object> loginResult = apiService.userInfo(authorization);
        return CustomResponse.formatResponse(loginResult);
    }

    /**
     * 退出登录
     */
    @RequestMapping("/api/logout")
    public Map logout(@RequestHeader("Authorization") String authorization) {
        // Logout takes the same raw header value as userInfo, so both must accept the same token
        // format.
        Map<String, Object> loginResult = apiService.logout(authorization);
        return CustomResponse.formatResponse(loginResult);
    }

    /**
     * 获取所有权限列表
     */
    @RequestMapping("/api/permissionList")
    public Map permissionList(HttpServletRequest request) {
        Map<String, Object> ret = new HashMap<>();
        // The full list and the selectable list at /api/selectPermissionList come from two
        // different service calls but share the same "options" wrapper.
        List allPermiss = apiService.permissionList();
        ret.put("options", allPermiss);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 获取可选择的权限列表
     */
    @RequestMapping("/api/selectPermissionList")
    public Map pagePermissionList(HttpServletRequest request) {
        Map<String, Object> ret = new HashMap<>();
        List allPermiss = apiService.selectPermissionList();
        ret.put("options", allPermiss);
        return CustomResponse.formatResponse(ret);
    }

    @RequestMapping("/api/addPermissions")
    public Map addPermissions(HttpServletRequest request, @RequestBody String data) {
        // The @RequestBody String is required by default, so a request with an empty body fails
        // before this runs; analysisRequestParams merges it with the request into one map.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map<String, Object> ret = new HashMap<>();
        ret = apiService.addPermissions(maps);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 根据id获取权限
     */
    @RequestMapping("/api/permissionDetailed")
    public Map permissionDetailed(HttpServletRequest request, @RequestBody String data) {
        // The id to look up travels inside the parsed map rather than as a path variable, and
        // permissionDetailById reads it from there.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map detailInfo = apiService.permissionDetailById(maps);
        return CustomResponse.formatResponse(detailInfo);
    }

    /**
     * 获取所有页面列表
     */
    @RequestMapping("/api/pageList")
    public Map pageDetailsList() {
        Map<String, Object> ret = new HashMap<>();
        // No paging input is taken here; /api/pageManageList is the paged variant that reads its
        // paging values from the parsed body.
        List pageList = apiService.pageList();
        ret.put("options", pageList);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 页面列表
     */
    @RequestMapping("/api/pageManageList")
    public Map pageManageList(HttpServletRequest request, @RequestBody String data) {
        // The parsed map carries the paging and filter values that pageListHasPaging reads.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map<String, Object> ret = new HashMap<>();
        ret = apiService.pageListHasPaging(maps);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 页面详细信息
     */
    @RequestMapping("/api/pageDetail")
    public Map pageDetail(HttpServletRequest request, @RequestBody String data) {
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map detailInfo = apiService.pageDetailById(maps);
        // The service map is changed in place before formatting, so pageDetailById must return a
        // non-null map that allows put. The added flag reaches the client as "sysPageDetails":
        // "1".
        detailInfo.put("sysPageDetails", "1");
        return CustomResponse.formatResponse(detailInfo);
    }

    /**
     * 新增或保存页面
     */
    @RequestMapping("/api/pageSave")
    public Map pageSave(HttpServletRequest request, @RequestBody String data) {
        // A single endpoint serves both insert and update; addPage decides which from the parsed
        // map.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map ret = apiService.addPage(maps);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 数据源分页列表
     */
    @RequestMapping("/api/datasourceManageList")
    public Map datasourceManageList(HttpServletRequest request, @RequestBody String data) {
        // The paged datasource listing follows the same parse, service, format path as the other
        // *ManageList handlers.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map<String, Object> ret = apiService.datasourceListHasPaging(maps);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 新增或编辑数据源
     */
    @RequestMapping("/api/saveDatasource")
    public Map saveDatasource(HttpServletRequest request, @RequestBody String data) {
        // As with pageSave, saveDatasource handles both create and edit from the parsed fields.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map ret = apiService.saveDatasource(maps);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 删除数据源
     */
    @RequestMapping("/api/deleteDatasource")
    public Map deleteDatasource(HttpServletRequest request, @RequestBody String data) {
        // delDatasource reads the target from the parsed map; the controller does no checks of its
        // own.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map ret = apiService.delDatasource(maps);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * sql列表
     */
    @RequestMapping("/api/sqlManageList")
    public Map sqlManageList(HttpServletRequest request, @RequestBody String data) {
        // Paging and filter values reach sqlListHasPaging through the parsed map.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map<String, Object> ret = new HashMap<>();
        ret = apiService.sqlListHasPaging(maps);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 根据id获取关联的数据信息
     */
    @RequestMapping("/api/sqlDetailed")
    public Map sqlDetailed(HttpServletRequest request, @RequestBody String data) {
        // sqlDetailById gets the whole parsed map and picks the id from it.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map ret = apiService.sqlDetailById(maps);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 删除数据
     */
    @RequestMapping("/api/deleteBasic")
    public Map deleteBasic(HttpServletRequest request, @RequestBody String data) {
        // delDetailById works from the parsed body, the same way the other delete handlers do.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map ret = apiService.delDetailById(maps);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 删除权限
     */
    @RequestMapping("/api/deletePermission")
    public Map deletePermission(HttpServletRequest request, @RequestBody String data) {
        // Removal by id goes through deletePermissionById with the whole parsed map.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map ret = apiService.deletePermissionById(maps);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 数据新增
     */
    @RequestMapping("/api/sqlSave")
    public Map sqlSave(HttpServletRequest request, @RequestBody String data, @RequestHeader("Authorization") String authorization) {
        // addSql also receives the Authorization value, so it can link the saved entry to the
        // caller; a missing header is rejected before this method runs.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map ret = apiService.addSql(maps, authorization);
        return CustomResponse.formatResponse(ret);
    }


    /**
     * 获取所有数据列表
     */
    @RequestMapping("/api/sqlList")
    public Map sqlDetailsList() {
        Map<String, Object> ret = new HashMap<>();
        // The SQL option list is wrapped under "options", like the other dropdown sources.
        List pageList = apiService.sqlList();
        ret.put("options", pageList);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * Api列表
     */
    @RequestMapping("/api/apiList")
    public Map apiDetailsList() {
        Map<String, Object> ret = new HashMap<>();
        // Unpaged API list; /api/apiManageList is the paged variant.
        List apiList = apiService.apiList();
        ret.put("options", apiList);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 所有组件列表
     */
    @RequestMapping("/api/itemList")
    public Map itemDetailsList() {
        Map<String, Object> ret = new HashMap<>();
        // The item option list uses the same "options" wrapper as the page and SQL lists.
        List pageList = apiService.itemList();
        ret.put("options", pageList);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 角色列表
     */
    @RequestMapping("/api/roleList")
    public Map roleList(HttpServletRequest request, @RequestBody String data) {
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map<String, Object> ret = new HashMap<>();
        // This uses the roleList overload that takes the parsed map. /api/optionRoleList calls the
        // no-argument overload instead.
        ret = apiService.roleList(maps);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 根据id获取角色数据
     */
    @RequestMapping("/api/roleDetailed")
    public Map roleDetailed(HttpServletRequest request, @RequestBody String data) {
        Map maps = commonUtil.analysisRequestParams(request, data);
        // roleDetailById reads the role id from the parsed body.
        Map ret = apiService.roleDetailById(maps);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 角色新增
     */
    @RequestMapping("/api/roleSave")
    public Map roleSave(HttpServletRequest request, @RequestBody String data) {
        // addRole takes the parsed map without the Authorization header, unlike the API, item, SQL
        // and user saves.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map ret = apiService.addRole(maps);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * Api列表
     */
    @RequestMapping("/api/apiManageList")
    public Map apiManageList(HttpServletRequest request, @RequestBody String data) {
        // apiListHasPaging gets paging values from the parsed map.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map<String, Object> ret = new HashMap<>();
        ret = apiService.apiListHasPaging(maps);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 新增和编辑api
     */
    @RequestMapping("/api/apiSave")
    public Map apiSave(HttpServletRequest request, @RequestBody String data, @RequestHeader("Authorization") String authorization) {
        // saveApi handles both create and edit and receives the raw Authorization value with the
        // fields.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map ret = apiService.saveApi(maps, authorization);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 根据id获取api信息
     */
    @RequestMapping("/api/apiDetailed")
    public Map apiDetailed(HttpServletRequest request, @RequestBody String data) {
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map ret = apiService.apiDetailById(maps);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 分页列表
     */
    @RequestMapping("/api/itemManageList")
    public Map itemManageList(HttpServletRequest request, @RequestBody String data) {
        // itemListHasPaging reads paging and filters from the parsed map.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map<String, Object> ret = new HashMap<>();
        ret = apiService.itemListHasPaging(maps);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 插入或编辑组件
     */
    @RequestMapping("/api/itemSave")
    public Map itemSave(HttpServletRequest request, @RequestBody String data, @RequestHeader("Authorization") String authorization) {
        // saveItem receives both the parsed fields and the caller's Authorization header.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map ret = apiService.saveItem(maps, authorization);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 根据id获取组件详细信息
     */
    @RequestMapping("/api/itemDetailed")
    public Map itemDetailed(HttpServletRequest request, @RequestBody String data) {
        // itemDetailById extracts the id from the parsed body.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map ret = apiService.itemDetailById(maps);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 用户分页列表
     */
    @RequestMapping("/api/userManageList")
    public Map userManageList(HttpServletRequest request, @RequestBody String data) {
        // userListHasPaging works from the parsed paging fields.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map<String, Object> ret = new HashMap<>();
        ret = apiService.userListHasPaging(maps);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 角色选项列表
     */
    @RequestMapping("/api/optionRoleList")
    public Map optionRoleList() {
        Map<String, Object> ret = new HashMap<>();
        // This no-argument roleList returns a plain list for dropdowns. For example, a list of two
        // roles becomes {"options": [role1, role2]} before formatting.
        List pageList = apiService.roleList();
        ret.put("options", pageList);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 文件上传
     */
    @RequestMapping("api/uploadSave")
    public Map uploadSave(@RequestParam("file") MultipartFile file) {
        Map<String, Object> ret = new HashMap<>();
        // The upload itself is done by CommonUtil; only its "uploadPath" entry is used here.
        Map uploadInfo = commonUtil.uploadFile(file);
        // If no "uploadPath" key comes back, "value" is never set and an empty map is formatted.
        // For example, {"uploadPath": "a.png"} gives {"value": "a.png"}, and {} gives {}.
        if (uploadInfo.containsKey("uploadPath")) {
            ret.put("value", uploadInfo.get("uploadPath").toString());
        }
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 新增/编辑用户信息
     */
    @RequestMapping("/api/userSave")
    public Map userSave(HttpServletRequest request, @RequestBody String data, @RequestHeader("Authorization") String authorization) {
        // userSave serves both new users and edits, and gets the Authorization header along with
        // the parsed fields.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map ret = apiService.userSave(maps, authorization);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 编辑用户信息获取回显的数据
     */
    @RequestMapping("/api/userDetailById")
    public Map userDetailById(HttpServletRequest request, @RequestBody String data) {
        // getUserInfoById uses the id in the parsed body to load the data shown when a user is
        // edited.
        Map maps = commonUtil.analysisRequestParams(request, data);
        Map ret = apiService.getUserInfoById(maps);
        return CustomResponse.formatResponse(ret);
    }

    /**
     * 获取所有数据源
     */
    @RequestMapping("/api/datasource")
    public Map optionDatasource() {
        Map<String, Object> ret = new HashMap<>();
        // The datasource options for selection use the same "options" wrapper as the other list
        // endpoints.
        List pageList = apiService.datasource();
        ret.put("options", pageList);
        return CustomResponse.formatResponse(ret);
    }
}
