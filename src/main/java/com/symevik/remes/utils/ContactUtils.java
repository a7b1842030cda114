/*
 * Reads name and number pairs from the contacts provider's phone table and turns them into
 * ContactBean items. Numbers are normalized by formatPhone before deduplication, so "+86
 * 138-0000-0000" and "13800000000" count as one entry, and the first row seen for a number is the
 * one kept.
 */
package com.symevik.remes.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.symevik.remes.ui.friend.bean.ContactBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 读取手机通讯录（需 READ_CONTACTS 权限）
 */
public class ContactUtils {

    private Context mContext;

    public ContactUtils(Context context) {
        this.mContext = context;
    }

    /**
     * 通讯录中的联系人（姓名、手机号），同一号码只保留一条；读取失败返回空列表
     */
    public List<ContactBean> getContactList() {
        List<ContactBean> list = new ArrayList<>();
        Set<String> numbers = new HashSet<>();
        Cursor cursor = null;
        try {
            // The phone table has one row per number, so a contact with two numbers gives two
            // rows; in the projection, index 0 is the name and index 1 is the number.
            cursor = mContext.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String phone = formatPhone(cursor.getString(1));
                    // Set.add returns false for a number already seen, which skips duplicates;
                    // rows whose number normalizes to empty are dropped.
                    if (phone.isEmpty() || !numbers.add(phone)) {
                        continue;
                    }
                    ContactBean bean = new ContactBean();
                    // The number is used as the name when the display name is missing or empty.
                    bean.name = name == null || name.isEmpty() ? phone : name;
                    bean.telPhone = phone;
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException when the permission is missing, ends the
            // loop, and the entries collected so far are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 去掉空格、横线及 +86 前缀
     */
    private static String formatPhone(String phone) {
        if (phone == null) {
            return "";
        }
        // Only spaces and dashes are removed. For example, "0086 139-1234-5678" becomes
        // "008613912345678", and then stripping the prefix gives "13912345678".
        String result = phone.replace(" ", "").replace("-", "");
        if (result.startsWith("+86")) {
            result = result.substring(3);
        } else if (result.startsWith("0086")) {
            result = result.substring(4);
        }
        return result;
    }
}
