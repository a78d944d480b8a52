/*
 * Turns a list of name/value pairs into a one-level JSON object string; a null list gives "{}".
 */
package com.ralvaria.xinxiao.util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class SendJsonUtil {
    
    public static String getJsonString(List<NameValuePair> paris) {
        JSONObject obj = new JSONObject();
        try {
            for(int i = 0; (paris != null) && (i < paris.size()); i++) {
                // A later pair with the same name replaces the earlier one. An exception stops the
                // loop, and the pairs added so far are still returned.
                obj.put(paris.get(i).getName(), paris.get(i).getValue());
            }
        } catch(Exception e) {};
        
        return obj.toString();
    }
}
