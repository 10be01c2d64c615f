/*
 * Gson maps each JSON object of the widget list onto these fields by name; package is a Java
 * keyword, so that key is bound to packageX through SerializedName.
 */
package com.brinedor.weather.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One recommended widget from the API's list: title, preview image, download page and package.
 */
public class WidgetsBean {
    private String title;
    private String image;
    private String download_url;
    @SerializedName("package")
    private String packageX;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getPackageX() {
        return packageX;
    }
}
