package com.dorvetec.ohbike.data;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * One problem report, as the page sends it, for a support ticket.
 */
public class ZendeskModel {
    public String orderId = "";
    public String bikeId = "";
    public String region = "";
    public String plateNumber = "";
    public String remark = "";
    public ArrayList<String> imageTokenList = new ArrayList<>();
    public MapLatLng userLocation;
    public String issueType = "";
    public JSONArray issueList;
    public JSONArray issueListNumber;
    public String firstName = "";
    public String lastName = "";
}
