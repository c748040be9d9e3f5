/*
 * Keeps the signed-in user's state: id, token, nickname, contact string, order and bike codes, and
 * third-party login strings. ParseUserData fills the id, token and nickname from a server JSON
 * reply, and the two clear methods reset the id and token.
 */
package com.dorvetec.ohbike.data.subdata;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData
{
    public int userId;
    public String userToken="";
    public int isCheckBox;
    public String userEmailAddressOrPhoneNumber="";
    public String orderId="";
    public String bikeQRCode="";
    public String userChooseArea;
    public String thirdToken="";
    public String thirdOpenId="";
    private String userNickName;
    public String avatarImageUrl;
    public UserData()
    {
        userToken = "";
        userNickName = "";
        avatarImageUrl = "";
        isCheckBox=1;
    }

    /**
     * Expects {"data":{"userToken":...,"userId":"<digits>","nickName":...}}. The fields are
     * assigned in order, so a JSONException from a missing nickName leaves the new token and id
     * already stored. A non-numeric userId throws NumberFormatException, which this catch does not
     * handle.
     */
    public void ParseUserData(String jsonData)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONObject data = jsonObject.getJSONObject("data");

            userToken = data.getString("userToken");
            userId  = Integer.parseInt(data.getString("userId"));

            userNickName = data.getString("nickName");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public String GetUserNickName()
    {
        return userNickName;
    }

    public void SetUserNickName(String newNickName)
    {
        userNickName = newNickName;
    }

    public void clearAllUserData()
    {
        // Integer.MIN_VALUE marks that no user is set. clearAllUserData and clearBaseUserData
        // reset the same two fields and leave the nickname and other fields untouched.
        userId = Integer.MIN_VALUE;
        userToken = "";
    }

    public void clearBaseUserData()
    {
        userId = Integer.MIN_VALUE;
        userToken = "";
    }

}
