/*
 * Holds one playable entry as read from the API. Two constructors cover the full radio form and a
 * shorter song form, which has no frequency, city or language.
 */
package com.rennetor.item;

/**
 * A radio station or an on-demand song; type tells them apart ("radio" or "song").
 */
public class ItemRadio {

    private String id, name, url, frequency, image, imageThumb, views, cityId, cityName, language,
            description, type;
    private boolean isFav;

    public ItemRadio(String id, String name, String url, String frequency, String image, String views,
                     String cityId, String cityName, String language, String description, String type,
                     boolean isFav) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.frequency = frequency;
        this.image = image;
        // The full form has no separate thumbnail, so the main image doubles as it.
        this.imageThumb = image;
        this.views = views;
        this.cityId = cityId;
        this.cityName = cityName;
        this.language = language;
        this.description = description;
        this.type = type;
        this.isFav = isFav;
    }

    public ItemRadio(String id, String name, String url, String image, String imageThumb, String views,
                     String description, String type, boolean isFav) {
        // Frequency, city id, city name and language become empty strings, so getCityName returns
        // "" rather than null for this form.
        this(id, name, url, "", image, views, "", "", "", description, type, isFav);
        // Must come after the delegated call, which has just set imageThumb to image.
        this.imageThumb = imageThumb;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public String getCityName() {
        return cityName;
    }

    public String getType() {
        return type;
    }
}
