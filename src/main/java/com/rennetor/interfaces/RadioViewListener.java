/*
 * Single-method callback with only the success flag, so a method reference fits it.
 */
package com.rennetor.interfaces;

public interface RadioViewListener {
    void onEnd(String success);
}
