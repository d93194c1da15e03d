package com.rennetor.utils;

import com.rennetor.item.ItemCity;
import com.rennetor.item.ItemLanguage;
import com.rennetor.item.ItemRadio;
import com.rennetor.item.ItemUser;

import java.util.ArrayList;

public class Constants {

    /**
     * The API that every task posts to. The system property "radio.api" points it elsewhere, for
     * example at the stand-in server on this machine.
     */
    public static String SERVER_URL = System.getProperty("radio.api", "https://v2.radio-api.example/api.php");

    /**
     * Shared current selections. Constants.itemUser must be set before any screen puts user_id
     * into a request.
     */
    public static ItemRadio itemRadio;
    public static ItemUser itemUser;
    public static ItemCity itemCity;
    public static ItemLanguage itemLanguage;
    public static ArrayList<ItemRadio> arrayList_radio = new ArrayList<>();
    /**
     * Read when the search request is built, so set it first.
     */
    public static String search_text = "";

    public static Boolean isNativeAd = false;
    public static int nativeAdShow = 6;
    public static String nativeAdType = "admob";
    public static String nativeAdID = "";
}
