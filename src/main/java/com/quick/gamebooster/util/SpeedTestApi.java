/*
 * Fetches two speed-test server addresses from a remote endpoint and returns them joined by a
 * comma. getUrl posts a form with a JSON "data" field and a "v" signature computed by MD5Encode,
 * reads the whole response, then unwraps nested JSON down to the first two "link" values. Any
 * failure leaves the result " , ".
 */
package com.quick.gamebooster.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SpeedTestApi {

    /**
     * On success returns "first,second" with no spaces. Any exception, including a response with
     * fewer than two link objects or a missing key, returns " , " instead.
     */
    public static String getUrl() {
        String res = " , ";
        HttpClient httpClient = null;
        BufferedReader buffReader = null;
        try {
            JSONObject jsonObject = new JSONObject();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            jsonObject.put("action", "speed_test_address_tmp");
            params.add(new BasicNameValuePair("data", jsonObject.toString()));
            // The signature is the MD5 hex of the exact JSON text sent in "data" followed by a
            // fixed suffix, so both parameters must come from the same string.
            String sign = MD5Encode(jsonObject.toString() + "_SIGN_SALT_PLACEHOLDER");
            params.add(new BasicNameValuePair("v", sign));
            httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost(
                    "http://portal.example/view/portal/api.php");
            UrlEncodedFormEntity param = new UrlEncodedFormEntity(params);
            request.setEntity(param);
            HttpResponse response = httpClient.execute(request);
            buffReader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));
            StringBuffer strBuff = new StringBuffer("");

            // Reads line by line and appends without separators, so line breaks in the body are
            // dropped before parsing.
            for (String result = buffReader.readLine(); result != null; result = buffReader
                    .readLine()) {
                strBuff.append(result);
            }
            buffReader.close();
            String s = strBuff.toString();
            JSONObject jsonObject1= new JSONObject(s);
            Object data = jsonObject1.get("data");
            Log.d("qwer",s);
            // The response is unwrapped three times: the top object's "data" is re-parsed as an
            // object, its "link" as an array, and elements 0 and 1 each supply their own "link".
            JSONObject jsonObject2 = new JSONObject(data.toString());
            Object link= jsonObject2.get("link");



            JSONArray jsonArray= new JSONArray(link.toString());
           JSONObject jsonObject3= (JSONObject) jsonArray.get(0);
            Object address=jsonObject3.get("link");
            JSONObject jsonObject4= (JSONObject) jsonArray.get(1);
            Object address1=jsonObject4.get("link");



            res = address.toString() + "," + address1.toString();

        } catch (Exception e) {
        } finally {
            // Runs on both paths: closing an already closed BufferedReader has no effect, and
            // shutting down the connection manager releases the client's connections.
            if (buffReader != null) {
                try {
                    buffReader.close();
                } catch (Exception ignored) {
                }
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return res;

    }


    /**
     * Returns the lowercase hex MD5 of info's bytes in the platform default charset, always 32
     * characters, or null if MD5 is unavailable.
     */
    public static String MD5Encode(String info) {

        // MD5
        MessageDigest md5 = null;

        String md5Result = null;
        try {
            md5 = MessageDigest.getInstance("MD5");

            byte[] btInput = info.getBytes();

            byte[] digest = md5.digest(btInput);

            StringBuffer md5Str = new StringBuffer();

            int digestLen = digest.length;

            for (int i = 0; i < digestLen; i++) {

                // Masking with 0xFF turns the signed byte into 0..255; for example, -1 becomes 255
                // and then "ff". One-digit results are padded, so 10 gives "a" and then "0a".
                String hexStr = Integer.toHexString(digest[i] & 0xFF);
                if (hexStr.length() == 1) {
                    md5Str.append(0);
                }
                md5Str.append(hexStr);
            }

            md5Result = md5Str.toString();

        } catch (NoSuchAlgorithmException e) {
            Logger.d("error",e.getStackTrace().toString());
        }
        return md5Result;
    }
}
