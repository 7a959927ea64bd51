/*
 * Declares the storage operations for user records and for the cached AEPS bank list. The
 * controller treats a null result from BankDetail as no cached list, then saves a freshly fetched
 * one with SaveAEPSBankList.
 */
package smart.outlet.smartoutlet.data;

import smart.outlet.smartoutlet.aepsservicedetails.SavedBankModel;
import smart.outlet.smartoutlet.models.UserDetails;

public interface SmartUserDataAccessObject {
    long saveUserDetail(UserDetails order);
    UserDetails getUserDetail(String id, String mobileNumber);
    UserDetails getUserDetailByMobile(String mobileNumber);
    public UserDetails updateUserDetails(String mobile, UserDetails details);
    void UpdateLoginStatus(String login_status, String mobile);
    void UpdateBalanceServicesDetail(String service, String outlet, String details, String user_balance, String aeps_balance, String mobile);

    String GetService(String mobile);
    /**
     * Replaces the stored list in the row with the given id.
     */
    SavedBankModel UpdateBankList(SavedBankModel bankResponse, int id);
    long SaveAEPSBankList(String bankReponse, String date);
    SavedBankModel BankDetail();
}
