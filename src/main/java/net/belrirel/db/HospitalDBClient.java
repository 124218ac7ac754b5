/*
 * Keeps a local SQLite copy of hospitals in table pro_hospital and hands out one shared client for
 * it. As with the district client, the first get builds the instance. If the table is empty, a
 * HospitalLoadTask posts the user token to the hospital endpoint under a progress dialog. It wraps
 * the reply in an MResult whose parse builds Hospital objects with this client. Lookups return the
 * hospitals of one district in charindex order.
 */
package net.belrirel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.constant.RequestInformation;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.Hospital;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.exception.HttpException;
import xtom.frame.net.XtomHttpUtil;

public class HospitalDBClient extends DBHelper {


    /**
     * Set by the first get and never cleared in this class, so later calls return this instance
     * even after a failed load, without a new download.
     */
    private static HospitalDBClient mClient;
    private String token;
    private Context mContext;

    /**
     * Only the first call's context and token are used; later arguments are ignored.
     */
    public static HospitalDBClient get(Context context, String token) {
        if (mClient == null) {
            mClient = new HospitalDBClient(context, token);
        }
        return mClient;
    }

    private HospitalDBClient(Context context, String token) {
        super(context);
        mContext = context;
        this.token = token;

        if (isEmpty()) {
            HospitalLoadTask hospitalLoadTask = new HospitalLoadTask(this);
            // Raw array because generic arrays cannot be created; the map is read back as
            // params[0].
            hospitalLoadTask.execute(new HashMap[]{getHashMap()});
        }
    }

    //获取提交参数
    private HashMap<String, String> getHashMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", token); //用户标识

        return map;
    }

    /**
     * SQLException is turned into a false result; the database is closed either way.
     */
    public boolean insert(Hospital data) {
        boolean flag = true;
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            database.execSQL("insert into pro_hospital(id,name,shortname,charindex,district_id,orderby) " +
                    "values (?,?,?,?,?,?)", new Object[]{data.getId(), data.getName(), data.getShortname(), data.getCharindex(),
                    data.getDistrict_id(), data.getOrderby()});
        } catch (SQLException ex) {
            flag = false;
        }
        database.close();
        return flag;
    }

    /**
     * No catch here, so an SQLException from the delete reaches the caller.
     */
    public void clear() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL("delete from pro_hospital");
        database.close();
    }

    public boolean isEmpty() {
        SQLiteDatabase database = this.getWritableDatabase();
        boolean flag = true;
        Cursor result = database.rawQuery("select * from pro_hospital", null);
        flag = result.getCount() == 0 ? true : false;
        result.close();
        database.close();
        return flag;
    }

    /**
     * Returns null when the district has no hospitals. The six columns are read as strings in
     * select order into the Hospital constructor. A null district_id becomes the literal text
     * "null" through String.valueOf.
     */
    public ArrayList<Hospital> selectByDistrict(String district_id) {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("select id,name,shortname,charindex,district_id,orderby from pro_hospital where district_id=?  order by charindex asc",
                new String[]{String.valueOf(district_id)});
        ArrayList<Hospital> hospitals = null;
        Hospital hospital = null;
        if (cursor != null && cursor.getCount() > 0) {
            hospitals = new ArrayList<Hospital>();
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                hospital = new Hospital(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5));
                hospitals.add(hospital);
                cursor.moveToNext();
            }
        }
        cursor.close();
        database.close();

        return hospitals;
    }

    public class HospitalLoadTask extends AsyncTask<HashMap<String, String>, Integer, Object> {
        HospitalDBClient dbc;

        HospitalLoadTask(HospitalDBClient dbc) {
            this.dbc = dbc;
        }

        @Override
        protected Object doInBackground(HashMap<String, String>[] params) {
            try {
                // Failures are printed and the task yields null; onPostExecute only dismisses the
                // dialog, whatever the result.
                JSONObject json = XtomHttpUtil.sendPOSTForJSONObject(RequestInformation.GET_HOSPITAL.getUrlPath(), params[0], "UTF-8");

                return new MResult<Hospital>(json) {

                    @Override
                    public Hospital parse(JSONObject json) throws DataParseException {
                        // Each JSON item becomes a Hospital built with the client that started the
                        // task.
                        return new Hospital(json, dbc);
                    }
                };
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (DataParseException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            XtomProcessDialog.cancel();
        }

        @Override
        protected void onPreExecute() {
            XtomProcessDialog.show(mContext, "正在加载医院信息");
        }
    }
}
