/*
 * Shared helpers for the services. They resolve and delete bearer-token sessions stored in Redis
 * under "JWT_SIGN_" keys, flatten form or JSON request bodies into a string map, strip a repeated
 * prefix and suffix, format the current time, filter "api_" parameters, work out paging, and store
 * uploaded files under the configured upload.path with random names. The methods share no state
 * beyond the injected Redis template and upload path. parsePerPage is used both by
 * calcPagingString and by the paged select in DbApiService.
 */
package com.mirario.romaapi.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.multipart.MultipartFile;

@Component
public class CommonUtil {

  @Autowired
  StringRedisTemplate stringRedisTemplate;

  /**
   * Directory, taken from the upload.path property, that uploaded files are written into.
   */
  @Value("${upload.path}")
  private String configUploadPath;

  /**
   * 根据accessToken查redis 查到返回userId 查不到返回"" 因为redis里存的是userId 所以返回userId
   */
  public String getUserIdByHeaderAuthorization(String headerAuthorization) {

    // 去掉 前缀Bearer
    String token = headerAuthorization.substring(7);

    // substring(7) drops the seven-character "Bearer " prefix, so the header must be at least that
    // long.
    String redisTokenKey = "JWT_SIGN_" + token;
    String userId = stringRedisTemplate.opsForValue().get(redisTokenKey);

    // A missing key and an empty value both become "", so callers test for the empty string, not
    // null.
    if (null != userId && !userId.equals("")) { // 如果有值 返回
      return userId;
    } else {
      return "";
    }
  }

  /**
   * 退出登录的时候，需要将token对应的用户数据删除
   * 
   * @params [java.lang.String]
   * @return java.lang.Boolean
   */
  public Boolean logoutDeleteRedisToken(String headerAuthorization) {
    String token = headerAuthorization.substring(7);
    String redisTokenKey = "JWT_SIGN_" + token;
    // Returns the Boolean from Redis delete, true when the key existed and was removed.
    return stringRedisTemplate.delete(redisTokenKey);
  }

  /**
   * 分析请求参数 分为表单以及JSON @params [jakarta.servlet.http.HttpServletRequest, java.lang.String]
   * @return java.util.Map
   */
  public Map analysisRequestParams(HttpServletRequest request, @RequestBody String data) {
    // 从表单对象中获取参数信息
    Map<String, String[]> maps = request.getParameterMap();
    // 获取Content-Type信息
    String requestContentType = request.getContentType();
    // 返回数据的变量
    Map ret = new HashMap();
    // 分类的处理
    if (requestContentType.startsWith("application/x-www-form-urlencoded")) {
      // Only the first value of a repeated form field is kept, so a=1&a=2 yields a mapped to "1".
      for (Map.Entry<String, String[]> entry : maps.entrySet()) {
        String paramsKey = entry.getKey();
        String paramsValue = entry.getValue()[0];
        ret.put(paramsKey, paramsValue);
      }
    } else if (requestContentType.startsWith("application/json")) {
      // 使用jackson的map
      try {
        ObjectMapper jacksonMapper = new ObjectMapper();
        // The body must be a flat JSON object whose values can bind to String; a parse failure is
        // printed and leaves the map empty, as does any other content type.
        Map<String, String> jsonParams = jacksonMapper.readValue(data, new TypeReference<Map<String, String>>() {});
        // 循环Map
        for (Map.Entry<String, String> entry : jsonParams.entrySet()) {
          String paramsKey = entry.getKey();
          String paramsValue = entry.getValue();
          ret.put(paramsKey, paramsValue);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return ret;
  }

  /**
   * 过滤一个String的开始和结尾的某个字符串 @params [str, element]
   * @return java.lang.String
   */
  public String trimFirstAndLastChar(String str, String element) {
    boolean beginIndexFlag = true;
    boolean endIndexFlag = true;
    // Repeats until neither end matches: "//a//" trimmed of "/" becomes "/a/" and then "a", and
    // "/" alone becomes "" because Math.max keeps the end index at or after the start.
    do {
      // 开始的标识
      int beginIndex = str.startsWith(element) ? element.length() : 0;
      // 结尾的标识
      int endIndex =
          str.endsWith(element) ? Math.max(beginIndex, str.length() - element.length()) : str.length();
      // 最后获得的字符串
      str = str.substring(beginIndex, endIndex);
      // 是否还存在
      beginIndexFlag = (!element.isEmpty() && str.startsWith(element));
      // An empty element leaves the string unchanged and makes both flags false, so the loop stops
      // after one pass.
      endIndexFlag = (!element.isEmpty() && str.endsWith(element));
    } while (beginIndexFlag || endIndexFlag);
    return str;
  }

  /**
   * 得到现在时间 YYYY-MM-DD HH:II:SS @params [] @return java.lang.String
   */
  public String getNowYYMMDDHHIISS() {
    Date date = new Date();
    // 格式化
    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
    // threads; HH gives a 24-hour clock.
    return fmt.format(date);
  }

  /**
   * 根据api_过滤对应的数据 用来操作被过滤以后的参数 @params [maps] @return java.util.Map
   */
  public Map filterApiBindParams(Map<String, String> maps) {
    Map bindData = new HashMap();
    for (Map.Entry<String, String> entry : maps.entrySet()) {
      String paramsKey = entry.getKey();
      String paramsValue = entry.getValue();
      String fourBeforestring = "";
      if (paramsKey.length() >= 4) { // 防止key直接报错
        fourBeforestring = paramsKey.substring(0, 4);
        // As in DbApiService, the key is kept with its "api_" prefix.
        if (fourBeforestring.equals("api_")) {
          bindData.put(paramsKey, paramsValue);
        }
      }
    }
    return bindData;
  }

  /**
   * 给SelectSql使用 参数是数量 当前页 每页展示
   * 
   * @return 在执行完以后使用数量Integer 算出来的limit
   */
  public String calcPagingString(Integer count, String page, String perPage) {
    // 转换为数字类型
    Integer nowPage = Integer.parseInt(page);
    // Uses the same clamping as transferSelect: 40 rows at 15 per page gives maxPage 3, so page 3
    // or page 5 both produce "30,15".
    Integer nowPerPage = parsePerPage(perPage);
    // 计算得到总页数
    Integer maxPage = count / nowPerPage + (count % nowPerPage != 0 ? 1 : 0);
    // 判断是否正确
    if (nowPage <= 1) { // 如果小于1 则直接查询第一页
      nowPage = 1;
    } else {
      if (maxPage > 0 && nowPage >= maxPage) {
        nowPage = maxPage;
      }
    }
    Integer startNum = (nowPage - 1) * nowPerPage;
    String limitAfter = startNum + "," + nowPerPage;
    return limitAfter;
  }

  /**
   * 每页条数 无法解析或为0时使用默认的15条
   */
  public Integer parsePerPage(String perPage) {
    Integer nowPerPage;
    try {
      // "abc" and "0" both give 15, while "20" gives 20.
      nowPerPage = Integer.parseInt(perPage);
    } catch (NumberFormatException e) {
      nowPerPage = 15;
    }
    if (nowPerPage == 0) { // 无效时使用默认每页条数
      nowPerPage = 15;
    }
    return nowPerPage;
  }

  /**
   * 生成唯一id
   * 
   * @return 唯一id
   */
  public String getUUID() {
    // Removing the dashes leaves a 32-character hex string.
    return UUID.randomUUID().toString().replace("-", "");
  }

  /**
   * 获取文件后缀
   * 
   * @param fileName
   * @return
   */
  public String getSuffix(String fileName) {
    // Keeps the dot and only the last extension, so "a.tar.gz" gives ".gz"; the name must contain
    // a dot.
    return fileName.substring(fileName.lastIndexOf("."));
  }

  /**
   * 重新生成文件名
   * 
   * @param fileOriginName 源文件名
   * @return
   */
  public String getFileName(String fileOriginName) {
    // The stored name is random, so the original name survives only as its extension.
    return this.getUUID() + this.getSuffix(fileOriginName);
  }

  /**
   * 执行上传文件
   * 
   * @params [org.springframework.web.multipart.MultipartFile]
   * @return java.util.Map
   */
  public Map uploadFile(MultipartFile file) {
    // 定义返回的数据
    String value = "";
    Map map = new HashMap();
    // 检查是否为空
    if (file.isEmpty()) {
      // An empty upload returns error code 59000 without touching the disk.
      map.put("sysErrorCode", "59000");
      return map;
    }
    try {
      // 真实上传的路径 把路径、文件名、后缀组装起来
      String localPath = configUploadPath;
      String fileName = file.getOriginalFilename();
      String realPath = localPath + "/" + this.getFileName(fileName);
      // 生成文件
      File dest = new File(realPath);
      // 检测是否存在目录
      if (!dest.getParentFile().exists()) {
        // Missing parent directories under upload.path are created before the transfer.
        dest.getParentFile().mkdirs();
      }
      // 存储到磁盘文件中
      file.transferTo(dest);
      value = realPath;
      // The full disk path, not a URL, goes back under uploadPath.
      map.put("uploadPath", value);
      return map;
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure during the write gives the same 59000 code as an empty file.
      map.put("sysErrorCode", "59000");
      return map;
    }
  }
}
