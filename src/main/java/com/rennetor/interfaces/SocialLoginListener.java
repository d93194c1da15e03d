/*
 * Login or register callbacks; onEnd carries both flags, a message and user fields.
 */
package com.rennetor.interfaces;

public interface SocialLoginListener {
    void onStart();

    void onEnd(String success, String registerSuccess, String message, String userId, String userName, String email, String authId);
}
