/*
 * Persists the signed-in user's session and profile values, the chosen location and grade, a short
 * recent-location history and a last-active date in one private SharedPreferences file. Each
 * accessor opens that file through the application instance, then either reads with a fallback
 * default or writes with commit, which blocks until saved and returns whether it succeeded. The
 * location history is stored as a JSON array through Gson: saveLocationToList rewrites it and
 * getLocationList reads it back.
 */
package com.ps.gsp.gatherstudypithy.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ps.gsp.gatherstudypithy.MyApplicationLink;
import com.ps.gsp.gatherstudypithy.bean.CityBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, and the only shared state is the preferences file itself.
 */
public class SharedUtils {

    /**
     * Every method uses this file name, so changing it makes all previously stored values
     * unreachable.
     */
    final static String SHARED_NAME = "topstudy_client";
    /**
     * These are key names inside that file; renaming one loses the value stored under the old
     * name.
     */
    final static String ACCESS_TOKEN = "access_token";
    final static String USER_ID = "user_id";
    final static String USER_AVATAR = "user_avatar";
    final static String USER_NICKNAME = "user_nickname";
    final static String LOCATION_NAME = "location_name";
    final static String LOCATION_CODE = "location_code";
    final static String GRADE_NAME = "grade_name";
    final static String GRADE_ID = "grade_id";
    final static String LOCATION_LIST = "location_list";
    final static String RECENT_USER_ACTIVE_DATE = "recent_user_active_date";

    /**
     * 清除存储
     *
     * @param context 上下文
     */
    public static void clear(Context context) {
        // This method uses the caller's context, while the others use the application instance.
        // Both resolve to the same file, so this removes every key listed above.
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        // commit writes synchronously; its boolean result is ignored here.
        editor.commit();
    }

    public static String getAccessToken() {
        SharedPreferences sharedPreferences =
                MyApplicationLink.getInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when no token was saved, so callers test for empty rather than
        // null.
        return sharedPreferences.getString(ACCESS_TOKEN, "");
    }

    public static boolean saveAccessToken(String token) {
        SharedPreferences sharedPreferences =
                MyApplicationLink.getInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.edit().putString(ACCESS_TOKEN, token).commit();
    }

    public static String getUserId() {
        SharedPreferences sharedPreferences =
                MyApplicationLink.getInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_ID, "");
    }

    public static boolean saveUserId(String user_id) {
        SharedPreferences sharedPreferences =
                MyApplicationLink.getInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.edit().putString(USER_ID, user_id).commit();
    }

    public static String getUserAvatar() {
        SharedPreferences sharedPreferences =
                MyApplicationLink.getInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_AVATAR, "");
    }

    public static boolean saveUserAvatar(String avatar) {
        SharedPreferences sharedPreferences =
                MyApplicationLink.getInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.edit().putString(USER_AVATAR, avatar).commit();
    }

    public static String getUserNickname() {
        SharedPreferences sharedPreferences =
                MyApplicationLink.getInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_NICKNAME, "");
    }

    public static boolean saveUserNickname(String nickname) {
        SharedPreferences sharedPreferences =
                MyApplicationLink.getInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.edit().putString(USER_NICKNAME, nickname).commit();
    }

    public static String getUserLocationName() {
        SharedPreferences sharedPreferences =
                MyApplicationLink.getInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(LOCATION_NAME, "");
    }

    public static boolean saveUserLocationName(String location_name) {
        SharedPreferences sharedPreferences =
                MyApplicationLink.getInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.edit().putString(LOCATION_NAME, location_name).commit();
    }

    public static String getUserLocationCode() {
        SharedPreferences sharedPreferences =
                MyApplicationLink.getInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(LOCATION_CODE, "");
    }

    public static boolean saveUserLocationCode(String location_code) {
        SharedPreferences sharedPreferences =
                MyApplicationLink.getInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.edit().putString(LOCATION_CODE, location_code).commit();
    }

    /**
     * Raw JSON of the location history. It is private, so only saveLocationToList and
     * getLocationList touch it, and an empty string means there is no history.
     */
    private static String getUserLocationList() {
        SharedPreferences sharedPreferences =
                MyApplicationLink.getInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(LOCATION_LIST, "");
    }

    private static boolean saveUserLocationList(String listJsonString) {
        SharedPreferences sharedPreferences =
                MyApplicationLink.getInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        // Saves the string exactly as given; the only caller passes Gson output.
        return sharedPreferences.edit().putString(LOCATION_LIST, listJsonString).commit();
    }

    public static String getUserGradeName() {
        SharedPreferences sharedPreferences =
                MyApplicationLink.getInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        // Defaults to 不限, and getUserGradeId defaults to 0, the id MyUtils gives that name, so an
        // unset grade reads as the no-limit choice in both.
        return sharedPreferences.getString(GRADE_NAME, "不限");
    }

    public static boolean saveUserGradeName(String grade_name) {
        SharedPreferences sharedPreferences =
                MyApplicationLink.getInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.edit().putString(GRADE_NAME, grade_name).commit();
    }

    public static int getUserGradeId() {
        SharedPreferences sharedPreferences =
                MyApplicationLink.getInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(GRADE_ID, 0);
    }

    public static boolean saveUserGradeId(int grade_id) {
        SharedPreferences sharedPreferences =
                MyApplicationLink.getInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.edit().putInt(GRADE_ID, grade_id).commit();
    }

    public static String getRecentUserActiveDate() {
        SharedPreferences sharedPreferences =
                MyApplicationLink.getInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(RECENT_USER_ACTIVE_DATE, "");
    }

    /**
     * The date is stored as whatever string the caller passes, and no format is enforced here.
     */
    public static boolean saveRecentUserActiveDate(String date_string) {
        SharedPreferences sharedPreferences =
                MyApplicationLink.getInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.edit().putString(RECENT_USER_ACTIVE_DATE, date_string).commit();
    }

    /**
     * 往列表history中插入元素，如果已经存在则删除，
     * 并且保存最近的2条记录。
     *
     * @param beanListBean 填入bean
     */
    public static void saveLocationToList(CityBean.ResultListBean.ListBean beanListBean) {
        // Builds a new list with the given city first, followed by at most one older entry, so the
        // stored history never holds more than two cities.
        String localList = getUserLocationList();
        Gson gson = new Gson();
        List<CityBean.ResultListBean.ListBean> list = new ArrayList<>();
        if (!localList.isEmpty()) {
            // The anonymous TypeToken subclass keeps the element type, so Gson builds ListBean
            // objects rather than generic maps.
            Type type = new TypeToken<ArrayList<CityBean.ResultListBean.ListBean>>() {
            }.getType();
            ArrayList<CityBean.ResultListBean.ListBean> mList = gson.fromJson(localList, type);
            for (int i = 0; i < mList.size(); i++) {
                // Drops stored entries whose getCode() matches the new city's by ==, so choosing a
                // city again moves it to the front instead of adding a duplicate.
                if (mList.get(i).getCode() == beanListBean.getCode()) {
                    mList.remove(i);
                }
            }
            list.add(beanListBean);
            // With two or more older entries, only the first (the most recent) is kept: old [A, B]
            // plus new C saves [C, A]. With one older entry A it also saves [C, A], and with none
            // it saves [C].
            if(mList.size()>=2){
                for(int k = 0; k<1;k++){
                    list.add(mList.get(k));
                }
            }else{
                list.addAll(mList);
            }
        } else {
            list.add(beanListBean);
        }
        // The whole list is serialized again and overwrites the stored value in one write.
        saveUserLocationList(gson.toJson(list));
    }

    /**
     * 获取location列表。
     **/
    public static List<CityBean.ResultListBean.ListBean> getLocationList() {
        // Returns a new list on each call, most recent first, or an empty list when nothing is
        // stored; changes to it are not persisted.
        String localList = getUserLocationList();
        List<CityBean.ResultListBean.ListBean> list = new ArrayList<>();
        if (!localList.isEmpty()) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<CityBean.ResultListBean.ListBean>>() {
            }.getType();
            ArrayList<CityBean.ResultListBean.ListBean> mList = gson.fromJson(localList, type);
            list.addAll(mList);
        }
        return list;
    }
}
