/*
 * Builds the transaction-history page for the user whose mobile number is stored in the session.
 * The controller reads that user's stored data to find an outlet id, encrypts a request JSON with
 * a key decoded from UrlConstants, and posts it as a multipart form to a remote outlet API. The
 * JSON reply becomes a list of Reports plus paging numbers, which are put on the model for the
 * "transaction_history" view.
 */
package smart.outlet.smartoutlet.transactionhistorydetails;

import jakarta.servlet.http.HttpServletRequest;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.server.ResponseStatusException;

import smart.outlet.smartoutlet.LoginUtil;
import smart.outlet.smartoutlet.UrlConstants;
import smart.outlet.smartoutlet.data.SmartUserDataAccessObject;
import smart.outlet.smartoutlet.models.UserDetails;

@Controller
public class TransactionHistory {

    /**
     * Injected through the constructor and used both to find the outlet id and to supply the user
     * details for the view.
     */
    SmartUserDataAccessObject accessObject;
    @Autowired
    public TransactionHistory(SmartUserDataAccessObject accessObject) {
        this.accessObject = accessObject;
    }

    @RequestMapping("/transaction-history")
    public String mGetTransactionHistory(HttpServletRequest httpServletRequest, Model model){
        // Concatenating with an empty string means an absent session attribute becomes the text
        // "null" rather than a null reference.
        String mobile = httpServletRequest.getSession().getAttribute("username")+"";
        UserDetails userDetails = accessObject.getUserDetailByMobile(mobile);
        JSONObject jsonObject;
        // Stays empty when the stored data has no "id" or cannot be parsed, and is then sent as an
        // empty outlet_id.
        String id = "";
        String transactionHistoryResponse = "";
        try{
            jsonObject = new JSONObject(userDetails.getData());
            if (jsonObject.has("id")){
                // The id is read as an int and turned back into text, so a stored 42 is sent as
                // "42".
                id = jsonObject.getInt("id")+"";
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        // The configured key is Base64-decoded and read as UTF-8 text before being handed to
        // encryptAES.
        byte[] decodedValue = Base64.getDecoder().decode(UrlConstants.getInstance().CIPHER_KEY);
        String KEY = new String(decodedValue, StandardCharsets.UTF_8);
        LoginUtil loginUtil = new LoginUtil();
        // Only the first page is requested, since the page number passed here is fixed at "1".
        String jsonData = loginUtil.encryptAES(mGetJSONData(id,mobile,"1"),KEY);
        String url =  UrlConstants.getInstance().BASEURL2+ "outlet/v1/outletapi";

        try{
            // Connecting and reading each may take up to 60 seconds before the call fails.
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(Duration.ofSeconds(60))
                    .build();
            MediaType mediaType = MediaType.parse("text/plain");
            // The encrypted payload travels as a single "json_data" form field.
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("json_data",jsonData)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .method("POST", body)
                    .build();
            Response response = client.newCall(request).execute();
            // On any network failure the request ends with an error page instead of an empty list.
            transactionHistoryResponse = response.body().string();
        }catch (Exception e){
            e.printStackTrace();
            throw new ResponseStatusException(HttpStatus.BAD_GATEWAY, "Transaction history unavailable", e);
        }

        // These defaults of 1 remain when the reply lacks "page" or "pages" or is not valid JSON.
        int currentPage=1;
        int totalPage=1;
        List<Reports> reportsList = new ArrayList<>();
        try{
            jsonObject = new JSONObject(transactionHistoryResponse);
            if (jsonObject.has("page")){
                currentPage = jsonObject.getInt("page");
            }
            if (jsonObject.has("pages")){
                totalPage = jsonObject.getInt("pages");
            }
            if (jsonObject.has("reports")){
                JSONObject reportObject;
                JSONArray jsonArray = jsonObject.getJSONArray("reports");
                // A JSONException ends the loop early, so if the third entry lacks "status" the
                // first two reports are still shown.
                for (int i=0;i<jsonArray.length();i++){
                    reportObject = jsonArray.getJSONObject(i);
                    Reports reports = new Reports(reportObject.getInt("id")
                            ,reportObject.getString("date")
                            ,reportObject.getString("provider")
                            ,reportObject.getString("number")
                            ,reportObject.get("txnid")+""
                            ,reportObject.getString("amount")
                            ,reportObject.getString("commisson")
                            ,reportObject.getString("total_balance")
                            ,reportObject.getString("status"));
                    reportsList.add(reports);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        // The user details are fetched again by the same mobile number for the view.
        model.addAttribute("userDetails",accessObject.getUserDetailByMobile(mobile));
        model.addAttribute("reports",reportsList);
        model.addAttribute("currentPage",currentPage);
        model.addAttribute("totalPage",totalPage);
        return "transaction_history";
    }


    /**
     * Builds the plain request JSON; payment_id is always "1" and every value, page included, is
     * sent as a string. On a JSONException the empty string is returned and is then encrypted as
     * it is.
     */
    private String mGetJSONData(String id,String mobile,String pageNo){
        String jsonData = "";
        JSONObject jsonObject ;
        try{
            jsonObject = new JSONObject();
            jsonObject.put("outlet_id",id);
            jsonObject.put("mobile_number",mobile);
            jsonObject.put("payment_id","1");
            jsonObject.put("page",pageNo);
            jsonData = jsonObject.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return jsonData;
    }

}
