/*
 * Serves the bank-selection form page and its POST handler, only for sessions whose "username"
 * attribute is set; otherwise both handlers redirect to login. Both handlers fill the model with
 * the user's details and the bank list. The bank list is read from the stored record. If none is
 * stored, mGetBankListFromServer posts an encrypted request built by mGetJsonData to the remote
 * outlet API and saves the raw reply. mGetBankList then turns the stored JSON text into BankModel
 * objects for the view.
 */
package smart.outlet.smartoutlet.aepsservicedetails;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.Valid;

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
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;

import smart.outlet.smartoutlet.BankModel;
import smart.outlet.smartoutlet.LoginUtil;
import smart.outlet.smartoutlet.UrlConstants;
import smart.outlet.smartoutlet.data.SmartUserDataAccessObject;
import smart.outlet.smartoutlet.models.UserDetails;

@Controller
@RequestMapping("/")
public class AEPSController {

    /**
     * Data access object shared by every handler, used for user details and for the saved
     * bank-list record.
     */
    SmartUserDataAccessObject accessObject;
    /**
     * Spring injects a proxy for HttpServletRequest, so this field resolves to the request being
     * handled even though the controller is a singleton.
     */
    HttpServletRequest httpServletRequest;

    @Autowired
    public AEPSController(SmartUserDataAccessObject smartUserDataAccessObject, HttpServletRequest httpServletRequest) {
        this.accessObject = smartUserDataAccessObject;
        this.httpServletRequest = httpServletRequest;
    }

    @RequestMapping("aeps")
    public String mAEPSService(Model model) {
        // Concatenating with "" turns a missing attribute into the text "null", which is why the
        // next line checks for that string as well as for empty.
        String mobile = "" + httpServletRequest.getSession().getAttribute("username");
        if (!mobile.isEmpty() && !mobile.equals("null")) {
            model.addAttribute("userDetails", accessObject.getUserDetailByMobile(mobile));
            model.addAttribute("aepsModel", new AEPSModel());

            mAddBankList(model);

            return "aeps_service";
        }
        return "redirect:login";
    }

    /**
     * Adds "bankList" to the model from the stored bank list; when none is held yet it is fetched
     * and stored first, and is left out only if that fetch stored nothing.
     */
    private void mAddBankList(Model model) {
        // check if we already hold the bank list
        SavedBankModel bankListDetail = accessObject.BankDetail();
        if (bankListDetail == null) {
            // On the first visit the list is fetched and stored, then read back for this render.
            mGetBankListFromServer(httpServletRequest, 0, "save");
            bankListDetail = accessObject.BankDetail();
        }
        if (bankListDetail != null) {
            List<BankModel> list = mGetBankList(bankListDetail.getBank());
            model.addAttribute("bankList", list);
        }
    }

    /**
     * Parses a JSON array of bank objects into BankModel instances in array order. If a
     * JSONException is thrown, the objects parsed before the failure are kept and returned. For
     * example, an empty string or a non-numeric "id" stops parsing, and the caller gets the list
     * built so far, possibly empty.
     */
    public List<BankModel> mGetBankList(String bankListResponse) {
        List<BankModel> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(bankListResponse);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = jsonArray.getJSONObject(i);
                // These locals are declared inside the loop, so a key missing from one object
                // falls back to the default.
                int id = 0;
                String bank_name = "";
                String ifsc = "";
                String master_ifsc = "";
                int iin = 0;
                int is_imps = 0;
                String bank_code = "";
                int bank_iin = 0;
                int is_aeps = 0;
                int status = 0;

                if (data.has("id")) {
                    id = data.getInt("id");
                }

                if (data.has("bank_name")) {
                    bank_name = data.getString("bank_name");
                }

                if (data.has("ifsc")) {
                    ifsc = data.getString("ifsc");
                }

                if (data.has("master_ifsc")) {
                    master_ifsc = data.getString("master_ifsc");
                }

                if (data.has("iin")) {
                    iin = data.getInt("iin");
                }

                if (data.has("is_imps")) {
                    is_imps = data.getInt("is_imps");
                }

                if (data.has("bank_code")) {
                    bank_code = data.getString("bank_code");
                }

                if (data.has("bank_iin")) {
                    bank_iin = data.getInt("bank_iin");
                }

                if (data.has("is_aeps")) {
                    is_aeps = data.getInt("is_aeps");
                }

                if (data.has("status")) {
                    status = data.getInt("status");
                }

                // Each array element gives exactly one BankModel, even when every key is missing
                // and all fields are defaults.
                list.add(new BankModel(id, bank_name, ifsc, master_ifsc, iin,
                        is_imps, bank_code, bank_iin, is_aeps, status));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Fetches the bank list for the session user and stores the raw reply. With type "save" a new
     * record is inserted and saveBankListId is ignored; with any other type the record with that
     * id is updated. An empty reply returns early, so any stored list is left unchanged.
     */
    public void mGetBankListFromServer(HttpServletRequest httpServletRequest,
                                       int saveBankListId, String type) {
        String mobile = "" + httpServletRequest.getSession().getAttribute("username");
        UserDetails details = accessObject.getUserDetailByMobile(mobile);
        // The outlet id comes from the "id" key of the user's stored data JSON. It stays "" when
        // that key is absent or the JSON fails to parse, and the request is still sent.
        String id = "";

        try {
            JSONObject jsonObject = new JSONObject(details.getData());
            if (jsonObject.has("id")) {
                id = "" + jsonObject.getInt("id");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The configured key is Base64-decoded and read as UTF-8 text before being handed to
        // encryptAES as the key string.
        byte[] decoded = Base64.getDecoder().decode(UrlConstants.getInstance().CIPHER_KEY);
        String decodedStr = new String(decoded, StandardCharsets.UTF_8);
        // The plain JSON from mGetJsonData is encrypted, so the server receives only ciphertext in
        // the form field.
        String jsonData = new LoginUtil().encryptAES(mGetJsonData(id, mobile), decodedStr);
        String url = UrlConstants.getInstance().BASEURL2 + "outlet/v1/outletapi";
        String bankListResponse = "";

        try {
            // A fresh client with 60-second connect and read timeouts; a slow server ends in an
            // exception caught below.
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(Duration.ofSeconds(60))
                    .build();
            MediaType mediaType = MediaType.parse("text/plain");

            // The encrypted payload is sent as the single multipart form field "json_data".
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("json_data", jsonData)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .method("POST", body)
                    .build();
            Response response = client.newCall(request).execute();
            // A failed call leaves bankListResponse as "", and nothing is saved below in that case.
            if (response.isSuccessful()) {
                bankListResponse = response.body().string();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println(bankListResponse);
        if (bankListResponse.isEmpty()) {
            return;
        }
        // Milliseconds since the epoch, as text, are stored with the list as its fetch time.
        String currentMilli = "" + System.currentTimeMillis();

        if (type.equals("save")) {
            accessObject.SaveAEPSBankList(bankListResponse, currentMilli);
        } else {
            accessObject.UpdateBankList(new SavedBankModel(saveBankListId, bankListResponse, currentMilli), saveBankListId);
        }
    }

    /**
     * Builds the plain request JSON from the outlet id and mobile plus two fixed values,
     * payment_id "5" and type "4". It returns "" only if building the object throws.
     */
    public String mGetJsonData(String id, String mobile) {
        String jsonData = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("outlet_id", id);
            jsonObject.put("mobile_number", mobile);
            jsonObject.put("payment_id", "5");
            jsonObject.put("type", "4");

            jsonData = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    @PostMapping("proccessAeps")
    public String mProcessLogin(@Valid @ModelAttribute("aepsModel") AEPSModel aepsModel,
                                BindingResult binding, Model model) {
        String mobile = "" + httpServletRequest.getSession().getAttribute("username");
        if (!mobile.isEmpty() && !mobile.equals("null")) {
            System.out.println("data here we receive bank id " +
                    aepsModel.bank_id);

            model.addAttribute("userDetails", accessObject.getUserDetailByMobile(mobile));
            model.addAttribute("aepsModel", aepsModel);

            // The bank list is loaded before the branch, so both possible views have it in their
            // model.
            mAddBankList(model);

            // Any constraint failure on AEPSModel sends the user back to the form view; a fully
            // valid model moves on to the processing view.
            if (binding.hasErrors()) {
                System.out.println("there are some errors");
                System.out.println("Field error " + binding.hasFieldErrors("aadhaar"));
                return "aeps_service";
            } else {
                System.out.println("there are no any errors");
                return "aeps_process";
            }
        }
        return "redirect:login";
    }
}
