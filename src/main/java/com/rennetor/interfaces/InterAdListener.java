/*
 * Called by Methods.showInter with the tapped position and item type.
 */
package com.rennetor.interfaces;

public interface InterAdListener {
    void onClick(int position, String type);
}
