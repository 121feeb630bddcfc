/*
 * Robolectric tests of the offline SQLite store through DbManager and of the settings
 * LoggerDbManager saves. Prize results and stock rows are inserted from JSON arrays and read back
 * by date range, draw number or id. The offline-eligibility check is driven by the saved expire
 * date, the stored prizes and the notification flag. Each test runs on a fresh application, so the
 * store starts empty.
 */
package offline.db.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfflineStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DbManager db = new DbManager(context);
    /**
     * The same yyyy-MM-dd form the tables store, so it compares as text with draw_date.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

    private static JSONObject prize(int id, String date, String draw) throws Exception {
        // The server id given here becomes the row's primary key.
        return new JSONObject().put("id", id).put("draw_date", date).put("draw_number", draw)
                .put("lottery_name", "Win Win").put("prize_list", "prizes of " + draw);
    }

    /**
     * Stock input uses the key lotteryName, while rows read back carry the column name
     * lottery_name.
     */
    private static JSONObject stock(String date, String draw, String numbers) throws Exception {
        return new JSONObject().put("draw_date", date).put("draw_number", draw).put("number_to_number", numbers)
                .put("total", "10").put("lotteryName", "Win Win");
    }

    @Test
    public void prizeResultsAreStoredAndListed() throws Exception {
        // With no rows the last prize id reads "0", not null.
        assertEquals("0", db.getLastPrizeId());
        assertTrue(db.insertPrizeList(new JSONArray().put(prize(7, "2026-01-10", "W-1")).put(prize(12, "2026-01-20", "W-2"))));

        // W-2 is later in both date and id, so it being first shows the list is newest first.
        JSONArray latest = db.getAllPrizeLists();
        assertEquals(2, latest.length());
        assertEquals("W-2", latest.getJSONObject(0).getString("draw_number"));
        assertEquals("prizes of W-2", latest.getJSONObject(0).getString("prize_list"));
        // Bounds compare as yyyy-MM-dd text; only 2026-01-10 falls inside, and its id comes back
        // as the string "7".
        JSONArray range = db.getAllPrize("2026-01-01", "2026-01-15");
        assertEquals(1, range.length());
        assertEquals("7", range.getJSONObject(0).getString("id"));
        assertEquals("2026-01-20", db.getSinglePrize("W-2").getString("draw_date"));
        // An unknown draw number yields null rather than an empty object.
        assertNull(db.getSinglePrize("W-9"));
        assertEquals("12", db.getLastPrizeId());
        // A count of 1 gives only the most recent draw number.
        assertEquals(Arrays.asList("W-2"), db.getDrawNumberForPrize(1));

        assertFalse("a repeated id is refused", db.insertPrizeList(new JSONArray().put(prize(7, "2026-01-11", "W-3"))));
        // Deletes every prize row at once.
        assertTrue(db.deletePrizeList());
        assertEquals(0, db.getAllPrizeLists().length());
    }

    @Test
    public void stockIsStoredListedAndDeleted() throws Exception {
        assertTrue(db.insertStock(new JSONArray().put(stock("2026-02-01", "D-1", "500-599"))
                .put(stock("2026-02-01", "D-1", "100-199")).put(stock("2026-02-08", "D-2", "300-399"))));

        // Both D-1 rows, with 100-199 listed before 500-599 although it was inserted second.
        JSONArray draw = db.getAllStock("D-1");
        assertEquals(2, draw.length());
        assertEquals("100-199", draw.getJSONObject(0).getString("number_to_number"));
        assertEquals("Win Win", draw.getJSONObject(0).getString("lottery_name"));
        // Only the D-2 row's date, 2026-02-08, lies in the range.
        assertEquals(1, db.getAllStock("2026-02-05", "2026-02-10").length());
        assertEquals(3, db.getAllStock().length());

        // A delete returns true only when it removed a row, so repeating it returns false.
        assertTrue(db.deleteStockByDraw("D-1"));
        assertFalse(db.deleteStockByDraw("D-1"));
        // Ids are the autoincrement keys, read back as strings.
        String id = db.getAllStock().getJSONObject(0).getString("id");
        assertTrue(db.deleteStockById(id));
        assertFalse(db.deleteStockById(id));
        assertEquals(0, db.getAllStock().length());
    }

    @Test
    public void offlineUseNeedsSavedExpireDate() {
        // With no saved expire date, offline use is refused.
        assertFalse(db.isEligibleForOffline());
    }

    @Test
    public void notificationFlagForcesOnlineLogin() throws Exception {
        // An expire date of today, a prize drawn today and the flag set to "1".
        new LoggerDbManager().setExpireDate(today, context);
        db.insertPrizeList(new JSONArray().put(prize(1, today, "T-1")));
        LoggerDbManager.setNotificationBoolean("1", context);

        // The flag forces a refusal, and the check itself resets it to "0".
        assertFalse(db.isEligibleForOffline());
        assertEquals("0", LoggerDbManager.getNotificationBoolean(context));
        // An expire date of today leaves no day, so a draw of today is not enough.
        assertFalse(db.isEligibleForOffline());
    }

    @Test
    public void savedSettingsFollowTheirRules() {
        LoggerDbManager logger = new LoggerDbManager();
        // getExpireDate returns null for text that is not a yyyy-MM-dd date.
        logger.setExpireDate("next week", context);
        assertNull(logger.getExpireDate(context));

        // The login is saved as name@@@category: another name does not match, the saved name does,
        // and the check sets the static category.
        logger.saveLoginDetails("agent7@@@dealer", context);
        assertFalse(LoggerDbManager.getSavedLogin(context, "agent8"));
        assertTrue(LoggerDbManager.getSavedLogin(context, "agent7"));
        assertEquals("dealer", LoggerDbManager.category);

        // The alert shows until saveAlertDate is called, and not after that.
        assertTrue(logger.showAlert(context));
        logger.saveAlertDate(context);
        assertFalse(logger.showAlert(context));

        // Ads show by default; after setResponse("adShow", "mainUser") they no longer do.
        assertTrue(LoggerDbManager.showAd(context));
        LoggerDbManager.setResponse("adShow", "mainUser", context);
        assertFalse(LoggerDbManager.showAd(context));
    }
}
