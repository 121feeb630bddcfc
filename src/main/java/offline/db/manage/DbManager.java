/*
 * Reads and writes two local SQLite tables, lotto_prize_details and lotto_stock_details,
 * converting rows to and from JSON. Each query method opens its own connection through
 * openReadableDatabase or openWritableDatabase, runs one statement, closes the cursor, then calls
 * closeDatabase. The open methods replace the shared dbHelper and database fields, so those fields
 * are only usable between an open and the following close. Most methods catch exceptions and
 * return an empty or partial JSONArray, null, "0" or false instead. isEligibleForOffline also
 * combines the latest prize date with the expiry date and notification flag kept in
 * SharedPreferences by LoggerDbManager.
 */
package offline.db.manage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import logger.util.SendRequestServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbManager {

    public final Context context;
    /**
     * Both are set by each open call and left pointing at the closed helper and database after
     * closeDatabase; a caller must reopen before using them.
     */
    public SQLiteDatabase database;
    public DatabaseHelper dbHelper;

    public DbManager(Context context) {
        this.context = context;
    }

    /**
     * Closing the helper also closes the database it handed out; a null helper, before any open
     * call, is ignored.
     */
    public final void closeDatabase() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Creates a new helper each time, so every method works on its own connection rather than
     * reusing one.
     */
    public final void openReadableDatabase() {
        this.dbHelper = new DatabaseHelper(this.context);
        this.database = this.dbHelper.getReadableDatabase();
    }

    public final void openWritableDatabase() {
        this.dbHelper = new DatabaseHelper(this.context);
        this.database = this.dbHelper.getWritableDatabase();
    }

    /**
     * Removes every prize row and returns true whether or not any existed; false only when the
     * delete throws.
     */
    public boolean deletePrizeList() {

        try {
            openWritableDatabase();
            database.delete("lotto_prize_details", null, null);

            closeDatabase();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True only when at least one stock row with this draw_number was deleted; a draw with no rows
     * gives false, as does an error.
     */
    public boolean deleteStockByDraw(String draw_number) {
        try {
            openWritableDatabase();
            if (database.delete("lotto_stock_details", "draw_number=?", new String[]{draw_number})>0) {
                closeDatabase();
                return true;
            }
            closeDatabase();
            return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same as deleteStockByDraw but keyed on the row id.
     */
    public boolean deleteStockById(String id) {
        try {
            openWritableDatabase();
            if (database.delete("lotto_stock_details", "id=?", new String[]{id})>0) {
                closeDatabase();
                return true;
            }
            closeDatabase();
            return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * BETWEEN is inclusive and compares the stored text, so from and to must use the same format
     * as draw_date, which isEligibleForOffline parses as yyyy-MM-dd; from after to yields an empty
     * array.
     */
    public JSONArray getAllPrize(String from, String to) {

        JSONArray prizeList = new JSONArray();

        Cursor cursor = null;
        try {
            openReadableDatabase();

            String selection = "draw_date BETWEEN ? AND ?";
            String sortOrder = "draw_date desc";

            cursor = database.query(
                    "lotto_prize_details",   // The table to query
                    null,             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    new String[]{from, to},          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    sortOrder               // The sort order
            );


            // A null in any of the four columns makes trim throw; the catch then returns the rows
            // gathered before it.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                JSONObject resObj = new JSONObject();
                resObj.put("id", cursor.getString(cursor.getColumnIndex("id")).trim());
                resObj.put("draw_date", cursor.getString(cursor.getColumnIndex("draw_date")).trim());
                resObj.put("draw_number", cursor.getString(cursor.getColumnIndex("draw_number")).trim());
                resObj.put("lottery_name", cursor.getString(cursor.getColumnIndex("lottery_name")).trim());

                prizeList.put(resObj);
            }


            // Cursor close failures are logged on their own so closeDatabase below still runs.
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            closeDatabase();

        } catch (Exception e) {
            e.printStackTrace();
            // On failure part-way, the cursor is closed here since the normal close above was
            // skipped.
            if (cursor != null) cursor.close();
            closeDatabase();
        }
        System.out.println(prizeList.length()+" ===========================================LENGTH");
        return prizeList;
    }

    /**
     * Returns at most the 150 newest prize rows including prize_list, without id and untrimmed,
     * unlike getAllPrize.
     */
    public JSONArray getAllPrizeLists() {

        JSONArray prizeList = new JSONArray();

        // Opening sits outside the try, so a failure to open the database propagates to the
        // caller.
        openReadableDatabase();
        try {
            String myQuery = "SELECT * FROM lotto_prize_details ORDER BY draw_date DESC LIMIT 150";
            Cursor cursor = database.rawQuery(myQuery, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                JSONObject resObj = new JSONObject();

                resObj.put("draw_date", cursor.getString(cursor.getColumnIndex("draw_date")));
                resObj.put("draw_number", cursor.getString(cursor.getColumnIndex("draw_number")));
                resObj.put("lottery_name", cursor.getString(cursor.getColumnIndex("lottery_name")));
                resObj.put("prize_list", cursor.getString(cursor.getColumnIndex("prize_list")));

                prizeList.put(resObj);
            }


            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();

        return prizeList;
    }

    /**
     * Newest 150 stock rows; a null in any of the seven columns ends the loop early and the rows
     * read so far are returned.
     */
    public JSONArray getAllStock() {

        JSONArray stockList = new JSONArray();

        Cursor cursor = null;
        try {
            openReadableDatabase();

            String myQuery = "SELECT * FROM lotto_stock_details ORDER BY draw_date DESC LIMIT 150";
            cursor = database.rawQuery(myQuery, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                JSONObject resObj = new JSONObject();
                resObj.put("id", cursor.getString(cursor.getColumnIndex("id")).trim());
                resObj.put("draw_date", cursor.getString(cursor.getColumnIndex("draw_date")).trim());
                resObj.put("created_time", cursor.getString(cursor.getColumnIndex("created_time")).trim());
                resObj.put("number_to_number", cursor.getString(cursor.getColumnIndex("number_to_number")).trim());
                resObj.put("draw_number", cursor.getString(cursor.getColumnIndex("draw_number")).trim());
                resObj.put("total", cursor.getString(cursor.getColumnIndex("total")).trim());
                resObj.put("lottery_name", cursor.getString(cursor.getColumnIndex("lottery_name")).trim());

                stockList.put(resObj);
            }


            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            closeDatabase();

        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) cursor.close();
            closeDatabase();
        }
        System.out.println(stockList.length()+" ===========================================LENGTH");
        return stockList;
    }

    /**
     * numberOfElements goes straight into the LIMIT clause: 5 yields up to five distinct draw
     * numbers, newest draw_date first, and in SQLite a negative value removes the limit.
     */
    public ArrayList<String> getDrawNumberForPrize(int numberOfElements) {

        ArrayList<String> drawNumbers = new ArrayList<>();


        try {
            openReadableDatabase();

            String myQuery = "SELECT DISTINCT draw_number FROM lotto_prize_details ORDER BY draw_date DESC LIMIT "+numberOfElements;
            Cursor cursor = database.rawQuery(myQuery, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                drawNumbers.add(cursor.getString(cursor.getColumnIndex("draw_number")));
            }


            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            closeDatabase();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawNumbers;
    }

    /**
     * MAX(id) returns one row even on an empty table, holding NULL there, so id stays null and "0"
     * is returned; the cursor column is named by the literal expression "MAX(id)".
     */
    public String getLastPrizeId() {

        String id = null;

        openReadableDatabase();

        try {
            String myQuery = "SELECT MAX(id) FROM  lotto_prize_details";
            Cursor cursor = database.rawQuery(myQuery, null);

            // A fresh cursor sits before the first row, so moveToNext moves onto it and returns
            // false only for an empty result.
            if (cursor.moveToNext()) {
                id = cursor.getString(cursor.getColumnIndex("MAX(id)"));
            }


            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        closeDatabase();

        return (id == null) ? "0" : id;
    }

    /**
     * Returns the first row with this draw_number, or null when none matches or the query fails.
     */
    public JSONObject getSinglePrize(String draw_number) {

        JSONObject resObj = null;

        openReadableDatabase();

        try {
            String myQuery = "SELECT * FROM lotto_prize_details WHERE draw_number =?";
            Cursor cursor = database.rawQuery(myQuery, new String[]{draw_number});

            if (cursor.moveToNext()) {

                resObj = new JSONObject();
                resObj.put("draw_date", cursor.getString(cursor.getColumnIndex("draw_date")));
                resObj.put("draw_number", cursor.getString(cursor.getColumnIndex("draw_number")));
                resObj.put("lottery_name", cursor.getString(cursor.getColumnIndex("lottery_name")));
                resObj.put("prize_list", cursor.getString(cursor.getColumnIndex("prize_list")));
            }


            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        closeDatabase();

        return resObj;
    }

    /**
     * Each object needs draw_date, draw_number, id, lottery_name and prize_list; a missing key
     * throws JSONException, closing the database and returning false while rows inserted before it
     * remain, since no transaction wraps the loop.
     */
    public boolean insertPrizeList(JSONArray jsonArray)
    {
        try {
            openWritableDatabase();

            int count = 0;


            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = jsonArray.getJSONObject(i);

                ContentValues values = new ContentValues();

                values.put("draw_date", object.getString("draw_date"));
                values.put("draw_number", object.getString("draw_number"));
                values.put("id", object.getString("id"));
                values.put("lottery_name", object.getString("lottery_name"));
                values.put("prize_list", object.getString("prize_list"));


                // insert returns -1 when a row is rejected, so count tracks only stored rows:
                // three elements with one rejected give count 2 and false, while an empty array
                // gives 0 equal to 0 and true.
                long result = database.insert("lotto_prize_details", null, values);
                if (result > 0)
                    count += 1;
            }
            closeDatabase();

            if(count==jsonArray.length())
            {
                return true;
            }
            else
            {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            closeDatabase();
            return false;

        }
    }

    /**
     * Like insertPrizeList for stock rows, but the JSON key lotteryName feeds the lottery_name
     * column and no id is supplied.
     */
    public boolean insertStock(JSONArray jsonArray)
    {
        try {
            openWritableDatabase();

            int count = 0;

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = jsonArray.getJSONObject(i);

                ContentValues values = new ContentValues();

                values.put("draw_date", object.getString("draw_date"));
                values.put("draw_number", object.getString("draw_number"));
                values.put("number_to_number", object.getString("number_to_number"));
                values.put("total", object.getString("total"));
                values.put("lottery_name", object.getString("lotteryName"));

                // created_time is stamped per row at insert time as dd-MM-yyyy HH:mm:ss in the
                // device locale, a format unlike the yyyy-MM-dd used for draw_date comparisons.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                values.put("created_time",dateFormat.format(new Date()));

                long result = database.insert("lotto_stock_details", null, values);
                if (result > 0)
                    count += 1;
            }
            closeDatabase();

            if(count==jsonArray.length())
            {
                return true;
            }
            else
            {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            closeDatabase();
            return false;

        }
    }

    /**
     * Offline use is allowed only when an expiry date is saved, the newest prize draw_date is 0 to
     * 4 days before today, and the expiry is at least one day after today. For example, a latest
     * draw 3 days ago and expiry 2 days ahead give count 3 and count2 2, so true; expiry today
     * gives count2 0 and false.
     */
    public boolean isEligibleForOffline()
    {
        LoggerDbManager loggerDbManager = new LoggerDbManager();
        String expire = loggerDbManager.getExpireDate(context);
        // getExpireDate returns null for a missing or unparseable saved value, and either ends the
        // check with false.
        if(expire==null)return false;
        // The notification flag is "1" after a message from a sender ending in "lottoapp". A
        // missing flag is initialised to "0" and checking continues; "1" with a network connection
        // is reset to "0" and forces false, while "1" offline is kept and the date checks still
        // run.
        String needLogin = LoggerDbManager.getNotificationBoolean(context);
        System.out.println(needLogin+" NEED TO NOTIFYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYY");
        if(needLogin==null)
        {
            LoggerDbManager.setNotificationBoolean("0",context);
        }
        else if (needLogin.equals("1") && SendRequestServer.isNetworkAvailable(context))
        {
            LoggerDbManager.setNotificationBoolean("0",context);
            return false;
        }

        // sdf uses yyyy-MM-dd in the default locale for today, draw_date and the saved expiry
        // alike.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String myQuery = "SELECT MAX(draw_date) AS draw_date FROM lotto_prize_details";

        openReadableDatabase();

        boolean valid = false;
        try {
            Cursor cursor = database.rawQuery(myQuery, null);
            if (cursor.moveToNext()) {
                String max = cursor.getString(cursor.getColumnIndex("draw_date"));
                System.out.println("MAX DATEEEEEEEEEEEEEEEEEEEE "+max+"");
                // Formatting and reparsing today drops the time of day, so both dates fall at
                // midnight; convert truncates, so a gap a few hours short of a day, as across a
                // daylight-saving change, counts one day less.
                Date today1 = sdf.parse(sdf.format(new Date()));
                // An empty table gives a null max, which makes parse throw; the catch leaves valid
                // false.
                Date draw = sdf.parse(max);
                System.out.println(today1+"  Today=====Max Draw  "+draw);
                long difference = today1.getTime()-draw.getTime();
                long count = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
                System.out.println("DATEEEEEEEEEEEEEEEEEEEE COUNT "+count);
                // A draw_date after today gives a negative count and is rejected.
                if(count>=0 && count<=4)
                {
                    // count2 counts whole days from today to the expiry date; it must be at least
                    // 1, so the day of expiry itself is already ineligible.
                    Date today2 = sdf.parse(expire);
                    System.out.println(today1+"  Today=====Expire  "+today2);
                    long difference2 =today2.getTime() - today1.getTime() ;
                    long count2 = TimeUnit.DAYS.convert(difference2, TimeUnit.MILLISECONDS);
                    System.out.println("BALANCE DAYSSSSSS "+count2);
                    if(count2>=1)
                    {
                        valid = true;
                    }
                }
            }

            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Closing comes after the catch so it runs on success and on failure.
        closeDatabase();


        return valid;
    }

    /**
     * Stock rows for one draw, sorted by number_to_number ascending; same null-column behaviour as
     * getAllStock().
     */
    public JSONArray getAllStock(String draw_number) {

        JSONArray stockList = new JSONArray();

        Cursor cursor = null;
        try {
            openReadableDatabase();

            String selection = "draw_number = ?";

            cursor = database.query(
                    "lotto_stock_details", // The table to query
                    null,       // The array of columns to return (pass null to get all)
                    selection,     // The columns for the WHERE clause
                    new String[]{draw_number},          // The values for the WHERE clause
                    null,           // don't group the rows
                    null,            // don't filter by row groups
                    "number_to_number"           // The sort order
            );


            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                JSONObject resObj = new JSONObject();
                resObj.put("id", cursor.getString(cursor.getColumnIndex("id")).trim());
                resObj.put("draw_date", cursor.getString(cursor.getColumnIndex("draw_date")).trim());
                resObj.put("created_time", cursor.getString(cursor.getColumnIndex("created_time")).trim());
                resObj.put("number_to_number", cursor.getString(cursor.getColumnIndex("number_to_number")).trim());
                resObj.put("draw_number", cursor.getString(cursor.getColumnIndex("draw_number")).trim());
                resObj.put("total", cursor.getString(cursor.getColumnIndex("total")).trim());
                resObj.put("lottery_name", cursor.getString(cursor.getColumnIndex("lottery_name")).trim());

                stockList.put(resObj);
            }


            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            closeDatabase();

        }
        catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) cursor.close();
            closeDatabase();
        }
        System.out.println(stockList.length()+" ===========================================LENGTH");
        return stockList;
    }

    /**
     * Date-range variant over lotto_stock_details with the same inclusive, text-compared BETWEEN
     * as getAllPrize.
     */
    public JSONArray getAllStock(String from, String to) {

        JSONArray stockList = new JSONArray();

        Cursor cursor = null;
        try {
            openReadableDatabase();

            String selection = "draw_date BETWEEN ? AND ?";
            String sortOrder = "draw_date desc";

            cursor = database.query(
                    "lotto_stock_details",   // The table to query
                    null,             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    new String[]{from, to},          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    sortOrder               // The sort order
            );


            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                JSONObject resObj = new JSONObject();
                resObj.put("id", cursor.getString(cursor.getColumnIndex("id")).trim());
                resObj.put("draw_date", cursor.getString(cursor.getColumnIndex("draw_date")).trim());
                resObj.put("created_time", cursor.getString(cursor.getColumnIndex("created_time")).trim());
                resObj.put("number_to_number", cursor.getString(cursor.getColumnIndex("number_to_number")).trim());
                resObj.put("draw_number", cursor.getString(cursor.getColumnIndex("draw_number")).trim());
                resObj.put("total", cursor.getString(cursor.getColumnIndex("total")).trim());
                resObj.put("lottery_name", cursor.getString(cursor.getColumnIndex("lottery_name")).trim());

                stockList.put(resObj);
            }


            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            closeDatabase();

        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) cursor.close();
            closeDatabase();
        }
        System.out.println(stockList.length()+" ===========================================LENGTH");
        return stockList;
    }

}
