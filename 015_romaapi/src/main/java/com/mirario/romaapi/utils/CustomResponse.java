/*
 * Static builders for response maps. success and error wrap a payload with code and message keys.
 * formatResponse turns a service result map into status, msg and data: it reads the sysErrorCode,
 * sysErrorMessage and sysErrorData keys for errors, and unwraps page_json on success.
 */
package com.mirario.romaapi.utils;

import java.util.HashMap;
import java.util.Map;

public class CustomResponse {
  /**
   * 返回成功内容 @params [T] @return java.util.Map
   */
  public static <T> Map success(T data) {
    Map<String, Object> result = new HashMap();
    // The code here is the string "200", while formatResponse reports success as "0".
    result.put("code", "200");
    result.put("message", "success");
    result.put("data", data);
    return result;
  }

  /**
   * 返回错误内容 @params [T, java.lang.String, java.lang.String]
   * @return java.util.Map
   */
  public static <T> Map error(T data, String code, String message) {
    Map<String, Object> result = new HashMap();
    result.put("code", code);
    result.put("message", message);
    result.put("data", data);
    return result;
  }

  /**
   * 区分错误
   * @warn --- 正常写作Map<String,T>,此处简写
   * @params [java.util.Map]
   * @return java.util.Map
   */
  public static Map formatResponse(Map data) {
    Map<String, Object> result = new HashMap();
    String code = "0";
    String message = "success";
    // 判断是否有错误
    boolean isEmpty = data.containsKey("sysErrorCode");
    // Only the presence of sysErrorCode decides the error branch. A present but null value would
    // throw NullPointerException at toString.
    if (isEmpty) {
      // 判断错误是否带有自定义的数据
      boolean isEmptyData = data.containsKey("sysErrorData");
      // 错误编码
      Object errorCode = data.get("sysErrorCode");
      Object errorMessage;
      if (data.containsKey("sysErrorMessage")) {
        errorMessage = data.get("sysErrorMessage");
      } else {
        errorMessage = new String("operation failed!");
      }
      result.put("status", errorCode.toString());
      result.put("msg", errorMessage.toString());
      // Without sysErrorData the error carries an empty object as data.
      result.put("data", (isEmptyData ? data.get("sysErrorData") : new HashMap()));
    } else {

      result.put("status", code);
      result.put("msg", message);
      // 数据是否是分页
      if (data.containsKey("sysPageDetails")) {
        result.put("data", data);
      } else {
        if (data.containsKey("page_json")) {
          Object pageJson = data.get("page_json");
          result.put("data", pageJson);
        } else {
          result.put("data", data);
        }
      }
    }
    return result;
  }
}
