/*
 * Runs a two-step login against a remote server, with the session carrying state between the
 * steps. /processLogin encrypts the mobile number, coordinates and client IP and posts them to the
 * login endpoint. When status_id is "1", it saves those values under login_* session keys and
 * shows the OTP page. /login-verification reads those keys back, joins the four OTP digits and
 * posts them to the confirm endpoint. On status 1 it inserts or updates the stored user record and
 * sets the session "username" that /login and /home check. /processLogin must therefore succeed
 * first; otherwise verification sends empty session values. /logout invalidates the session and
 * stores login status "2".
 */
package smart.outlet.smartoutlet;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.validation.Valid;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Optional;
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
import org.springframework.util.Assert;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import smart.outlet.smartoutlet.data.SmartUserDataAccessObject;
import smart.outlet.smartoutlet.models.LoginModel;
import smart.outlet.smartoutlet.models.LoginOTPModel;
import smart.outlet.smartoutlet.models.UserDetails;

@Controller
@RequestMapping("/")
public class LoginController {
    /**
     * A Spring controller is a single shared instance by default, so these fields are shared by
     * all requests. The verification handler uses session values in same-named locals instead.
     */
    String username = "";
    String otp = "";
    String latitude = "";
    String longitude = "";
    String ipAddress = "";

    SmartUserDataAccessObject accessObject;

    @Autowired
    public LoginController(SmartUserDataAccessObject accessObject) {
        this.accessObject = accessObject;
    }

    @GetMapping("/login")
    public String displayLoginForm(Model model, HttpServletRequest httpServletRequest) {
        // A fresh, empty LoginModel backs the login form on each GET.
        model.addAttribute("loginModel", new LoginModel());
        System.out.println("ip address is " + fetchClientIpAddr());
        String savedUserName = "" + httpServletRequest.getSession().getAttribute("username");
        print("Saved user name is " + savedUserName );
        // The "null" text check matches a missing session attribute. Users who already have a
        // username are sent straight to home.
        if (savedUserName.isEmpty() || savedUserName.equals("null")) {
            print("previous username is " + savedUserName);
            print("previous id is " + httpServletRequest.getSession().getAttribute("id"));
            print("session id is " + httpServletRequest.getSession().getId());
            print("previous header is " + httpServletRequest.getHeader("User-Agent"));
            return "login";
        } else {
            model.addAttribute("userDetails", accessObject.getUserDetailByMobile(savedUserName));
            return "redirect:home";
        }
    }

    protected String fetchClientIpAddr() {
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String ip = Optional.ofNullable(request.getHeader("X-FORWARDED-FOR")).orElse(request.getRemoteAddr());
        ip = ip.split(",")[0].trim();
        // The IPv6 loopback written in full is replaced by 127.0.0.1. The shortened "::1" form is
        // not replaced, but it still passes the check below because it contains a colon.
        if (ip.equals("0:0:0:0:0:0:0:1")) {
            ip = "127.0.0.1";
        }
        // Accepts only text with exactly three dots or any colon. Otherwise Assert throws
        // IllegalArgumentException with the bad value, so a header such as "unknown" fails the
        // request.
        Assert.isTrue(ip.chars().filter(ch -> ch == '.').count() == 3 || ip.contains(":"), "Illegal IP: " + ip);
        ipAddress = ip;
        return ip;
    }

    @PostMapping("/processLogin")
    public String processLogin(@Valid LoginModel loginModel,
                               BindingResult bindingResult, Model model) {
        // Validation errors return the form with its errors before any server call is made.
        if (bindingResult.hasErrors()) {
            System.out.println("there are something errors");
            model.addAttribute("loginModel", loginModel);
            return "login";
        }
        byte[] decoded = Base64.getDecoder().decode(UrlConstants.getInstance().CIPHER_KEY);
        String decodedStr = new String(decoded, StandardCharsets.UTF_8);
        LoginUtil loginUtil = new LoginUtil();
        // mGetJsonData calls fetchClientIpAddr again, so the IP is part of the encrypted payload.
        String jsonData = loginUtil.encryptAES(mGetJsonData(loginModel.getUsername(), loginModel.getLatitude(), loginModel.getLongitude()), decodedStr);
        // send request to Server for Login
        String url = UrlConstants.getInstance().BASEURL + UrlConstants.getInstance().END_POINT_LOGIN;

        String loginResponse = "";
        try {
            // Connect and read timeouts are each 60 seconds. On any failure, loginResponse stays
            // "" and the parse below fails.
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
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
            loginResponse = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //parse json data and authenticate
        model.addAttribute("loginModel", loginModel);
        String status_id = "";
        String message = "";
        try {
            JSONObject jsonObject = new JSONObject(loginResponse);
            if (jsonObject.has("status_id")) {
                // toString() lets both a numeric 1 and the string "1" match the check below.
                status_id = jsonObject.get("status_id").toString();
            }
            if (jsonObject.has("message")) {
                message = jsonObject.getString("message");
            }
            // Only status "1" moves on. The login data goes into the session because verification
            // arrives as a separate request and reads it back under these login_* keys.
            if (status_id.equals("1")) {
                loginModel.setMessage(message);
                HttpSession session = currentSession();
                session.setAttribute("login_username", loginModel.getUsername());
                session.setAttribute("login_latitude", loginModel.getLatitude());
                session.setAttribute("login_longitude", loginModel.getLongitude());
                session.setAttribute("login_ip_address", fetchClientIpAddr());
                model.addAttribute("loginOTPModel", loginModel);
                return "loginotp";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error, like any status other than "1", shows the login form again. The
            // server message is not copied to the model in that case.
            return "login";
        }
        return "login";
    }

    @GetMapping("/login-otp")
    public String mLoginOTP(@ModelAttribute("loginModel") LoginModel loginModel, Model model) {
        LoginOTPModel loginOTPModel = new LoginOTPModel();
        print("testing data " + loginModel.getLatitude() + ", " + loginModel.getLongitude() + ", " + loginModel.getUsername()  + ", " + this.ipAddress);
        print("login user name is " + loginModel.getUsername());
        model.addAttribute("loginModel", loginModel);
        model.addAttribute("loginOTPModel", loginOTPModel);
        return "loginotp";
    }

    @PostMapping("/login-verification")
    public String mLoginOTPVerification(@ModelAttribute("loginModel") LoginModel loginModelData, @Valid LoginOTPModel loginOTPModel,
                                        BindingResult bindingResult, Model model, HttpServletRequest httpServletRequest) {
        if (bindingResult.hasErrors()) {
            System.out.println("there error in otp submission");
            return "loginotp";
        }
        HttpSession session = httpServletRequest.getSession();
        // sessionValue turns a missing key into "". Verifying without a successful /processLogin
        // therefore sends an empty mobile number.
        String username = sessionValue(session, "login_username");
        String latitude = sessionValue(session, "login_latitude");
        String longitude = sessionValue(session, "login_longitude");
        String ipAddress = sessionValue(session, "login_ip_address");
        // The four digit fields are joined in order. For example, "1", "2", "3", "4" gives "1234".
        String otp = loginOTPModel.getOtp0() + loginOTPModel.getOtp1() + loginOTPModel.getOtp2() + loginOTPModel.getOtp3();
        print("otp received");
        byte[] decoded = Base64.getDecoder().decode(UrlConstants.getInstance().CIPHER_KEY);
        String decodedStr = new String(decoded, StandardCharsets.UTF_8);
        LoginUtil loginUtil = new LoginUtil();
        String jsonData = loginUtil.encryptAES(mGetOTPJsonData(username, otp), decodedStr);

        String url = UrlConstants.getInstance().BASEURL + UrlConstants.getInstance().END_POINT_CONFIRM_LOGIN;
        print("login verification username " + loginModelData.getUsername());

        // Send them to server for validation
        String otpResponse = "";
        try {
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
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
            otpResponse = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Login response " + otpResponse);

        // 1421 marks "no status read". If the reply is empty, not JSON or lacks status_id, it
        // stays 1421 and the OTP page is shown again.
        int id = 0,status_id = 1421;
        String message = "", name = "",  mobile = "", data = "";
        // The login time is stored as epoch milliseconds in text form.
        String currentTime = "" + System.currentTimeMillis();
        String agent_id_code_matm = "",
                agent_id_code = "",
                bank_account_number = "",
                address = "",
                pin_code = "",
                aadhar_number = "",
                is_kyc = "",
                pan_number = "",
                user_id = "",
                aadhaar_number = "",
                company = "";
        int is_icici = 0;
        String ifsc = "";
        String email = "";

        try {
            JSONObject jsonObject = new JSONObject(otpResponse);
            if (jsonObject.has("status_id")) {
                status_id = jsonObject.getInt("status_id");
            }
            if (jsonObject.has("message")) {
                message = jsonObject.getString("message");
            }
            if (jsonObject.has("data")) {
                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                data = jsonObjectData.toString();
                // Name precedence: first_name, then " " plus last_name, and "name" replaces both
                // when present. For example, first "A" and last "B" gives "A B", while an added
                // "name":"C" gives "C".
                if (jsonObjectData.has("first_name"))
                    name = jsonObjectData.getString("first_name");
                if (jsonObjectData.has("last_name"))
                    name = name +" "+ jsonObjectData.getString("last_name");
                if (jsonObjectData.has("name"))
                    name = jsonObjectData.getString("name");
                if (jsonObjectData.has("id"))
                    id = jsonObjectData.getInt("id");
                if (jsonObjectData.has("agent_id_code_matm"))
                    agent_id_code_matm = jsonObjectData.getString("agent_id_code_matm");
                if (jsonObjectData.has("agent_id_code"))
                    agent_id_code = jsonObjectData.getString("agent_id_code");
                if (jsonObjectData.has("bank_account_number"))
                    bank_account_number = jsonObjectData.getString("bank_account_number");
                if (jsonObjectData.has("address"))
                    address = jsonObjectData.getString("address");
                if (jsonObjectData.has("aadhar_number"))
                    aadhar_number = jsonObjectData.getString("aadhar_number");
                if (jsonObjectData.has("is_kyc"))
                    is_kyc = "" + jsonObjectData.getInt("is_kyc");
                if (jsonObjectData.has("pan_number"))
                    pan_number = jsonObjectData.getString("pan_number");
                if (jsonObjectData.has("user_id"))
                    user_id = "" + jsonObjectData.getInt("user_id");
                if (jsonObjectData.has("aadhaar_number"))
                    aadhaar_number = jsonObjectData.getString("aadhaar_number");
                if (jsonObjectData.has("company"))
                    company = jsonObjectData.getString("company");
                if (jsonObjectData.has("is_icici"))
                    is_icici = jsonObjectData.getInt("is_icici");
                if (jsonObjectData.has("ifsc"))
                    ifsc = jsonObjectData.getString("ifsc");
                if (jsonObjectData.has("email"))
                    email = jsonObjectData.getString("email");
            }
        } catch (JSONException e) {
            // A field with an unexpected type throws and skips the remaining fields. Values read
            // before it keep their parsed contents.
            e.printStackTrace();
        }
        // Login status "2" is the same value /logout writes; success sets "1".
        String login_status = "2";
        // Any status other than 1421 or 1 falls through to the home redirect without setting the
        // session username, so /home sends the user back to login.
        if (status_id == 1421) return "loginotp";
        else if (status_id == 1) {
            login_status = "1";
            // An existing record for this mobile number is updated; otherwise a new one is
            // inserted. Both paths save the same set of values.
            UserDetails detail = accessObject.getUserDetailByMobile(username);
            print("" + detail);
            long insertedId = 0;
            if (detail != null){
                // pin_code is never read from the reply, so it is stored as "". The last four
                // arguments are passed as empty strings.
                accessObject.updateUserDetails(username, new UserDetails(id, name, status_id, message, data, ipAddress, currentTime, username, latitude, longitude, login_status, agent_id_code_matm, agent_id_code, bank_account_number, address, pin_code, aadhar_number, is_kyc, pan_number, user_id, aadhaar_number, company, is_icici, ifsc, email, "", "", "", ""));
                httpServletRequest.getSession().setAttribute("username", username);
                // The session "id" is "" after an update and the generated key after an insert.
                httpServletRequest.getSession().setAttribute("id", "");
            } else {
                insertedId = accessObject.saveUserDetail(new UserDetails(id, name, status_id, message, data, ipAddress, currentTime, username, latitude, longitude, login_status, agent_id_code_matm, agent_id_code, bank_account_number, address, pin_code, aadhar_number, is_kyc, pan_number, user_id, aadhaar_number, company, is_icici, ifsc, email, "", "", "", ""));
                httpServletRequest.getSession().setAttribute("username", username);
                httpServletRequest.getSession().setAttribute("id", insertedId);
                print("Inserted Id is " + insertedId);
            }
        }
        model.addAttribute("userDetails", accessObject.getUserDetailByMobile(username));
        return "redirect:home";
    }

    /**
     * The payload carries the mobile number, the fixed location "web", the client IP and the
     * coordinates under "lat" and "long".
     */
    private String mGetJsonData(String username, String latitude, String longitude) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobile_number", username);
        jsonObject.put("location", "web");
        jsonObject.put("ip_address", fetchClientIpAddr());
        jsonObject.put("lat", latitude);
        jsonObject.put("long", longitude);
        return jsonObject.toString();
    }
    private String mGetOTPJsonData(String username) {
        return mGetOTPJsonData(username, this.otp);
    }

    private String mGetOTPJsonData(String username, String otp) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobile_number", username);
        jsonObject.put("otp", otp);
        return jsonObject.toString();
    }

    /**
     * Gets the current thread's request through RequestContextHolder. getSession() creates a
     * session if none exists, so the login_* values always have a place to go.
     */
    private HttpSession currentSession() {
        return ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest().getSession();
    }

    /**
     * Missing attributes become "" instead of the text "null" that string concatenation would
     * give.
     */
    private String sessionValue(HttpSession session, String name) {
        Object value = session.getAttribute(name);
        return value == null ? "" : value.toString();
    }

    private void print(String msg) {
        System.out.println(msg);
    }

    @GetMapping("/logout")
    public String mLogout(HttpServletRequest request) {
        // read the user before the session is invalidated
        String savedUserName = "" + request.getSession().getAttribute("username");
        HttpSession httpSession = request.getSession();
        if(httpSession != null)
            httpSession.invalidate();
        // Runs after invalidation using the name read beforehand. With no logged-in user, the name
        // passed is the text "null".
        accessObject.UpdateLoginStatus("2", savedUserName);
        // The login view is rendered directly rather than through a redirect.
        return "login";
    }

    @GetMapping("/test")
    public String mShowTest() {
        return "dialogtest";
    }

    @GetMapping("/poptest")
    public String mShowPopup() {
        return "popupdemo";
    }

}
