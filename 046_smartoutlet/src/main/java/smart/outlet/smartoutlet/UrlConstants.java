/*
 * Holds the base URLs, endpoint paths and cipher key as fields of one eagerly created instance
 * reached through getInstance(). Controllers join a base URL with a path.
 */
package smart.outlet.smartoutlet;

public class UrlConstants {

    /**
     * Stored as Base64 text. Callers decode it to a UTF-8 string before passing it to encryption.
     */
    public String CIPHER_KEY = "Y2lwaGVyb3V0bGV0c2tleQ==";

    String BASEURL = "https://erp.outlet-service.example/";
    public String BASEURL2 = "https://api.outlet-service.example/";

    String END_POINT_URL = "api/aeps/outlet/transaction";

    String END_POINT_LOGIN = "api/outlet/v1/login";

    String END_POINT_CONFIRM_LOGIN = "api/outlet/v1/login_confirm";

    String END_OTHER_SERVICES = "api/outlet/v1/outletapi";

    String END_POINT_INSURANCE = "api/outlet/v1/insurance/encrypt";


    private static final UrlConstants instance =  new UrlConstants();

    /**
     * The private constructor means the single static instance is the only one.
     */
    private UrlConstants() {}

    public static  UrlConstants getInstance() {
        return instance;
    }
}
