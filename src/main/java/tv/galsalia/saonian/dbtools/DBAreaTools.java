/*
 * Serves province, city and county records from a separate area database, and fills that database
 * once from a bundled raw SQL resource. getInstance builds one shared instance. Its constructor
 * opens "db_area.db" for writing and keeps both the AreaDao and the raw SQLiteDatabase. The
 * lookups query through the DAO, while initData hands the raw connection to a background
 * InitDataRunnable when the table is empty. The three levels are told apart only by the Level
 * column values "0", "1" and "2", and getBirthPlace chains the single-row lookups into one display
 * string.
 */
package tv.galsalia.saonian.dbtools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galsalia.SDK.utils.SDLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.greendao.gen.AreaDao;
import tv.galsalia.saonian.greendao.gen.DaoMaster;
import tv.galsalia.saonian.greendao.gen.DaoSession;
import tv.galsalia.saonian.module.bean.Area;

public class DBAreaTools {

    private static DBAreaTools self;
    private AreaDao areaDao;
    private Context context;
    private SQLiteDatabase db;
    private static final String db_name = "db_area.db";

    /**
     * The first call creates the instance and later calls return it unchanged, so any context
     * passed after the first call is ignored.
     */
    public static DBAreaTools getInstance(Context context) {

        if (self == null) {
            self = new DBAreaTools(context);
        }
        return self;
    }

    private DBAreaTools(Context context) {

        this.context = context;

        // Prefers the application context for the field this long-lived instance holds; the
        // caller's context is kept only when getApplicationContext returns null.
        if (context.getApplicationContext() != null) {
            this.context = context.getApplicationContext();
        }

        DaoMaster.DevOpenHelper mAreaHelper = new DaoMaster.DevOpenHelper(context, db_name, null);
        // Kept in a field because initData passes this same connection to the loader thread.
        db = mAreaHelper.getWritableDatabase();

        DaoMaster mAreaMaster = new DaoMaster(db);
        DaoSession mAreaSession = mAreaMaster.newSession();

        areaDao = mAreaSession.getAreaDao();
    }

    public AreaDao getAreaDao() {
        return areaDao;
    }

    public ArrayList<Area> getProvinceList() {
        return (ArrayList<Area>) areaDao.queryBuilder().where(AreaDao.Properties.Level.eq("0")).build().list();
    }

    public Area getProvince(String code) {
        // Returns the first Level "0" row with this code, or null when none matches; getCity and
        // getCounty follow the same pattern for "1" and "2".
        ArrayList<Area> mAreas = (ArrayList<Area>) areaDao.queryBuilder().where(AreaDao.Properties.Level.eq("0"), AreaDao.Properties.Code.eq(code)).build().list();
        Area mArea = null;
        if (mAreas.size() > 0) {
            mArea = mAreas.get(0);
        }
        return mArea;
    }

    public ArrayList<Area> getCityList(String parent_code) {
        return (ArrayList<Area>) areaDao.queryBuilder().where(AreaDao.Properties.Level.eq("1"), AreaDao.Properties.Parent_code.eq(parent_code)).build().list();
    }

    public Area getCity(String code) {
        ArrayList<Area> mAreas = (ArrayList<Area>) areaDao.queryBuilder().where(AreaDao.Properties.Level.eq("1"), AreaDao.Properties.Code.eq(code)).build().list();
        Area mArea = null;
        if (mAreas.size() > 0) {
            mArea = mAreas.get(0);
        }
        return mArea;
    }

    public ArrayList<Area> getCountyList(String parent_code) {
        return (ArrayList<Area>) areaDao.queryBuilder().where(AreaDao.Properties.Level.eq("2"), AreaDao.Properties.Parent_code.eq(parent_code)).build().list();
    }

    public Area getCounty(String code) {
        ArrayList<Area> mAreas = (ArrayList<Area>) areaDao.queryBuilder().where(AreaDao.Properties.Level.eq("2"), AreaDao.Properties.Code.eq(code)).build().list();
        Area mArea = null;
        if (mAreas.size() > 0) {
            mArea = mAreas.get(0);
        }
        return mArea;
    }

    /**
     * 初始化
     */
    public void initData() {
        // Fetching at most five rows is enough to tell an empty table from a filled one, so even a
        // single existing row skips the load.
        List<Area> tmp = areaDao.queryBuilder().limit(5).build().list();
        //数据不够,初始化数据库
        if (tmp.size() == 0) {
            //开线程,已经一个数据库连接
            Thread thread = new Thread(new InitDataRunnable(context, db));
            thread.start();
        }
    }

    public String getBirthPlace(String native_place_province_code, String native_place_city_code,
                                String native_place_area_code) {

        // Each level that is found adds its U4 value, and codes that match nothing are skipped.
        // With province P, no city and county C the result is "P  C"; with only a province it is
        // "P  ", keeping the two trailing spaces.
        StringBuilder mAddress = new StringBuilder();

        Area mProvince = getProvince(native_place_province_code);
        if (mProvince != null)
            mAddress.append(mProvince.getU4()).append("  ");

        Area mCity = getCity(native_place_city_code);
        if (mCity != null)
            mAddress.append(mCity.getU4()).append("  ");

        Area mCounty = getCounty(native_place_area_code);
        if (mCounty != null)
            mAddress.append(mCounty.getU4());

        return mAddress.toString();
    }

    /**
     * Inner class that carries the connection and context it is given, so the load can run on its
     * own thread.
     */
    class InitDataRunnable implements Runnable {

        SQLiteDatabase db;
        Context context;

        public InitDataRunnable(Context context, SQLiteDatabase db) {
            this.db = db;
            this.context = context;
        }

        @Override
        public void run() {
            init(db);
        }

        private void init(SQLiteDatabase db) {

            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            // The timestamps logged before and after bracket how long the load takes.
            SDLog.i(format.format(new Date(System.currentTimeMillis())));

            // Each line of the raw resource must be one complete SQL statement, because it goes to
            // execSQL exactly as read.
            InputStream inputStream = context.getResources().openRawResource(R.raw.db_area);
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            try {

                // One transaction wraps every statement. setTransactionSuccessful is reached only
                // when all lines have run, so an IOException or an SQLException from execSQL
                // leaves endTransaction in finally to roll back the whole load.
                db.beginTransaction();
                while ((line = reader.readLine()) != null) {
                    db.execSQL(line);
                }
                db.setTransactionSuccessful();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {

                try {
                    db.endTransaction();

                    reader.close();
                    inputStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            SDLog.i(format.format(new Date(System.currentTimeMillis())));
        }
    }
}
