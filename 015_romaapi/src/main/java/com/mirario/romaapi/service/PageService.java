/*
 * Serves page JSON by code and builds a nested navigation menu. menu reads flat rows from the DAO,
 * and renderMenu turns each row into a front-end map with id, parent_id, label, icon and visible,
 * plus url and schemaApi for pages or link for links. treeMenu then nests these maps by parent_id,
 * starting from rows whose parent_id is "0". The rendered maps are changed in place to gain either
 * "children" or "leaf".
 */
package com.mirario.romaapi.service;

import com.mirario.romaapi.dao.PageDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PageService {

  @Autowired
  PageDao pageDao;

  /**
   * 根据code得到某一个页面json @params [pageCode] @return java.util.Map
   */
  public Map getPageJsonByCode(String pageCode) {
    // Returns the DAO map as is, with no checks of its own.
    return pageDao.dbQueryForMap(pageCode);
  }

  /**
   * 菜单接口 @params [] @return java.util.List
   */
  public List menu() {
    List<Map<String, Object>> menuData = pageDao.getMenuForList();
    List<Map<String, Object>> renderMenu = this.renderMenu(menuData);
    return this.treeMenu(renderMenu);
  }


  /**
   * 菜单接口进行格式转换 @params [menuData] @return java.util.List
   */
  private List<Map<String, Object>> renderMenu(List<Map<String, Object>> menuData) {
    List<Map<String, Object>> retList = new ArrayList();
    for (int i = 0; i < menuData.size(); i++) {
      Map map = menuData.get(i);
      String menuType = (String) map.get("object_type");
      Map tempMap = new HashMap();
      tempMap.put("id", map.get("id"));
      tempMap.put("parent_id", map.get("parent_id"));
      tempMap.put("label", (String) map.get("label"));
      tempMap.put("icon", (String) map.get("icon"));
      //判断是否可见
      boolean visible = true;
      // An absent is_visible column means visible; when the column is present, only a value whose
      // string form is "1" is visible.
      if (map.containsKey("is_visible")) {
        Object objectVisible = map.get("is_visible");
        String stringVisible = objectVisible.toString();
        visible = stringVisible.equals("1") ? true : false;
      }
      //设置可见性 前端做隐藏或者显示判断
      tempMap.put("visible", visible);
      // Object types other than page and link get no url or link key.
      switch (menuType) {
        case "page":
          //判断路径信息
          String path = (String) map.get("path");
          if (path != null && !path.equals("")) {
            tempMap.put("url", (String) map.get("path"));
            // A page with path "home" gets url "home" and schemaApi "/page/home"; an empty or null
            // path gets neither key.
            tempMap.put("schemaApi", "/page/" + path);
          }
          break;
        case "link":
          tempMap.put("link", (String) map.get("path"));
          break;
      }
      retList.add(tempMap);
    }
    return retList;
  }

  /**
   * 菜单接口进行层级处理 @params [renderMenu] @return java.util.List
   */
  private List<Map<String, Object>> treeMenu(List<Map<String, Object>> renderMenu) {
    List<Map<String, Object>> pList = new ArrayList<>();
    for (Map<String, Object> row : renderMenu) {
      Object parentId = row.get("parent_id");
      // Ids are compared as strings, so numeric ids of different boxed types still match.
      String stringParentId = parentId.toString();
      Object dataId = row.get("id");
      String stringDataId = dataId.toString();
      // Only top-level rows enter the result; every deeper row is reached through menuChild.
      if (stringParentId.equals("0")) {
        List<?> children = this.menuChild(stringDataId, renderMenu);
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

  //递归查找子菜单
  private List<?> menuChild(String id, List<Map<String, Object>> data) {
    // Scans the whole list for rows whose parent is id and recurses on each match, so every node
    // costs one full pass; rows whose parent chain never reaches "0" are never placed in the tree.
    List<Object> lists = new ArrayList<>();
    for (Map<String, Object> map : data) {
      Object parentId = map.get("parent_id");
      String stringParentId = parentId.toString();
      Object dataId = map.get("id");
      String stringDataId = dataId.toString();
      if (stringParentId.equals(id)) {
        List<?> children = this.menuChild(stringDataId, data);
        if (children == null || children.size() == 0) {
          // A node with no children is marked leaf instead of getting an empty children list.
          map.put("leaf", true);
        } else {
          map.put("children", children);
        }
        lists.add(map);
      }
    }
    return lists;
  }
}
