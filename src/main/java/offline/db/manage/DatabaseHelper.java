package offline.db.manage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The offline store that DbManager reads and writes. Dates are yyyy-MM-dd text, so they sort and
 * compare as text.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "lotto_offline.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the server's prize id: MAX(id) is numeric and a repeated id is refused.
        db.execSQL("CREATE TABLE lotto_prize_details (id INTEGER PRIMARY KEY, draw_date TEXT,"
                + " draw_number TEXT, lottery_name TEXT, prize_list TEXT)");
        db.execSQL("CREATE TABLE lotto_stock_details (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " draw_date TEXT, created_time TEXT, number_to_number TEXT, draw_number TEXT,"
                + " total TEXT, lottery_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
