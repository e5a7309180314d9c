package com.branobex.main.post.community.listener;

import com.branobex.listener.ItemMenuClickListener;
import com.branobex.listener.ReportListener;

/**
 * Actions on a community post: its menu (like, comment, bookmark, update, delete) and reports.
 */
public interface CommunityActionListener extends ItemMenuClickListener, ReportListener {
}
