/*
 * Single no-argument callback for the coupon-issue dismissal event.
 */
package com.branobex.listener;

public interface CouponIssueDismissListener {

    public void onCouponIssueDismiss();
}
