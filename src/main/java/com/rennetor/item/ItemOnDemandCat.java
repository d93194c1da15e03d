/*
 * Immutable on-demand category: id, name, image, thumbnail and song count. It is Serializable
 * because FragmentOnDemandDetails reads it back from its arguments under "item".
 */
package com.rennetor.item;

import java.io.Serializable;

public class ItemOnDemandCat implements Serializable {

    /**
     * totalItems is kept as text, for example "2", not as a number.
     */
    private String id, name, image, imageThumb, totalItems;

    public ItemOnDemandCat(String id, String name, String image, String imageThumb, String totalItems) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.imageThumb = imageThumb;
        this.totalItems = totalItems;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public String getTotalItems() {
        return totalItems;
    }
}
