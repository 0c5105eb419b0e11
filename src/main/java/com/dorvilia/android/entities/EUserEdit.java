/*
 * Copies the counters of one edit-result JSON object into an EUserEdit; every field but protocol41
 * is read with optInt, so a missing count reads as 0.
 */
package com.dorvilia.android.entities;

import org.json.JSONObject;

public class EUserEdit {
    public int fieldCount;
    public int affectedRows;
    public int insertId;
    public int serverStatus;
    public int warningCount;
    public String protocol41;
    public int changedRows;

    public static EUserEdit getSelf(JSONObject jsonObj) {
        EUserEdit obj = new EUserEdit();
        try {
            obj.fieldCount = jsonObj.optInt("fieldCount");
            obj.affectedRows = jsonObj.optInt("affectedRows");
            obj.insertId = jsonObj.optInt("insertId");
            obj.serverStatus = jsonObj.optInt("serverStatus");
            obj.warningCount = jsonObj.optInt("warningCount");
            // Read as text, so a boolean value arrives as "true" or "false".
            obj.protocol41= jsonObj.optString("protocol41");
            obj.changedRows= jsonObj.optInt("changedRows");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
