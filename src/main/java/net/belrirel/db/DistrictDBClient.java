/*
 * Keeps a local SQLite copy of the district hierarchy in table sys_cascade_district and hands out
 * one shared client for it. The first get builds the client. If the table is empty at that moment,
 * the constructor starts a DistrictLoadTask that posts the user token to the district endpoint
 * while a progress dialog is shown. The task wraps the JSON reply in an MResult whose parse builds
 * District objects with this client. Queries read rows by level, or by level and parent, in
 * charindex order. If the request or parsing fails, the task drops the shared instance so a later
 * get tries again.
 */
package net.belrirel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.R;
import net.belrirel.constant.RequestInformation;
import net.belrirel.model.MResult;
import net.belrirel.model.entity.District;
import net.belrirel.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.exception.HttpException;
import xtom.frame.net.XtomHttpUtil;

public class DistrictDBClient extends DBHelper {

    /**
     * Shared instance; null until the first get, and set back to null by a failed load.
     */
    private static DistrictDBClient mClient;
    private String token;
    private Context mContext;

    /**
     * Only the first call's context and token are used; while mClient is set, later arguments are
     * ignored.
     */
    public static DistrictDBClient get(Context context, String token) {
        if (mClient == null) {
            mClient = new DistrictDBClient(context, token);
        }
        return mClient;
    }

    private DistrictDBClient(Context context, String token) {
        super(context);
        mContext = context;
        this.token = token;
        // Emptiness is checked once, at construction; a table that already holds rows is not
        // reloaded here.
        if (isEmpty()) {
            DistrictLoadTask districtLoadTask = new DistrictLoadTask(this);
            // The array is raw because Java cannot create an array of a generic type; it holds the
            // single parameter map, read back as params[0].
            districtLoadTask.execute(new HashMap[]{getHashMap()});
        }
    }

    //获取提交参数
    private HashMap<String, String> getHashMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", token); //用户标识

        return map;
    }

    /**
     * Returns false instead of throwing when SQLite rejects the row, e.g. on a constraint failure;
     * the database is closed on both paths.
     */
    public boolean insert(District data) {
        boolean flag = true;
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            database.execSQL("insert into sys_cascade_district(id,name,charindex,parentid,leaf,orderby,level,nodepath) " +
                    "values (?,?,?,?,?,?,?,?)", new Object[]{data.getId(), data.getName(), data.getCharindex(), data.getParentid(), data.getLeaf(),
                    data.getOrderby(), data.getLevel(), data.getNodepath()});
        } catch (SQLException ex) {
            flag = false;
        }
        database.close();
        return flag;
    }

    public boolean clear() {
        boolean flag = true;
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            // The always-true where clause removes every row; false is returned only on
            // SQLException.
            database.execSQL("delete from sys_cascade_district where 1=1");
        } catch (SQLException ex) {
            flag = false;
        }
        database.close();
        return flag;
    }

    /**
     * Counts by fetching all rows and reading the cursor count; true means zero rows.
     */
    public boolean isEmpty() {
        SQLiteDatabase database = this.getWritableDatabase();
        boolean flag = true;
        Cursor result = database.rawQuery("select * from sys_cascade_district", null);

        flag = result.getCount() == 0 ? true : false;
        result.close();

        database.close();
        return flag;
    }

    /**
     * Returns null, not an empty list, when no row matches, so callers must check for null.
     * String.valueOf on a null level yields the text "null", which is then matched literally.
     */
    public ArrayList<District> selectByLevel(String level) {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("select id,name,charindex,parentid,leaf,orderby,level,nodepath from sys_cascade_district where level=? order by charindex asc",
                new String[]{String.valueOf(level)});
        ArrayList<District> districts = null;
        District district = null;
        if (cursor != null && cursor.getCount() > 0) {
            districts = new ArrayList<District>();
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // Column positions follow the select list, so id through nodepath reach the
                // District constructor in that order, all read as strings.
                district = new District(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6), cursor.getString(7));
                districts.add(district);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return districts;
    }

    /**
     * Same row mapping and null-on-no-match result as selectByLevel, filtered also by parentid.
     */
    public ArrayList<District> selectByLevelAndParent(String level, String parent_id) {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("select id,name,charindex,parentid,leaf,orderby,level,nodepath from sys_cascade_district where level=? and parentid=?  order by charindex asc",
                new String[]{String.valueOf(level), String.valueOf(parent_id)});
        ArrayList<District> districts = null;
        District district = null;
        if (cursor != null && cursor.getCount() > 0) {
            districts = new ArrayList<District>();
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                district = new District(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6), cursor.getString(7));
                districts.add(district);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return districts;
    }


    public class DistrictLoadTask extends AsyncTask<HashMap<String, String>, Integer, Object> {
        DistrictDBClient dbc;

        DistrictLoadTask(DistrictDBClient dbc) {
            this.dbc = dbc;
        }

        @Override
        protected Object doInBackground(HashMap<String, String>[] params) {
            try {
                // Posts the token map to the district URL. HTTP and parse failures are printed and
                // turn into a null result, which onPostExecute treats as a failed load.
                JSONObject json = XtomHttpUtil.sendPOSTForJSONObject(RequestInformation.GET_DISTRICT.getUrlPath(), params[0], "UTF-8");

                return new MResult<District>(json) {

                    @Override
                    public District parse(JSONObject json) throws DataParseException {
                        // Each JSON item becomes a District built with the client the task was
                        // created for.
                        return new District(json, dbc);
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
            // Dismisses the dialog whether the load succeeded or failed; a failed load forgets this
            // client, so the next get downloads again.
            XtomProcessDialog.cancel();
            // Resets the shared field only if it still holds this task's client.
            if (result == null && mClient == dbc) {
                mClient = null;
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, using the context stored at construction.
            XtomProcessDialog.show(mContext, R.string.district_loading);
        }
    }

}
