/*
 * Callback carrying the post id, comment id and chosen reason code.
 */
package com.branobex.listener;

public interface ReportListener{
    public void onReasonSelected(int postId, int commentId, int reasonCode);
}
