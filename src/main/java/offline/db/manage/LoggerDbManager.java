/*
 * Stores app settings and cached server responses as strings in the default SharedPreferences.
 * setResponse and showSavedResponse are the single write and read path that every other method
 * goes through under a fixed key. Reads return null for absent keys unless a method substitutes a
 * default. getSavedLogin also sets the static category field as a side effect, and the
 * notification flag kept here is set by MyFirebaseMessagingService and consumed by
 * DbManager.isEligibleForOffline.
 */
package offline.db.manage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoggerDbManager {

    /**
     * Holds the part after "@@@" of the saved login once getSavedLogin matches an id; stays empty
     * until then.
     */
    public static String category = "";

    public static void setResponse(String key, String value, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following read sees the value.
        editor.apply();
    }

    public static String showSavedResponse(String key, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when the key was never written.
        return sharedPreferences.getString(key, null);
    }

    /**
     * Records today as yyyy-MM-dd in the device's default locale, the same format showAlert
     * compares against.
     */
    public void saveAlertDate(Context context) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        setResponse("alert_date_key",dateFormat.format(new Date()), context);
    }

    /**
     * Returns true when no alert date is saved or the saved date differs from today's yyyy-MM-dd
     * string, so pairing it with saveAlertDate limits the alert to once per calendar day.
     */
    public boolean showAlert(Context context) {
        String key = "alert_date_key";
        String lastDateString = showSavedResponse(key, context);

        if (lastDateString == null) {
            return true;
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            return !lastDateString.equals(dateFormat.format(new Date()));
        }
    }

    /**
     * The expiry is stored as given; getExpireDate checks it against yyyy-MM-dd only when reading.
     */
    public void setExpireDate(String expire, Context context) {
        setResponse("key_expire_date", expire, context);
    }

    public String getExpireDate(Context context) {
        try {
            String myDate = showSavedResponse("key_expire_date", context);
            if(myDate!=null)
            {
                // An unparseable saved date is treated as missing
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(myDate);
            }
            // A null saved date is returned as null, which DbManager.isEligibleForOffline treats
            // as not eligible.
            return myDate;
        } catch (Exception e) {
            return null;
        }
    }

    public void saveLoginDetails(String loginDetails, Context context) {
        setResponse("login_user_pass", loginDetails, context);
    }

    public void saveStockDetails(String stockDetails, Context context) {
        setResponse("lottery_stock", stockDetails, context);
    }

    public void saveLotteryName(String lotteryNames, Context context) {
        setResponse("lottey_names", lotteryNames, context);
    }

    public void saveSales(String sales, Context context) {
        setResponse("sales_details", sales, context);
    }

    public void saveSalesCustom(String sales, Context context) {
        setResponse("sales_details_custom", sales, context);
    }

    public void saveSalesSubDealer(String sales, Context context) {
        setResponse("sales_details_sub_user", sales, context);
    }

    public void saveSalesToWholesale(String sales, Context context) {
        setResponse("sales_details_wholesales", sales, context);
    }

    public void saveReturnRetailer(String sales, Context context) {
        setResponse("return_retailer", sales, context);
    }

    public void saveAgentInfo(String agentInfo, Context context) {
        setResponse("agent_user_info", agentInfo, context);
    }

    public String getAgentInfo(Context context) {
        return showSavedResponse("agent_user_info", context);
    }

    public void saveSubUsers(String subUsers, Context context) {
        setResponse("sub_users", subUsers, context);
    }

    public static boolean getSavedLogin(Context context, String login_id) {
        String saved = showSavedResponse("login_user_pass", context);
        if (saved != null) {
            String sId = saved.split("@@@")[0];
            if (login_id.equals(sId)) {
                category = saved.split("@@@")[1];
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the sentinel "no_data" rather than null when nothing is saved.
     */
    public static String getLoginDetails(Context context) {
        if (showSavedResponse("login_user_pass", context) != null) {
            return showSavedResponse("login_user_pass", context);
        } else {
            return "no_data";
        }
    }

    /**
     * The stored password and user name are trimmed on read and default to an empty string.
     */
    public static String getPassword(Context context) {
        if (showSavedResponse("login_Password", context) != null) {
            return showSavedResponse("login_Password", context).trim();
        } else {
            return "";
        }
    }

    public static String getUserName(Context context) {
        if (showSavedResponse("login_user_name", context) != null) {
            return showSavedResponse("login_user_name", context).trim();
        } else {
            return "";
        }
    }

    public static void setPassword(String password, Context context) {
        setResponse("login_Password", password, context);
    }

    public static void setUserName(String userName, Context context) {
        setResponse("login_user_name", userName, context);
    }

    public String getSavedSubUsers(Context context) {
        return showSavedResponse("sub_users", context);
    }

    public String getSavedLotteryName(Context context) {
        return showSavedResponse("lottey_names", context);
    }

    public String getSavedSales(Context context) {
        return showSavedResponse("sales_details", context);
    }

    public String getSavedSalesCustom(Context context) {
        return showSavedResponse("sales_details_custom", context);
    }

    public String getSavedSalesSubDealer(Context context) {
        return showSavedResponse("sales_details_sub_user", context);
    }

    public String getSavedSalesToWholesale(Context context) {
        return showSavedResponse("sales_details_wholesales", context);
    }

    public String getSavedReturnRetailer(Context context) {
        return showSavedResponse("return_retailer", context);
    }

    public static void saveBillIdAdmin(String billId, Context context) {
         setResponse("admin_bill_id", billId, context);
    }

    public static String getSavedBillIdAdmin(Context context) {
        return showSavedResponse("admin_bill_id", context);
    }
    public static void saveSubBillId(String billId, Context context) {
        setResponse("sub_bill_id", billId, context);
    }

    public static String getSavedSubBillId(Context context) {
        return showSavedResponse("sub_bill_id", context);
    }
    
    /**
     * Holds "1" or "0" as text: "1" is set on a message from a sender ending in "lottoapp", and
     * "0" by DbManager once it has read the flag.
     */
    public static void setNotificationBoolean(String boolVal, Context context)
    {
        setResponse("notification_boolean", boolVal, context);
    }

    public static String getNotificationBoolean(Context context)
    {
        return showSavedResponse("notification_boolean", context);
    }

    /**
     * Ads are hidden only when adShow holds exactly "mainUser"; an absent key or any other value
     * shows them.
     */
    public static boolean showAd(Context context)
    {
        if(showSavedResponse("adShow", context)!=null)
        {
            String show = showSavedResponse("adShow", context);
            return !"mainUser".equals(show);
        }
        else return true;
    }
}
