/*
 * Builds a JSP CRUD page for one database table, reading the column list from the result-set
 * metadata of SELECT * FROM the table. Each column yields a camel-case field id (td) and a spaced,
 * capitalised label (th). These are kept in static arrays that later steps use to emit the form
 * inputs, the table header, the row cells and the edit script, so all of them follow the same
 * column order. The page's JavaScript calls <path>/api/<package>/<ClassName> with GET, POST, PUT
 * and DELETE and treats the first column as the record key. getClassName turns a table name into
 * the class name that the other generators also use.
 */
package org.springframework.boot.autoconfigure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSetMetaData;

class CreateJspFile {

    /**
     * These are static, so all instances share them and each run overwrites them. The constructor
     * fills both with one entry per column before anything reads them.
     */
    static String[] th, td;

    public CreateJspFile(String path, String packageName, String tabName, String dbName, String uid, String pass, String jdbcdriver) {
        DB db = new DB(dbName, uid, pass, jdbcdriver);
        String fileName = getClassName(tabName);
        // The page lands at WEB-INF/jsp/<packageName>/<ClassName>.jsp. Its ../login header and
        // footer includes resolve to WEB-INF/jsp/login only when packageName is one folder deep.
        String filePath = path + "src/main/webapp/WEB-INF/jsp/" + packageName;
        File file = new File(filePath);
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(filePath + "/" + fileName + ".jsp");
            // An existing page is never overwritten, and the constructor returns before querying
            // the database.
            if (file.exists()) {
                return;
            }
            Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            try {
                String write;

                write
                        = "<%@page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>\n"
                        + "<%@include file=\"../login/header.jsp\"%>\n"
                        + "        <fieldset>  <legend>" + fileName + "</legend> \n"
                        + "<form method='POST' id='dataFrom'> \n"
                        + "<div class=\"row\">\n";

                for (int k = 0; k < write.length(); k++) {
                    out.write(write.charAt(k));
                }

                // Only the metadata of this query is used and no rows are iterated, so an empty
                // table still yields all of its columns.
                db.getCon("SELECT * FROM " + tabName);
                db.rs = db.ps.executeQuery();
                ResultSetMetaData md = db.rs.getMetaData();
                int col = md.getColumnCount();
                th = new String[col];
                td = new String[col];
                for (int i = 1; i <= col; i++) {
                    String colName = md.getColumnName(i);

                    String lable;
                    // Because the test is indexOf > 0, a leading underscore doesn't count: "_id"
                    // takes the else branch and keeps id and label "_id".
                    if (colName.indexOf("_") > 0) {
                        String temp = colName;
                        colName = "";
                        lable = "";
                        for (int j = 0; j < temp.length(); j++) {
                            char c = temp.charAt(j);
                            // An underscore followed by a character is dropped, and that character
                            // is upper-cased in both outputs with a space before it in the label,
                            // so "USER_ID" gives id "userId" and label "User Id". A trailing
                            // underscore has no next character and is kept as is.
                            if (c == '_' && j + 1 < temp.length()) {
                                j++;
                                c = temp.charAt(j);
                                colName = colName + String.valueOf(c).toUpperCase();
                                lable = lable + " " + String.valueOf(c).toUpperCase();
                            } else {
                                colName = colName + String.valueOf(c).toLowerCase();
                                if (j == 0) {
                                    lable = lable + String.valueOf(c).toUpperCase();
                                } else {
                                    lable = lable + String.valueOf(c).toLowerCase();
                                }
                            }
                        }
                    } else {
                        // Without underscores the id is just the lower-cased name and the label
                        // capitalises only the first letter, so "NAME" gives "name" and "Name".
                        colName = colName.toLowerCase();
                        lable = "";
                        for (int j = 0; j < colName.length(); j++) {
                            char c = colName.charAt(j);
                            if (j == 0) {
                                lable = lable + String.valueOf(c).toUpperCase();
                            } else {
                                lable = lable + String.valueOf(c).toLowerCase();
                            }
                        }
                    }
                    td[i - 1] = colName;
                    th[i - 1] = lable;

                    // Each input's name and id equal td[i-1]. edit() and doUpdate() later look up
                    // these ids with getElementById, and serializeArray turns the names into the
                    // JSON keys.
                    write
                            = "<div class='col-lg-2 col-sm-2 col-md-2 col-xs-6'>\n"
                            + "<label>" + lable + "</label>\n"
                            + "<input type='text' name='" + colName + "' id='" + colName + "' class='form-control'/>\n"
                            + "</div>\n";

                    for (int k = 0; k < write.length(); k++) {
                        out.write(write.charAt(k));
                    }
                }

                write
                        = "<div class='col-lg-2 col-sm-2 col-md-2 col-xs-6'>\n"
                        + "  \n"
                        + "  <label id='ActionMSG'>&nbsp;</label><br>\n"
                        + "<input type='button' onclick='doSave()' id='Save' value='Save' class='btn btn-success'/>\n"
                        + "<input type='button' onclick='doUpdate()'  id='Update' value='Update' class='btn btn-success' style='display: none'/></div>\n"
                        + "</div>\n"
                        + "</form>\n"
                        + "</fieldset> ";
                for (int k = 0; k < write.length(); k++) {
                    out.write(write.charAt(k));
                }

                write = " <br> <fieldset>  <legend>" + fileName + " Data</legend> \n "
                        + "<div class='row' id='table'></div>\n"
                        + "</fieldset>\n"
                        + "<script>\n"
                        + "function edit(sn){\n"
                        + "var id = [";

                for (int k = 0; k < write.length(); k++) {
                    out.write(write.charAt(k));
                }

                write = "";
                String temp = "";
                // Builds the quoted id list for edit(), such as 'userId','name'. The substring
                // drops the trailing comma; with zero columns it throws, and the catch below then
                // deletes the file.
                for (int k = 0; k < td.length; k++) {
                    temp = temp + "'" + td[k] + "',";
                }
                temp = temp.substring(0, temp.length() - 1);
                // edit(sn) copies the cells of table row sn into the inputs by position, so cell i
                // must hold the value for td[i]. That holds because getRecord emits its cells in
                // the same td order.
                write = write + temp
                        + "];\n"
                        + "for( var i=0;i<id.length;i++)\n"
                        + "document.getElementById(id[i]).value=document.getElementById(\"dataTable\").rows[sn].cells.item(i).textContent;\n"
                        + "  $('#Update').show();$('#Save').hide();\n"
                        + "document.getElementById('Update').focus();\n"
                        + "}"
                        + "</script>";

                for (int k = 0; k < write.length(); k++) {
                    out.write(write.charAt(k));
                }

                // callApi sends the form as JSON with the page's token in the Authorization
                // header. On a response without an error field it resets the form, restores the
                // Save button and reloads the table; otherwise it shows the error message.
                write
                        = "\n"
                        + "<script>\n"
                        + " function callApi(URL,requestData,apiMethod)\n"
                        + " {\n"
                        + "$('.btn').button('loading');\n"
                        + "var msg=''; $.ajax({ type: apiMethod, url: URL, headers: {'Authorization':'<%=token%>'}, data: JSON.stringify(requestData), contentType: \"application/json; charset=utf-8\",dataType: \"json\",\n"
                        + " success: function(data) {\n"
                        + "$('.btn').button('reset');\n"
                        + " if(!data['error']){ $('#Update').hide();$('#Save').show();msg=data['message'];\n"
                        + "document.getElementById('dataFrom').reset();\n"
                        + "getRecord();\n"
                        + "}else{\n"
                        + "msg=data['error'].message;\n"
                        + "}"
                        + "messages(msg);},\n"
                        + "    error: function(XMLHttpRequest, textStatus, errorThrown) {\n"
                        + "$('.btn').button('reset'); \n"
                        + "    messages(XMLHttpRequest+\" Status: \" + textStatus+\" Error: \" + errorThrown);\n"
                        + "    }    });\n  "
                        + " }\n"
                        + "</script>\n";

                for (int k = 0; k < write.length(); k++) {
                    out.write(write.charAt(k));
                }

                temp
                        = "<script>\n"
                        + " function doSave()\n"
                        + "{\n"
                        + " var dataForm = $('form').serializeArray(); var requestData = {}; $.each(dataForm, function(i, v) {requestData[v.name] = v.value;});\n"
                        + "var URL=\"<%=path%>/api/" + packageName + "/" + fileName + "\";\n"
                        + "callApi(URL,requestData,\"POST\");\n"
                        + "}\n";

                write = temp;

                for (int k = 0; k < write.length(); k++) {
                    out.write(write.charAt(k));
                }

                // The update URL appends the current value of the first column's input, so the
                // first column serves as the record id.
                temp = " function doUpdate()\n"
                        + "{\n "
                        + " var dataForm = $('form').serializeArray(); var requestData = {}; $.each(dataForm, function(i, v) {requestData[v.name] = v.value;});\n"
                        + " var URL=\"<%=path%>/api/" + packageName + "/" + fileName + "/\"+document.getElementById('" + td[0] + "').value;\n"
                        + "callApi(URL,requestData,\"PUT\");\n"
                        + "}\n";

                write = temp;
                for (int k = 0; k < write.length(); k++) {
                    out.write(write.charAt(k));
                }

                temp = "function getRecord()\n"
                        + "    {\n"
                        + "    var URL=\"<%=path%>/api/" + packageName + "/" + fileName + "\";\n"
                        + "    $.ajax({type: \"GET\",url: URL,headers: {'Authorization':'<%=token%>'}, contentType: \"application/json; charset=utf-8\", dataType: \"json\", success: function(data){\n";

                write = temp;
                for (int k = 0; k < write.length(); k++) {
                    out.write(write.charAt(k));
                }
                write
                        = "  if(data.length==0){messages('Record Not Found');document.getElementById('table').innerHTML='';return false;}\n"
                        + "document.getElementById('table').innerHTML=`<table class='table table-bordered table-hover table-striped' id='dataTable'><thead>\n"
                        + "<tr>";

                // Header cells come from th in column order, followed by an Action column for the
                // edit and delete links.
                for (int k = 0; k < th.length; k++) {
                    write = write + "<th>" + th[k] + "</th>";
                }
                write = write + "<th>Action</th></tr>"
                        + "</thead><tbody></tbody></table>`;\n"
                        + "var tableData;\n"
                        + "for(var i=0;i<data.length;i++)\n"
                        + "{\n"
                        + "tableData=\"<tr>";

                for (int k = 0; k < write.length(); k++) {
                    out.write(write.charAt(k));
                }
                temp = "";
                // Each value passes through jQuery .text().html(), which HTML-escapes it before it
                // goes into the table markup.
                for (int k = 0; k < td.length; k++) {
                    temp = temp + "<td>\"+$('<div>').text(String(data[i]." + td[k] + ")).html()+\"</td>";
                }
                // edit receives i+1 because row 0 of dataTable is the header row. recordDelete
                // receives the row's first-column value, which becomes the id in the DELETE URL.
                temp = temp + "<td><a onclick='edit(\"+(i+1)+\")' class='glyphicon glyphicon-edit'></a> | <a onclick='recordDelete(\"+data[i]." + td[0] + "+\")' class='glyphicon glyphicon-remove-circle'></a></td></tr>\";\n"
                        + "$('#dataTable').append(tableData);\n"
                        + "}\n"
                        + "}\n"
                        + "});\n"
                        + "}\n"
                        + "function recordDelete(id){\n"
                        + "if(!confirm('Are you sure'))return;\n"
                        + "var URL=\"<%=path%>/api/" + packageName + "/" + fileName + "/\"+id;\n"
                        + "callApi(URL,\"\",\"DELETE\");\n"
                        + "}\n"
                        + " getRecord();\n"
                        + "</script>\n";

                write = temp;
                for (int k = 0; k < write.length(); k++) {
                    out.write(write.charAt(k));
                }

                // The trailing part sits inside a JSP comment, so it is not sent to the browser;
                // it holds a toString-style JSON line built from td.
                temp
                        = "\n"
                        + "<%@include file=\"../login/footer.jsp\" %>\n"
                        + "\n"
                        + "<%--\n"
                        + "return \"\\n{";
                for (int k = 0; k < td.length; k++) {
                    temp = temp + "\\\"" + td[k] + "\\\": \\\"\"+" + td[k] + "+\"\\\",";
                }
                // Drops the trailing comma after the last field.
                temp = temp.substring(0, temp.length() - 1);
                temp = temp + "}\";\n"
                        + "--%>";
                write = temp;
                for (int k = 0; k < write.length(); k++) {
                    out.write(write.charAt(k));
                }

            } catch (Exception e) {
                // On any failure while writing, the partial page is closed and deleted, so a later
                // run doesn't find it and skip regeneration.
                System.out.println(e.getMessage());
                out.close();
                file.delete();
            }
            out.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        db.close();
    }

    /**
     * Turns a table name into a class name: the first character is upper-cased, each underscore
     * followed by a character is dropped with that character upper-cased, and the rest is
     * lower-cased. "user_info" gives "UserInfo" and "ORDERS" gives "Orders". A name starting with
     * an underscore skips the first branch, so "_tmp" stays "_tmp", and an empty name returns
     * empty.
     */
    static String getClassName(String tableName) {
        if (tableName.indexOf("_") > 0) {
            String temp = tableName;
            tableName = "";
            for (int j = 0; j < temp.length(); j++) {
                char c = temp.charAt(j);
                if (j == 0) {
                    tableName = String.valueOf(c).toUpperCase();
                } else if (c == '_' && j + 1 < temp.length()) {
                    j++;
                    c = temp.charAt(j);
                    tableName = tableName + String.valueOf(c).toUpperCase();
                } else {
                    tableName = tableName + String.valueOf(c).toLowerCase();
                }
            }
        } else {
            String temp = tableName;
            tableName = "";
            for (int j = 0; j < temp.length(); j++) {
                char c = temp.charAt(j);
                if (j == 0) {
                    tableName = String.valueOf(c).toUpperCase();
                } else {
                    tableName = tableName + String.valueOf(c).toLowerCase();
                }
            }
        }
        return tableName;
    }

}
