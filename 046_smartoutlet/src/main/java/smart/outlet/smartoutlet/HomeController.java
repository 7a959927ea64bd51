/*
 * Serves the logged-in home page and the insurance redirect, both keyed by the mobile number kept
 * in the session attribute "username". For /home it reads the stored user record, takes the outlet
 * id from its JSON, encrypts a small JSON payload and POSTs it as the multipart field "json_data".
 * It then writes any services, outlet and balance data from the reply back through the data access
 * object and builds the page model from the re-read record. /insurance follows the same
 * encrypt-and-post steps and redirects to the URL the server returns. Network and JSON errors are
 * printed, and the flow continues with empty strings.
 */
package smart.outlet.smartoutlet;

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

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

import smart.outlet.smartoutlet.data.SmartUserDataAccessObject;
import smart.outlet.smartoutlet.models.HomeServiceModel;
import smart.outlet.smartoutlet.models.UserDetails;

@Controller
public class HomeController {

    /**
     * Injected once through the constructor and used by both handlers to read and write the stored
     * user record.
     */
    SmartUserDataAccessObject accessObject;

    @Autowired
    public HomeController(SmartUserDataAccessObject accessObject) {
        this.accessObject = accessObject;
    }

    @RequestMapping("/home")
    public String mUpdateBalance(HttpServletRequest httpServletRequest, Model model) {
        // Concatenating with "" turns a missing attribute into the text "null", which is why the
        // check below tests for both "" and "null".
        String mobile = "" + httpServletRequest.getSession().getAttribute("username");
        System.out.println("saved mobile is on home " + mobile);
        if (mobile.isEmpty() || mobile.equals("null")) {
            return "redirect:login";
        }

        // The record's data field is parsed as JSON and only its integer "id" is taken. If parsing
        // fails, id stays "" and the request still goes out with an empty outlet_id.
        UserDetails details = accessObject.getUserDetailByMobile(mobile);

        String id = "";
        try {
            JSONObject jsonObject = new JSONObject(details.getData());
            if (jsonObject.has("id")) {
                id = "" + jsonObject.getInt("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String balanceResponse = "";
        // The Base64 key is decoded to a UTF-8 string before it is passed to encryptAES; each
        // handler in both controllers repeats these steps.
        byte[] decoded = Base64.getDecoder().decode(UrlConstants.getInstance().CIPHER_KEY);
        String decodedStr = new String(decoded, StandardCharsets.UTF_8);
        LoginUtil loginUtil = new LoginUtil();
        String jsonData = loginUtil.encryptAES(mBalanceJSONRequest(id, mobile), decodedStr);
        // fetch balance and active services from the server
        String url = UrlConstants.getInstance().BASEURL2 + "outlet/v1/outletapi";

        // Any failure here, including a null body, is caught and leaves balanceResponse as "". The
        // parse below then throws, so nothing is stored and the page shows the old record.
        try {
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(Duration.ofSeconds(60))
                    .build();
            MediaType mediaType = MediaType.parse("text/plain");
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("json_data", jsonData)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .method("POST", body)
                    .build();
            Response response = client.newCall(request).execute();
            balanceResponse = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String services = "";
        String outlet = "";
        String userdetails = "";
        String user_balance = "";
        String aeps_balance = "";
        try {
            JSONObject jsonObject = new JSONObject(balanceResponse);
            if (jsonObject.has("services"))
                services = "" + jsonObject.getJSONObject("services");
            if (jsonObject.has("outlet"))
                outlet = "" + jsonObject.getJSONObject("outlet");
            if (jsonObject.has("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data.has("userdetails")) {
                    JSONObject JsonUserdetails = data.getJSONObject("userdetails");
                    userdetails = "" + JsonUserdetails;
                    if (JsonUserdetails.has("user_balance"))
                        user_balance = JsonUserdetails.getString("user_balance");
                    if (JsonUserdetails.has("aeps_balance"))
                        aeps_balance = JsonUserdetails.getString("aeps_balance");
                }
            }
            // Fields missing from the response are written as empty strings, overwriting what was
            // stored before; a response with none of services, outlet or data stores nothing.
            if (jsonObject.has("services") || jsonObject.has("outlet") || jsonObject.has("data"))
                accessObject.UpdateBalanceServicesDetail(services, outlet, userdetails, user_balance, aeps_balance, mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The record is read again after the update so the page shows the values just stored, not
        // the ones read at the top.
        model.addAttribute("userDetails", accessObject.getUserDetailByMobile(mobile));
        String activeServices = accessObject.GetService(mobile);
        // A null from GetService becomes "null", which fails to parse in mGetServiceList and
        // leaves only the fixed tiles.
        model.addAttribute("serviceList", mGetServiceList("" + activeServices));
        return "home";
    }

    // Balance request payload
    private String mBalanceJSONRequest(String id, String mobile) {
        // payment_id is always sent as the text "14". A JSONException here returns "", which is
        // then encrypted and sent anyway.
        String jsonData = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("outlet_id", id);
            jsonObject.put("mobile_number", mobile);
            jsonObject.put("payment_id", "14");
            jsonData = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * Builds the home tiles in a fixed order: four /aeps tiles, then payout and money transfer
     * only when their flag equals "1", then insurance last. Each flag is compared as text after ""
     * + get, so a numeric 1 and the string "1" both match. For example, {"payout":1,"dmt":0} gives
     * six tiles: four AEPS, Payout and Insurance.
     */
    public List<HomeServiceModel> mGetServiceList(String services) {
        List<HomeServiceModel> list = new ArrayList<>();
        list.add(new HomeServiceModel("./img/serviceicons/aeps_icon.png", "Balance \n Enquiry", "/aeps"));
        list.add(new HomeServiceModel("./img/serviceicons/aeps_icon.png", "Cash \n Withdrawal", "/aeps"));
        list.add(new HomeServiceModel("./img/serviceicons/aeps_icon.png", "Aadhaar \n Pay", "/aeps"));
        list.add(new HomeServiceModel("./img/serviceicons/aeps_icon.png", "Mini \n Statement", "/aeps"));
        try {
            JSONObject jsonObject = new JSONObject(services);
            if (jsonObject.has("payout")) {
                String payout = "" + jsonObject.get("payout");
                if (payout.equals("1")) {
                    list.add(new HomeServiceModel("./img/serviceicons/payout_icon.png", "Payout", "/payout"));
                }
            }
            if (jsonObject.has("dmt")) {
                String dmt = "" + jsonObject.get("dmt");
                if (dmt.equals("1")) {
                    list.add(new HomeServiceModel("./img/serviceicons/money_transfer_icon.png", "Money \n Transfer", "/money-transfer"));
                }
            }
        } catch (JSONException e) {
            // Unparsable input, such as "null" or "", lands here. The list keeps the four AEPS
            // tiles, and Insurance is still appended after the catch.
            e.printStackTrace();
        }
        list.add(new HomeServiceModel("./img/serviceicons/insurance_icon.png", "Insurance", "/insurance"));
        return list;
    }

    @GetMapping("/insurance")
    public String mGetInsuranceList(HttpServletRequest httpServletRequest) {
        // Same "null" check as /home. Without a logged-in mobile, no request is made.
        String mobile = "" + httpServletRequest.getSession().getAttribute("username");
        System.out.println("saved mobile is on home " + mobile);
        if (mobile.isEmpty() || mobile.equals("null")) {
            return "redirect:login";
        }

        byte[] decoded = Base64.getDecoder().decode(UrlConstants.getInstance().CIPHER_KEY);
        String decodedStr = new String(decoded, StandardCharsets.UTF_8);
        LoginUtil loginUtil = new LoginUtil();
        String jsonData = loginUtil.encryptAES(mInsuranceJSONRequest(mobile), decodedStr);
        // ask the server for the insurance redirect url
        String url = UrlConstants.getInstance().BASEURL + UrlConstants.getInstance().END_POINT_INSURANCE;
        System.out.println("url insurance " + url);
        String insuranceResponse = "";
        try {
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(Duration.ofSeconds(60))
                    .build();
            MediaType mediaType = MediaType.parse("text/plain");
            // The mobile number is sent twice: once as a plain form field and once inside the
            // encrypted json_data.
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("mobile_number", mobile)
                    .addFormDataPart("json_data", jsonData)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .method("POST", body)
                    .build();
            Response response = client.newCall(request).execute();
            insuranceResponse = response.body().string();
            System.out.println("insurance response is " + insuranceResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Used when the call fails, the reply is not JSON or it has no redirect_url, so the user
        // lands back on the home page.
        String redirect_url = "/home";

        try {
            JSONObject jsonObject = new JSONObject(insuranceResponse);
            if (jsonObject.has("redirect_url")) {
                redirect_url = jsonObject.getString("redirect_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The server's redirect_url is placed after "redirect:" exactly as received, so Spring
        // sends the browser to whatever path or absolute URL it holds.
        return "redirect:"+ redirect_url;
    }

    /**
     * The payload carries only mobile_number. A JSONException leaves it as "".
     */
    private String mInsuranceJSONRequest(String mobile) {
        String jsonData = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile_number", mobile);
            jsonData = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }
}
